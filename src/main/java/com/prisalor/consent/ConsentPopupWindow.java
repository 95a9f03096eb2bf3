/*
 * Shows a full-screen popup that fetches consent items from the server, displays a row for each
 * email, data or age consent not yet agreed, and sends the checked items back. The constructor
 * inflates and styles the views, wires the Continue button, then starts LoadDataTask. The task
 * builds the request URL and parses the response off the main thread, then calls
 * updateControlsWithData on the main thread. The shared field mUpdateConsent selects the mode:
 * null fetches the consent list, while a non-null value posts the selected ids, and its response
 * closes the popup. If the age row is visible and unchecked without parent approval, Continue
 * opens a separate screen with request code 70 instead; setParentApproved later replays the
 * Continue click.
 */
package com.prisalor.consent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.widget.CompoundButtonCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app_d55695.layout.R;
import com.prisalor.app.ActivitySelector;
import com.prisalor.app.AppCore;
import com.prisalor.app.DataSource;
import com.prisalor.app.UnModalAsyncTask;
import com.prisalor.common.activities.CommonBackgroundFragmentActivity;
import com.prisalor.common.activities.CommonFragmentActivity;
import com.prisalor.common.entities.NetworkResultEntity;
import com.prisalor.common.localization.BZLayoutInflater;
import com.prisalor.common.style.BZButtonStyle;
import com.prisalor.common.style.BZTextViewStyle;
import com.prisalor.constants.AppConstants;
import com.prisalor.images.google.caching.ImageFetcher;
import com.prisalor.images.google.caching.ImageLoadParams;
import com.prisalor.model.UiSettings;
import com.prisalor.parser.JsonParser;
import com.prisalor.utils.ColorUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends PopupWindow so the consent screen can be laid over whatever activity is passed in, and
 * implements AppConstants to share its constants.
 */
public class ConsentPopupWindow extends PopupWindow implements AppConstants {

	private CommonBackgroundFragmentActivity mActivity;
	private String mBackgroundUrl;
	private UiSettings mUiSettings;
	private String mTabId;
	private ScrollView mContentScrollView;
	private ImageView mBackgroundImageView;
	private ViewGroup mEmailViewGroup;
	private ViewGroup mDataViewGroup;
	private ViewGroup mAgeViewGroup;
	private CheckBox mEmailCheckBox;
	private CheckBox mDataCheckBox;
	private CheckBox mAgeCheckBox;
	private TextView mHeadingTextView;
	private TextView mEmailTextView;
	private TextView mDataTextView;
	private TextView mAgeTextView;
	private Button mContinueButton;
	private Consent mHeadingConsent;
	private Consent mEmailConsent;
	private Consent mDataConsent;
	private Consent mAgeConsent;

	/**
	 * Latest task started by loadPostData; updateProgressBar reads its status when no status is
	 * given.
	 */
	private LoadDataTask mLoadDataTask;

	/**
	 * Null in fetch mode; otherwise a comma-separated list of "id:1" pairs built by Continue, e.g.
	 * email id 3 and data id 7 checked give "3:1,7:1".
	 */
	private String mUpdateConsent;
	/**
	 * Set through setParentApproved; once true, Continue no longer diverts to the email screen for
	 * an unchecked age row.
	 */
	private boolean mParentApproved;

	private CommonFragmentActivity getHoldActivity() {
		return (CommonFragmentActivity) mActivity;
	}

	/**
	 * Update mode sends the pending pairs, e.g. "3:1,7:1" gives "gdpr.php?action=2&c=3:1,7:1";
	 * fetch mode sends the current Unix time in seconds as u.
	 */
	private String getRequestUrl() {
		if (mUpdateConsent != null) {
			return String.format(Locale.getDefault(), "%s?action=2&c=%s", "gdpr.php",
									mUpdateConsent);
		} else {
			long time = System.currentTimeMillis() / 1000;
			return String.format(Locale.getDefault(), "%s?action=0&u=%d", "gdpr.php", time);
		}
	}

