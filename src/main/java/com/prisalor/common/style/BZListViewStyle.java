/*
 * Sets a list container's background from UiSettings. One instance is shared by all callers, and
 * the context is ignored.
 */
package com.prisalor.common.style;

import android.content.Context;
import android.view.ViewGroup;

import com.prisalor.model.UiSettings;

public class BZListViewStyle {
    private static final BZListViewStyle sInstance = new BZListViewStyle();

    public static BZListViewStyle getInstance(Context context) {
        return sInstance;
    }

    // Half see-through over a background image.
    public void apply(UiSettings uiSettings, ViewGroup viewGroup, boolean hasBackground) {
        int color = uiSettings.getListBgColor();
        // Keeps the RGB and forces the alpha to 0x80: white 0xFFFFFFFF becomes 0x80FFFFFF over a
        // background.
        viewGroup.setBackgroundColor(hasBackground ? (color & 0x00FFFFFF) | 0x80000000 : color);
    }
}
