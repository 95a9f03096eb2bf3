/*
 * Bundles what ImageFetcher.loadImage reads: the target ImageView, the image URL, and the
 * UiSettings whose blur flag and background colour shape the result. A null URL makes loadImage do
 * nothing.
 */
package com.prisalor.images.google.caching;

import android.widget.ImageView;

import com.prisalor.model.UiSettings;

public class ImageLoadParams {
    private ImageView mView;
    private String mUrl;
    private int mImageType;
    private UiSettings mSettings;

    public ImageView getView() {
        return mView;
    }

    public void setView(ImageView view) {
        mView = view;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImageType(int imageType) {
        mImageType = imageType;
    }

    public UiSettings getSettings() {
        return mSettings;
    }

    public void setSettings(UiSettings settings) {
        mSettings = settings;
    }
}