	public ConsentPopupWindow(CommonBackgroundFragmentActivity activity, String backgroundUrl,
	                          UiSettings uiSettings, String tabId) {
		// The layout is inflated before any field is set, because the super constructor must be
		// the first statement; both dimensions match the parent so the popup covers the screen.
		super(BZLayoutInflater.inflate(activity, R.layout.consent_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mActivity = activity;
		mBackgroundUrl = backgroundUrl;
		mUiSettings = uiSettings;
		mTabId = tabId;

		// Gives the popup a non-null background drawable built from the activity's resources.
		setBackgroundDrawable(new BitmapDrawable(mActivity.getResources()));

		// The order matters: initListener and loadData both use views that initUI looks up, and
		// getViewsRef needs mContinueButton.
		initUI();
		initListener();
		loadData();
	}

	/**
	 * The parameter map is always empty; getRequestUrl alone decides between fetch and update.
	 */
	private void loadData() {
		Map<String, String> parameters = new LinkedHashMap<>();

		loadPostData(parameters);
	}

	/**
	 * Only the Continue button is handed to the task, as a weak reference.
	 */
	private List<WeakReference<View>> getViewsRef() {
		List<WeakReference<View>> viewsRef = new ArrayList<>();
		viewsRef.add(new WeakReference<View>(mContinueButton));

		return viewsRef;
	}

	private void loadPostData(Map<String, String> parameters) {
		// A new task is created on every load; it holds the popup only through a weak reference.
		mLoadDataTask = new LoadDataTask(new WeakReference<ConsentPopupWindow>(this), getViewsRef());
		mLoadDataTask.setSignatureKey(getSignatureKey());
		mLoadDataTask.execute(parameters);
	}

	/**
	 * Runs on the task's background thread. Types are matched case-insensitively, unknown types
	 * are ignored and a repeated type keeps the last entry. The fields are never cleared, so a
	 * consent missing from a later response keeps its earlier value. It always returns true; the
	 * caller checks for an empty response.
	 */
	private boolean tryParseData(String data) {
		List<Consent> consents = ConsentJsonParser.getInstance().parseConsents(data);

		for (Consent consent : consents) {
			if (consent.type.equalsIgnoreCase("heading")) {
				mHeadingConsent = consent;
			} else if (consent.type.equalsIgnoreCase("email")) {
				mEmailConsent = consent;
			} else if (consent.type.equalsIgnoreCase("data")) {
				mDataConsent = consent;
			} else if (consent.type.equalsIgnoreCase("aged")) {
				mAgeConsent = consent;
			}
		}

		// After a successful update the response is taken as the saved state: the consent is marked
		// as shown and data usage follows whether the data item came back agreed.
		if (mUpdateConsent != null && StringUtils.isNotEmptyResponse(data)) {
			AppCore.getInstance().getAppSettings().setConsentShown(mActivity, true);
			AppCore.getInstance().getAppSettings()
					.setDataUsageEnabled(mActivity, mDataConsent != null && mDataConsent.agreed);
		}

		return true;
	}

	/**
	 * In update mode this only clears the pending update and closes the popup. In fetch mode, if
	 * every row ends up hidden the popup closes without ever being shown.
	 */
	private void updateControlsWithData(Activity activity) {
		if (mUpdateConsent != null) {
			mUpdateConsent = null;
			dismiss();
		} else {
			if(mHeadingConsent != null) {
				mHeadingTextView.setText(mHeadingConsent.text);
			}

			if (mEmailConsent != null) {
				// An already agreed consent hides its row, so only open items are asked again.
				mEmailViewGroup.setVisibility(mEmailConsent.agreed ? View.GONE : View.VISIBLE);

				// Appends the localized "learn more" text after a space, so the link can sit at
				// the end of the string.
				SpannableString spannableEmailString = new SpannableString(String.format(Locale.getDefault(), "%s %s",
						mEmailConsent.text, mActivity.getString(R.string.learn_more)));
				ClickableSpan clickableSpan = new ClickableSpan()
				{
					@Override public void onClick(View v)
					{
						Intent activityIntent = new Intent(mActivity,
								ActivitySelector.getActivityClass("WEB_VIEW_SINGLE_FRAGMENT"));
						// The URL is read when the link is tapped, so it reflects the consent
						// stored at that moment.
						activityIntent.putExtra("URL", mEmailConsent.url);
						activityIntent.putExtra("TAB_FRAGMENT", "WEB_VIEW_SINGLE_FRAGMENT");
						activityIntent.putExtra("TAB_FORCE_RETURN", true);
						mActivity.startActivity(activityIntent);
					}

					@Override public void updateDrawState(TextPaint ds)
					{
						super.updateDrawState(ds);

						// Keeps the link styling from super but drops the underline.
						ds.setUnderlineText(false);
					}
				};

				// The span covers only the trailing link text, e.g. "Send offers Learn more" (22
				// chars) with "Learn more" (10) spans 12 to 22.
				int start = spannableEmailString.length() -
						mActivity.getString(R.string.learn_more).length();
				int end = spannableEmailString.length();
				spannableEmailString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				mEmailTextView.setText(spannableEmailString);
				// Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
				mEmailTextView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				mEmailViewGroup.setVisibility(View.GONE);
			}

			if(mDataConsent != null) {
				// Same layout and link handling as the email row, but the link opens the data
				// consent's URL.
				mDataViewGroup.setVisibility(mDataConsent.agreed ? View.GONE : View.VISIBLE);

				SpannableString spannableDataString = new SpannableString(String.format(Locale.getDefault(), "%s %s",
						mDataConsent.text, mActivity.getString(R.string.learn_more)));
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View v) {
						Intent activityIntent = new Intent(mActivity,
								ActivitySelector.getActivityClass("WEB_VIEW_SINGLE_FRAGMENT"));
						activityIntent.putExtra("URL", mDataConsent.url);
						activityIntent.putExtra("TAB_FRAGMENT", "WEB_VIEW_SINGLE_FRAGMENT");
						activityIntent.putExtra("TAB_FORCE_RETURN", true);
						mActivity.startActivity(activityIntent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);

						ds.setUnderlineText(false);
					}
				};

				int start = spannableDataString.length() -
						mActivity.getString(R.string.learn_more).length();
				int end = spannableDataString.length();
				spannableDataString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				mDataTextView.setText(spannableDataString);
				mDataTextView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				mDataViewGroup.setVisibility(View.GONE);
			}

			if(mAgeConsent != null) {
				mAgeViewGroup.setVisibility(mAgeConsent.agreed ? View.GONE : View.VISIBLE);

				// The age text is treated as HTML, so any links come from its markup rather than
				// from an added span.
				mAgeTextView.setText(Html.fromHtml(mAgeConsent.text));
				mAgeTextView.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				mAgeViewGroup.setVisibility(View.GONE);
			}

			// When every row is hidden, either because all items are agreed or because none were
			// returned, the popup closes without showing the content.
			if(mEmailViewGroup.getVisibility() == View.GONE &&
					mDataViewGroup.getVisibility() == View.GONE &&
					mAgeViewGroup.getVisibility() == View.GONE) {
				dismiss();
			} else {
				mContentScrollView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void handleNoDataEvent(Activity activity) {
		ViewUtils.showNoDataToast(activity);
	}

	private void updateProgressBar() {
		updateProgressBar(null);
	}

	/**
	 * A null status is taken from the current task, or counts as FINISHED when no task exists.
	 * Progress is hidden only when the activity is active and the status is FINISHED; in every
	 * other case it is shown.
	 */
	private void updateProgressBar(AsyncTask.Status status) {
		if (mActivity == null) {
			return;
		}

		if (status == null) {
			if (mLoadDataTask != null) {
				status = mLoadDataTask.getStatus();
			} else {
				status = AsyncTask.Status.FINISHED;
			}
		}

		if (getHoldActivity().isActive() && status == AsyncTask.Status.FINISHED) {
			getHoldActivity().hideProgress();
		} else {
			getHoldActivity().showProgress();
		}
	}

	private void initUI() {
		mBackgroundImageView = getContentView().findViewById(R.id.ivBackground);
		mContentScrollView = getContentView().findViewById(R.id.svContent);
		mHeadingTextView = getContentView().findViewById(R.id.tvHeading);
		mEmailViewGroup = getContentView().findViewById(R.id.vgEmail);
		mDataViewGroup = getContentView().findViewById(R.id.vgData);
		mAgeViewGroup = getContentView().findViewById(R.id.vgAge);
		mEmailCheckBox = getContentView().findViewById(R.id.cbEmail);
		mDataCheckBox = getContentView().findViewById(R.id.cbData);
		mAgeCheckBox = getContentView().findViewById(R.id.cbAge);
		mContinueButton = getContentView().findViewById(R.id.btContinue);
		mEmailTextView = getContentView().findViewById(R.id.tvEmail);
		mDataTextView = getContentView().findViewById(R.id.tvData);
		mAgeTextView = getContentView().findViewById(R.id.tvAge);

		// The home background color fills the image view at once and is passed to the image loader
		// through mUiSettings, together with the blur flag.
		String bgColor = AppCore.getInstance().getAppSettings().getHomeBgColor();
		int bgColorInt = ColorUtils.getColor(bgColor);
		mBackgroundImageView.setBackgroundColor(bgColorInt);

		mUiSettings.setBgColor(bgColorInt);
		mUiSettings.setUseBlurEffect(true);

		ImageFetcher imageFetcher = AppCore.getInstance().getImageFetcherAccessor().getImageFetcher();
		ImageLoadParams imageLoadParams = new ImageLoadParams();
		imageLoadParams.setView(mBackgroundImageView);
		imageLoadParams.setUrl(mBackgroundUrl);
		imageLoadParams.setImageType(6);
		imageLoadParams.setSettings(mUiSettings);
		imageFetcher.loadImage(imageLoadParams);

		// Both the checked and unchecked states use black, so the box tint never changes with its
		// state.
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_checked},
						new int[]{android.R.attr.state_checked}
				},
				new int[]{
						Color.BLACK,
						Color.BLACK
				}
		);

		CompoundButtonCompat.setButtonTintList(mEmailCheckBox, colorStateList);
		CompoundButtonCompat.setButtonTintList(mDataCheckBox, colorStateList);
		CompoundButtonCompat.setButtonTintList(mAgeCheckBox, colorStateList);

		BZTextViewStyle.getInstance(mActivity).apply(Color.BLACK, mHeadingTextView);
		mHeadingTextView.setTypeface(mHeadingTextView.getTypeface(), Typeface.BOLD);
		mEmailTextView.setTextColor(Color.BLACK);
		mDataTextView.setTextColor(Color.BLACK);
		mAgeTextView.setTextColor(Color.BLACK);

		// Button colors come from the same UiSettings that the background loader uses.
		BZButtonStyle.getInstance(mActivity).apply(mUiSettings.getButtonBgColor(),
				mUiSettings.getButtonTextColor(), Color.LTGRAY, mContinueButton);
	}

