/*
 * Single host activity. On first creation it puts a fragment, chosen by the "TAB_FRAGMENT" extra,
 * into flContent. When that extra is absent, it shows the consent popup over the window once the
 * window is attached. Parent approval comes back through onActivityResult and is passed to the
 * popup.
 */
package com.prisalor.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebViewFragment;

import com.app_d55695.layout.R;
import com.prisalor.common.activities.CommonFragmentActivity;
import com.prisalor.consent.ConsentPopupWindow;
import com.prisalor.consent.ConsentTakeEmailFragment;
import com.prisalor.model.UiSettings;
import com.prisalor.setting.SettingMoreSettingsFragment;

/**
 * The launcher: shows the screen named by the "TAB_FRAGMENT" extra, or, when launched, the
 * privacy settings with the consent popup over them.
 */
public class MainActivity extends CommonFragmentActivity {
    private ConsentPopupWindow mConsentPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity already gets its fragment back from the FragmentManager, and
        // replacing it again would rebuild it.
        if (savedInstanceState == null) {
            // String.valueOf turns a missing extra into "null", so the switch never receives null
            // and falls through to the settings screen.
            String tabFragment = String.valueOf(getIntent().getStringExtra("TAB_FRAGMENT"));
            Fragment fragment;
            switch (tabFragment) {
                case "ConsentTakeEmailViewController":
                    fragment = new ConsentTakeEmailFragment();
                    break;
                case "WEB_VIEW_SINGLE_FRAGMENT":
                    fragment = new UrlWebViewFragment();
                    break;
                default:
                    fragment = new SettingMoreSettingsFragment();
            }
            // flContent comes from the layout that CommonBackgroundFragmentActivity sets.
            getFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This runs here rather than in onCreate because a popup needs the decor view's window to
        // be attached before it can be shown.
        if (!getIntent().hasExtra("TAB_FRAGMENT")) {
            mConsentPopupWindow = new ConsentPopupWindow(this,
                    AppCore.getInstance().getAppSettings().getHomeBackgroundURL(), new UiSettings(),
                    getIntent().getStringExtra("TAB_ID"));
            mConsentPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 70 with RESULT_OK approves. mConsentPopupWindow exists only when the
        // activity was launched without TAB_FRAGMENT.
        if (requestCode == 70 && resultCode == RESULT_OK) {
            mConsentPopupWindow.setParentApproved(true);
        }
    }

    public static class UrlWebViewFragment extends WebViewFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // This runs once the activity exists, so getActivity() is set. The tests start this
            // screen from the popup's learn-more link.
            getWebView().loadUrl(getActivity().getIntent().getStringExtra("URL"));
        }
    }
}
