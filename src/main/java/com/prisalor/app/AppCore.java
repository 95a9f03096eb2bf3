/*
 * Application subclass that records itself as the static instance in onCreate and builds the one
 * AppSettings and ImageFetcherAccessor that the rest of the app reaches through getInstance(). It
 * also reports whether any network is connected.
 */
package com.prisalor.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prisalor.images.google.caching.ImageFetcherAccessor;

/**
 * The application: one instance, reached through getInstance(), holding the settings and the image
 * fetcher.
 */
public class AppCore extends Application {
    /**
     * Null until onCreate runs, so every getInstance() caller depends on the application having
     * been created first.
     */
    private static AppCore sInstance;

    private AppSettings mAppSettings;
    private ImageFetcherAccessor mImageFetcherAccessor;

    public static AppCore getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mAppSettings = new AppSettings(this);
        mImageFetcherAccessor = new ImageFetcherAccessor();
    }

    public AppSettings getAppSettings() {
        return mAppSettings;
    }

    public ImageFetcherAccessor getImageFetcherAccessor() {
        return mImageFetcherAccessor;
    }

    public boolean isAnyConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a network that exists
        // but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
