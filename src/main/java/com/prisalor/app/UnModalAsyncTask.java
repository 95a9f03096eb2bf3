/*
 * AsyncTask that disables the given views before running and enables them again when it finishes
 * or is cancelled. Subclasses place their own progress indicator. Views are held weakly and
 * skipped once collected, so a long task keeps no view alive.
 */
package com.prisalor.app;

import android.os.AsyncTask;
import android.view.View;

import com.prisalor.common.activities.CommonBackgroundFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A task that blocks only the given views while it runs, not the whole screen.
 */
public abstract class UnModalAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected CommonBackgroundFragmentActivity activity;
    private final List<WeakReference<View>> mViewsRef;

    public UnModalAsyncTask(CommonBackgroundFragmentActivity activity, List<WeakReference<View>> viewsRef) {
        this.activity = activity;
        mViewsRef = viewsRef;
    }

    protected abstract void placeProgressBar();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setViewsEnabled(false);
        // The views are already disabled when the progress bar appears.
        placeProgressBar();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        setViewsEnabled(true);
    }

    /**
     * Cancellation calls this instead of onPostExecute, so the views are enabled again either way.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        setViewsEnabled(true);
    }

    private void setViewsEnabled(boolean enabled) {
        for (WeakReference<View> viewRef : mViewsRef) {
            if (viewRef.get() != null) {
                viewRef.get().setEnabled(enabled);
            }
        }
    }
}
