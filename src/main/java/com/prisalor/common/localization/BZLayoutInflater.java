/*
 * Inflates a layout using the parent's layout params without attaching it, and returns the new
 * view for the caller to add.
 */
package com.prisalor.common.localization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BZLayoutInflater {
    public static View inflate(Context context, int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
