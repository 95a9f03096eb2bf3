/*
 * Collects an email address, sends it to gdpr.php with action=3, then switches to a confirmation
 * panel and polls action=31 once per second until the reply reports parent_approved equal to 1, at
 * which point the hosting activity finishes with RESULT_OK. The two view groups, vgTakeEmail and
 * vgEmailSent, are shown one at a time: a successful send swaps to the sent panel, and Back swaps
 * to the entry panel again. loadData, inherited from CommonFragment, starts both submit and
 * resend, and this class supplies getRequestUrl, tryParseData and updateControlsWithData for that
 * cycle. Each successful submit or resend calls checkApprovalStatus again, which starts another
 * polling chain alongside any chain already running.
 */
package com.prisalor.consent;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app_d55695.layout.R;
import com.prisalor.api.network.AppHttpUtils;
import com.prisalor.app.AsyncCallback;
import com.prisalor.common.fragments.CommonFragment;
import com.prisalor.common.style.BZButtonStyle;
import com.prisalor.common.style.BZTextViewStyle;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentTakeEmailFragment extends CommonFragment {
    private Button mBTClose;
    private ViewGroup mVGTakeEmail;
    private TextView mTVEmailDescription;
    private EditText mETEmail;
    private Button mBTSubmit;

    private ViewGroup mVGEmailSent;
    private ImageButton mIBBack;
    private Button mBTResend;
    private boolean mParentApproved;

    private TextView mTVEMailSentTitle;
    private TextView mTVEmailSentDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initUI();
        initListeners();

        return root;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consent_take_email;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected String getRequestUrl() {
        return String.format(Locale.getDefault(), "%s?action=3&e=%s", "gdpr.php", Uri.encode(mETEmail.getText().toString()));
    }

    @Override
    protected boolean tryParseData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // Only an "error" value of exactly 0 counts as success. A missing key or a body that
            // is not JSON throws, is logged and falls through to false.
            if (json.getInt("error") == 0) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected String getSignatureKey() {
        return "YOUR_SIGNATURE_KEY";
    }

    @Override
    protected void updateControlsWithData(Activity activity) {
        super.updateControlsWithData(activity);

        // Hiding the entry panel and showing the confirmation panel happens only after a
        // successful parse, so a failed send leaves the user on the entry form.
        mVGTakeEmail.setVisibility(View.GONE);
        mVGEmailSent.setVisibility(View.VISIBLE);
        checkApprovalStatus();
    }

    @Override
    public String getBackgroundURL() {
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void initUI() {
        mBTClose = root.findViewById(R.id.btClose);

        mVGTakeEmail = root.findViewById(R.id.vgTakeEmail);
        mTVEmailDescription = root.findViewById(R.id.tvEmailDescription);
        mETEmail = root.findViewById(R.id.etEmail);
        mBTSubmit = root.findViewById(R.id.btSubmit);

        mVGEmailSent = root.findViewById(R.id.vgEmailSent);
        mIBBack = root.findViewById(R.id.ibBack);
        // The back icon is tinted black to match the black text styling applied below.
        mIBBack.setColorFilter(Color.BLACK);
        mTVEMailSentTitle = root.findViewById(R.id.tvEmailSentTitle);
        mTVEmailSentDescription = root.findViewById(R.id.tvEmailSentDescription);
        mBTResend = root.findViewById(R.id.btResend);

        BZButtonStyle.getInstance(getContext()).apply(Color.BLACK, Color.BLACK, mBTClose);
        BZTextViewStyle.getInstance(getContext()).apply(Color.BLACK, mTVEmailDescription);
        BZButtonStyle.getInstance(getContext()).apply(mUISettings.getButtonBgColor(), mUISettings.getButtonTextColor(),
                Color.LTGRAY, mBTSubmit);

        BZTextViewStyle.getInstance(getContext()).apply(Color.BLACK, mTVEMailSentTitle);
        BZTextViewStyle.getInstance(getContext()).apply(Color.BLACK, mTVEmailSentDescription);
        BZButtonStyle.getInstance(getContext()).apply(Color.BLUE, mBTResend);
        // Sets the button state from the field's initial text, because the watcher only fires on
        // later edits.
        updateSubmitButtonState();
    }

    private void updateSubmitButtonState() {
        mBTSubmit.setEnabled(StringUtils.isCorrectEmail(mETEmail.getText().toString()));
    }

    private void initListeners() {
        mBTClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHoldActivity().finish();
            }
        });
        // Only afterTextChanged does work; it re-validates the whole field after every change so
        // the submit button tracks validity.
        mETEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButtonState();
            }
        });
        mBTSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before the request starts, so it does not cover the
                // confirmation panel that a successful send shows.
                ViewUtils.closeKeyboard(getHoldActivity(), mETEmail);
                loadData();
            }
        });
        mIBBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back only swaps the panels back and keeps the typed address; any approval
                // polling already running carries on.
                mVGEmailSent.setVisibility(View.GONE);
                mVGTakeEmail.setVisibility(View.VISIBLE);
            }
        });
        mBTResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend reuses the hidden field's text, which is the last submitted address
                // unless it was edited after pressing Back.
                loadData();
            }
        });
    }

    /**
     * Polls the action=31 request once per second. The next poll is scheduled only while
     * getHoldActivity() is non-null. A JSON parse failure is retried like an error.
     */
    private void checkApprovalStatus() {
        // The status query carries no email parameter, only the action, and it is signed with the
        // same key as the submit request.
        String url = String.format(Locale.getDefault(), "%s?action=31", "gdpr.php");
        AppHttpUtils.executePostRequest(url, null, getSignatureKey(),
                new AsyncCallback<String>() {
                    @Override
                    public void onResult(String data) {
                        try {
                            // Once the fragment has no hold activity, the result is dropped and no
                            // further poll is scheduled, which ends the chain.
                            if (getHoldActivity() != null) {
                                JSONObject json = new JSONObject(data);
                                if (json.getInt("error") == 0) {
                                    // Only a value of exactly 1 counts as approved. A missing key
                                    // throws and is retried.
                                    mParentApproved = json.getInt("parent_approved") == 1;
                                    if (mParentApproved) {
                                        // The activity is finished with RESULT_OK, so its caller
                                        // learns of the approval through that result code.
                                        getHoldActivity().setResult(Activity.RESULT_OK);
                                        getHoldActivity().finish();
                                    }
                                }

                                // continue checking if parent approved
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() {
                                        checkApprovalStatus();
                                    }
                                }, 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is passed on to onError, so malformed replies are
                            // retried after the same one-second delay.
                            onError(e.getMessage(), e);
                        }
                    }

                    @Override
                    public void onError(String reason, Throwable e) {
                        // restart request
                        if (getHoldActivity() != null) {
                            // The no-argument Handler constructor binds to the calling thread's
                            // Looper, so this callback must run on a thread that has one, such as
                            // the main thread, or construction throws.
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    checkApprovalStatus();
                                }
                            }, 1000);
                        }
                    }
                }, true
        );
    }
}
