package com.prisalor.app;

import android.app.Activity;

/**
 * Hands out the activity class that shows the screen of a given name: one activity shows them all.
 */
public class ActivitySelector {
    public static Class<? extends Activity> getActivityClass(String screenName) {
        return MainActivity.class;
    }
}
