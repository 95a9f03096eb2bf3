/*
 * Reads the server URL and the home background colour from string resources once, at construction,
 * and writes the two consent flags to the private "app_settings" SharedPreferences.
 */
package com.prisalor.app;

import android.content.Context;

import com.app_d55695.layout.R;

/**
 * The app's settings: the server and home background from the settings resource, and the consent
 * choices saved in SharedPreferences.
 */
public class AppSettings {
    /**
     * The tests open the same file name, so a change here must be made there too.
     */
    private static final String PREFERENCES = "app_settings";

    private final String mServerUrl;
    private final String mHomeBgColor;

    AppSettings(Context context) {
        mServerUrl = context.getString(R.string.server_url);
        mHomeBgColor = context.getString(R.string.home_bg_color);
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getHomeBackgroundURL() {
        // Plain concatenation, so server_url must end with a path separator: a value ending in
        // "/api/" yields ".../api/background.png".
        return mServerUrl + "background.png";
    }

    public String getHomeBgColor() {
        return mHomeBgColor;
    }

    public void setConsentShown(Context context, boolean consentShown) {
        // apply() writes to disk in the background, but the new value is visible at once to
        // readers of the same preferences.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("consent_shown", consentShown).apply();
    }

    public void setDataUsageEnabled(Context context, boolean dataUsageEnabled) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("data_usage_enabled", dataUsageEnabled).apply();
    }
}
