/*
 * Tracks whether the activity is in front, true from onResume until onPause, and shows or hides
 * the layout's pbProgress.
 */
package com.prisalor.common.activities;

import android.view.View;

import com.app_d55695.layout.R;

/**
 * Knows whether it is in front and shows a progress indicator over its content.
 */
public class CommonFragmentActivity extends CommonBackgroundFragmentActivity {
    private boolean mActive;

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared first, so the flag already reads false for the rest of the pause.
        mActive = false;
        super.onPause();
    }

    /**
     * CommonFragment checks this before it shows results or toasts.
     */
    public boolean isActive() {
        return mActive;
    }

    public void showProgress() {
        findViewById(R.id.pbProgress).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        findViewById(R.id.pbProgress).setVisibility(View.GONE);
    }
}
