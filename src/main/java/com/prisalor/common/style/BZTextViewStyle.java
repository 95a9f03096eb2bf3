/*
 * Sets a TextView's text colour. getInstance ignores its context and returns one shared instance.
 */
package com.prisalor.common.style;

import android.content.Context;
import android.widget.TextView;

public class BZTextViewStyle {
    private static final BZTextViewStyle sInstance = new BZTextViewStyle();

    public static BZTextViewStyle getInstance(Context context) {
        return sInstance;
    }

    public void apply(int color, TextView textView) {
        textView.setTextColor(color);
    }
}
