/*
 * Base activity that sets the shared layout. Each time a fragment attaches, it asks the app's
 * ImageFetcher to load that fragment's background into ivActivityBackground. Subclasses rely on
 * this layout for flContent and pbProgress.
 */
package com.prisalor.common.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.app_d55695.layout.R;
import com.prisalor.app.AppCore;
import com.prisalor.common.fragments.CommonFragment;
import com.prisalor.images.google.caching.ImageLoadParams;
import com.prisalor.model.UiSettings;

/**
 * Shows the current fragment's background image behind it.
 */
public class CommonBackgroundFragmentActivity extends Activity {
    private String mBackgroundUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A fragment that is not a CommonFragment gives null. loadImage ignores a null URL,
        // leaving the previous image, and hasBackground() then reports false.
        mBackgroundUrl = fragment instanceof CommonFragment ? ((CommonFragment) fragment).getBackgroundURL() : null;

        ImageLoadParams imageLoadParams = new ImageLoadParams();
        imageLoadParams.setView(findViewById(R.id.ivActivityBackground));
        imageLoadParams.setUrl(mBackgroundUrl);
        // Fresh settings have blur off, so the image is shown as downloaded.
        imageLoadParams.setSettings(new UiSettings());
        AppCore.getInstance().getImageFetcherAccessor().getImageFetcher().loadImage(imageLoadParams);
    }

    public boolean hasBackground() {
        return mBackgroundUrl != null;
    }
}
