/*
 * Styles a section header from UiSettings with the section text colour, bold and optional all
 * caps. One instance is shared, and the context is ignored.
 */
package com.prisalor.common.style;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.prisalor.model.UiSettings;

public class BZSectionStyle {
    private static final BZSectionStyle sInstance = new BZSectionStyle();

    public static BZSectionStyle getInstance(Context context) {
        return sInstance;
    }

    public void apply(UiSettings uiSettings, TextView textView, boolean upperCase) {
        textView.setTextColor(uiSettings.getSectionTextColor());
        // Passing the current typeface keeps its family and only adds bold.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setAllCaps(upperCase);
    }
}
