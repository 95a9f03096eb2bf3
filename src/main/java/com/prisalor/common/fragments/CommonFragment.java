/*
 * Base screen that inflates its layout, hides the action bar on request and loads its data.
 * loadData() posts getRequestUrl() signed with getSignatureKey() and checks the answer's "error"
 * field. It then calls tryParseData() on the worker thread. Back on the main thread, it calls
 * updateControlsWithData() or shows a toast, but only while the activity is in front.
 */
package com.prisalor.common.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisalor.app.AppCore;
import com.prisalor.app.DataSource;
import com.prisalor.app.UnModalAsyncTask;
import com.prisalor.common.activities.CommonFragmentActivity;
import com.prisalor.common.localization.BZLayoutInflater;
import com.prisalor.model.UiSettings;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A screen that inflates its layout and loads its data from the app's server: getRequestUrl() is
 * fetched, tryParseData() reads the answer off the main thread and updateControlsWithData() shows it.
 */
public abstract class CommonFragment extends Fragment {
    protected View root;
    /**
     * A fresh default instance. CommonBackgroundFragmentActivity makes its own UiSettings, so a
     * change here does not reach the background image.
     */
    protected UiSettings mUISettings = new UiSettings();

    protected abstract int getLayoutId();

    protected abstract String getRequestUrl();

    /**
     * Called on the background thread, only for an answer whose "error" is 0. It must not touch
     * views, and it returns false to mark the data as unusable.
     */
    protected abstract boolean tryParseData(String data);

    protected abstract String getSignatureKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = BZLayoutInflater.inflate(getActivity(), getLayoutId(), container);

        ActionBar actionBar = getActivity().getActionBar();
        // The action bar is only hidden here, never shown again, so a later screen that wants it
        // must show it itself.
        if (actionBar != null && !hasTitleBar()) {
            actionBar.hide();
        }

        return root;
    }

    public CommonFragmentActivity getHoldActivity() {
        return (CommonFragmentActivity) getActivity();
    }

    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * The activity loads this into its background when the fragment attaches. A null value means
     * no background.
     */
    public String getBackgroundURL() {
        return AppCore.getInstance().getAppSettings().getHomeBackgroundURL();
    }

    protected void updateControlsWithData(Activity activity) {
    }

    protected void loadData() {
        // Both values are captured on the main thread before the task starts, because
        // getActivity() can be null once the fragment detaches.
        final String requestUrl = getRequestUrl();
        final CommonFragmentActivity holdActivity = getHoldActivity();

        // The view list is empty, so nothing is disabled and only the progress bar marks the load.
        new UnModalAsyncTask<Void, Void, Boolean>(holdActivity, new ArrayList<WeakReference<View>>()) {
            @Override
            protected Boolean doInBackground(Void... params) {
                String data = DataSource.getInstance().getData(requestUrl, true, getSignatureKey());
                // The short-circuit skips parsing for a null answer, a non-JSON answer, or one
                // with a nonzero or missing "error".
                return StringUtils.isNotEmptyResponse(data) && tryParseData(data);
            }

            @Override
            protected void onPostExecute(Boolean hasCorrectData) {
                super.onPostExecute(hasCorrectData);
                // The bar is hidden even when the activity is not in front, so it never stays on.
                holdActivity.hideProgress();

                if (holdActivity.isActive()) {
                    if (hasCorrectData) {
                        updateControlsWithData(holdActivity);
                    } else if (!AppCore.getInstance().isAnyConnectionAvailable()) {
                        ViewUtils.showNetwortErrorToast(holdActivity);
                    } else {
                        ViewUtils.showNoDataToast(holdActivity);
                    }
                }
            }

            @Override
            protected void placeProgressBar() {
                holdActivity.showProgress();
            }
        }.execute();
    }
}
