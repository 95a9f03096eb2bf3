/*
 * Parses a colour string with Color.parseColor, which throws IllegalArgumentException on text it
 * cannot read.
 */
package com.prisalor.utils;

import android.graphics.Color;

public class ColorUtils {
    public static int getColor(String color) {
        return Color.parseColor(color);
    }
}