	private void initListener() {
		mContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on every click, so this string becomes non-null even when nothing is
				// checked.
				mUpdateConsent = "";

				// Each visible, checked box adds its consent id with value 1; a comma is added
				// only after the first pair.
				if(mEmailCheckBox.getVisibility() == View.VISIBLE && mEmailCheckBox.isChecked()) {
					mUpdateConsent += mEmailConsent.id + ":" + 1; // agreed
				}

				if(mDataCheckBox.getVisibility() == View.VISIBLE && mDataCheckBox.isChecked()) {
					mUpdateConsent += (mUpdateConsent.length() == 0 ? "" : ",") + mDataConsent.id + ":" + 1; // agreed
				}

				if(mAgeCheckBox.getVisibility() == View.VISIBLE && mAgeCheckBox.isChecked()) {
					mUpdateConsent += (mUpdateConsent.length() == 0 ? "" : ",") + mAgeConsent.id + ":" + 1; // agreed
				}

				// An unchecked age row without parent approval sends the user to the email screen,
				// whose result is expected under request code 70.
				if (mAgeViewGroup.getVisibility() == View.VISIBLE &&
						!mAgeCheckBox.isChecked() && !mParentApproved) {
					Intent consentTakeEmailIntent = new Intent(getHoldActivity(),
							ActivitySelector.getActivityClass("ConsentTakeEmailViewController"));
					consentTakeEmailIntent.putExtra("TAB_FRAGMENT", "ConsentTakeEmailViewController");
					consentTakeEmailIntent.putExtra("TAB_ID", mTabId);
					getHoldActivity().startActivityForResult(consentTakeEmailIntent, 70);

				} else if (mUpdateConsent.length() == 0) {
					AppCore.getInstance().getAppSettings()
							.setDataUsageEnabled(mActivity, mDataConsent != null && mDataConsent.agreed);

					dismiss();
				} else {
					// A non-empty selection triggers a second request, which getRequestUrl turns
					// into the action=2 update.
					loadData();
				}
			}
		});
	}

	/**
	 * Replays the Continue click after the flag is stored, so the age branch is skipped on this
	 * pass.
	 */
	public void setParentApproved(boolean parentApproved) {
		mParentApproved = parentApproved;

		mContinueButton.performClick();
	}

	private String getSignatureKey() {
		return "YOUR_SIGNATURE_KEY";
	}

	/**
	 * A static nested class holds no implicit outer reference; the popup is reached only through
	 * mConsentPopupWindowRef.
	 */
	private static class LoadDataTask extends UnModalAsyncTask<Map<String, String>, Void, NetworkResultEntity> {
		private WeakReference<ConsentPopupWindow> mConsentPopupWindowRef;
		private String mSignatureKey = null;

		LoadDataTask(CommonBackgroundFragmentActivity activity, List<WeakReference<View>> viewsRef, String signatureKey) {
			super(activity, viewsRef);
			this.mSignatureKey = signatureKey;
		}

		/**
		 * Reads the activity from the popup behind the reference; the signature key starts as null
		 * and is set afterwards through setSignatureKey.
		 */
		LoadDataTask(WeakReference<ConsentPopupWindow> consentPopupWindowRef,
		             List<WeakReference<View>> viewsRef) {
			this(consentPopupWindowRef.get().getHoldActivity(), viewsRef, null);

			mConsentPopupWindowRef = consentPopupWindowRef;
		}

		void setSignatureKey(String signatureKey) {
			mSignatureKey = signatureKey;
		}

		@Override
		protected NetworkResultEntity doInBackground(Map<String, String>... params) {

			NetworkResultEntity result = null;
			// The URL is built when the task runs, so it reflects mUpdateConsent at that point
			// rather than when the task was created.
			String requestUrl = mConsentPopupWindowRef.get().getRequestUrl();
			if(requestUrl != null) {
				String data = DataSource.getInstance().getData(requestUrl, true, mSignatureKey, params);
				// tryParseData runs before the emptiness check and applies an update's side
				// effects only for a correct response.
				boolean hasCorrectData = mConsentPopupWindowRef.get().tryParseData(data) &&
						StringUtils.isNotEmptyResponse(data);
				// The result carries the emptiness check and any background parsed from the same
				// response.
				result = new NetworkResultEntity();
				result.setHasCorrectData(hasCorrectData);
				result.setBackground(JsonParser.getBackground(data));
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Called after the task has started, so the status read here is not FINISHED and
			// progress is shown.
			mConsentPopupWindowRef.get().updateProgressBar();
		}

		@Override
		protected void onPostExecute(NetworkResultEntity result) {
			super.onPostExecute(result);

			// A null result still runs updateControlsWithData, which in update mode closes the
			// popup.
			if (mConsentPopupWindowRef.get().getHoldActivity() != null) {
				if (result == null) {
					mConsentPopupWindowRef.get().updateControlsWithData(activity);
					mConsentPopupWindowRef.get().updateProgressBar(AsyncTask.Status.FINISHED);
					return;
				}

				// The UI is touched only while the activity is active; a failed load shows a
				// network toast when no connection exists, or a no-data toast otherwise.
				if (mConsentPopupWindowRef.get().getHoldActivity().isActive()) {
					if (result.hasCorrectData()) {
						mConsentPopupWindowRef.get()
								.updateControlsWithData(mConsentPopupWindowRef.get().getHoldActivity());
					} else if (!AppCore.getInstance().isAnyConnectionAvailable()) {
						ViewUtils.showNetwortErrorToast(activity);
					} else {
						mConsentPopupWindowRef.get().handleNoDataEvent(activity);
					}
				}
			}
			// Hides progress once the response has been handled, provided the activity is active.
			mConsentPopupWindowRef.get().updateProgressBar(AsyncTask.Status.FINISHED);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// No status is passed, so the task's own current status decides whether progress stays
			// visible.
			mConsentPopupWindowRef.get().updateProgressBar();
		}

		@Override
		protected void placeProgressBar() {
			if (mConsentPopupWindowRef.get().getHoldActivity() != null) {
				mConsentPopupWindowRef.get().getHoldActivity().showProgress();
			}
		}
	}
}
