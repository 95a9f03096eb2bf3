/*
 * Styles a button as filled, outlined or text-only. Each instance reads the screen density once,
 * so corner radii and stroke widths scale in dp.
 */
package com.prisalor.common.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

public class BZButtonStyle {
    private final float mDensity;

    private BZButtonStyle(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public static BZButtonStyle getInstance(Context context) {
        return new BZButtonStyle(context);
    }

    // Filled; disabledColor while disabled.
    public void apply(int bgColor, int textColor, int disabledColor, Button button) {
        GradientDrawable background = new GradientDrawable();
        // 4dp corners: at density 2.0 that is 8px.
        background.setCornerRadius(4 * mDensity);
        // The first matching state set wins: {-state_enabled} catches the disabled state and the
        // empty set catches everything else, so this order must stay.
        background.setColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabledColor, bgColor}));
        button.setBackground(background);
        button.setTextColor(textColor);
    }

    // Outlined.
    public void apply(int borderColor, int textColor, Button button) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * mDensity);
        // A 1dp border rounded to whole pixels: density 1.5 gives 2px. No fill is set.
        background.setStroke(Math.round(mDensity), borderColor);
        button.setBackground(background);
        button.setTextColor(textColor);
    }

    // Text only.
    public void apply(int textColor, Button button) {
        // Null removes any earlier background, so a reused button loses its fill or border.
        button.setBackground(null);
        button.setTextColor(textColor);
    }
}
