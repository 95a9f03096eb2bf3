/*
 * Shows two on/off toggles, one for email-marketing consent and one for analytics consent, and
 * sends a flip to the server when either is tapped. On view creation it fetches the consent list
 * from gdpr.php with action=0. A tap stores an "id:value" string in mUpdateConsent and reloads,
 * which makes getRequestUrl build an action=2 request instead. updateControlsWithData clears that
 * string after each successful load, so the next load is a plain fetch again. Each toggle does
 * nothing until its consent has been loaded.
 */
package com.prisalor.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app_d55695.layout.R;
import com.prisalor.common.fragments.CommonFragment;
import com.prisalor.common.style.BZListViewStyle;
import com.prisalor.common.style.BZSectionStyle;
import com.prisalor.consent.Consent;
import com.prisalor.consent.ConsentJsonParser;
import com.prisalor.utils.ViewUtils;

import java.util.Locale;

public class SettingMoreSettingsFragment extends CommonFragment {
    private TextView mTVEmailMarketing;
    private TextView mTVAnalytics;
    private ViewGroup mVGEmailMarketingContent;
    private ViewGroup mVGAnalyticsContent;
    private ImageView mIVNewsToggleBackground;
    private ImageView mIVNewsToggleCircle;
    private ImageView mIVUsageToggleBackground;
    private ImageView mIVUsageToggleCircle;
    private Consent mEmailConsent;
    private Consent mDataConsent;

    private String mUpdateConsent;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_more_settings_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initViews();
        initListeners();
        loadData();

        return root;
    }

    @Override
    protected String getRequestUrl() {
        if (mUpdateConsent != null) {
            // Example: a consent with id 7 that is currently agreed produces
            // "gdpr.php?action=2&c=7:0". The value is not URL-encoded, because it is only digits
            // and a colon.
            return String.format(Locale.getDefault(), "%s?action=2&c=%s", "gdpr.php", mUpdateConsent);
        } else {
            // The current time in whole seconds goes in "u"; integer division truncates, so
            // 1234567 ms becomes 1234.
            return String.format(Locale.getDefault(), "%s?action=0&u=%d", "gdpr.php",
                    System.currentTimeMillis() / 1000);
        }
    }

    @Override
    protected boolean tryParseData(String data) {
        // Matching on type is case-insensitive, and a later match overwrites an earlier one. Other
        // types are ignored. The fields are only overwritten, never cleared, so a type missing
        // from the reply keeps its earlier value.
        for (Consent consent : ConsentJsonParser.getInstance().parseConsents(data)) {
            if (consent.type.equalsIgnoreCase("email")) {
                mEmailConsent = consent;
            } else if (consent.type.equalsIgnoreCase("data")) {
                mDataConsent = consent;
            }
        }

        // Returns true whatever the reply contains, so every completed load, including an update,
        // reaches updateControlsWithData.
        return true;
    }

    @Override
    protected void updateControlsWithData(Activity activity) {
        super.updateControlsWithData(activity);
        // Clearing the pending update before repainting stops a later loadData from resending the
        // same flip.
        mUpdateConsent = null;
        updateUI();
    }

    @Override
    protected String getSignatureKey() {
        return "YOUR_SIGNATURE_KEY";
    }

    ///////////////////////////////////////////////////////////////////////////

    private void initViews() {
        mTVEmailMarketing = root.findViewById(R.id.tvEmailMarketing);
        mTVAnalytics = root.findViewById(R.id.tvAnalytics);
        mVGEmailMarketingContent = root.findViewById(R.id.vgEmailMarketingContent);
        mVGAnalyticsContent = root.findViewById(R.id.vgAnalyticsContent);

        mIVNewsToggleBackground = root.findViewById(R.id.newsletter_turn_function_button);
        mIVNewsToggleCircle = root.findViewById(R.id.newsletter_turn_circle_view);
        // Both toggles start in the off state so they have a defined look before any consent
        // arrives.
        ViewUtils.updateTurnOnOffViewState(false, mIVNewsToggleCircle, mIVNewsToggleBackground, mUISettings);

        mIVUsageToggleBackground = root.findViewById(R.id.usagedata_turn_function_button);
        mIVUsageToggleCircle = root.findViewById(R.id.usagedata_turn_circle_view);
        ViewUtils.updateTurnOnOffViewState(false, mIVUsageToggleCircle, mIVUsageToggleBackground, mUISettings);

        BZSectionStyle.getInstance(getActivity()).apply(mUISettings, mTVEmailMarketing, true);
        BZSectionStyle.getInstance(getActivity()).apply(mUISettings, mTVAnalytics, true);
        BZListViewStyle.getInstance(getActivity()).apply(mUISettings, mVGEmailMarketingContent, getHoldActivity().hasBackground());
        BZListViewStyle.getInstance(getActivity()).apply(mUISettings, mVGAnalyticsContent, getHoldActivity().hasBackground());

        // Paints the toggles from whatever consents are already held. They stay off while both
        // fields are null.
        updateUI();
    }

    private void updateUI() {
        // A consent that has not been loaded yet is shown as off rather than left unchanged.
        ViewUtils.updateTurnOnOffViewState(mEmailConsent != null && mEmailConsent.agreed, mIVNewsToggleCircle,
                mIVNewsToggleBackground, mUISettings);

        ViewUtils.updateTurnOnOffViewState(mDataConsent != null && mDataConsent.agreed, mIVUsageToggleCircle,
                mIVUsageToggleBackground, mUISettings);
    }

    private void initListeners() {
        mIVNewsToggleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmailConsent != null) {
                    // The request asks for the opposite of the current state. A second tap before
                    // the reload finishes overwrites the pending value.
                    mUpdateConsent = String.valueOf(mEmailConsent.id) + ":" + (mEmailConsent.agreed ? "0" : "1");
                    loadData();
                }
            }
        });

        mIVUsageToggleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDataConsent != null) {
                    // This uses the same flip rule as the email toggle, applied to the analytics
                    // consent's id.
                    mUpdateConsent = String.valueOf(mDataConsent.id) + ":" + (mDataConsent.agreed ? "0" : "1");
                    loadData();
                }
            }
        });
    }
}
