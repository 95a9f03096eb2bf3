/*
 * Checks the consent popup end to end against the ConsentServer. The tests cover which item rows
 * appear, closing when every item is agreed, and posting checked items with the flags saved. They
 * also cover leaving a failed update unsaved, the learn-more link, parent approval through request
 * code 70, and the two error toasts.
 */
package com.prisalor.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebViewFragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app_d55695.layout.R;
import com.prisalor.StandInServerTest;
import com.prisalor.app.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ConsentPopupWindowTest extends StandInServerTest {
    private MainActivity mActivity;
    private PopupWindow mPopup;

    private void launchPopup() throws InterruptedException {
        mActivity = launch(null);
        // The popup is taken from the application shadow as the latest popup window shown.
        mPopup = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        // Loading either shows the content scroll view or closes the popup, and either outcome
        // ends the wait.
        waitFor(() -> find(R.id.svContent).getVisibility() == View.VISIBLE || !mPopup.isShowing());
    }

    private View find(int id) {
        return mPopup.getContentView().findViewById(id);
    }

    private SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE, and the name must match AppSettings.PREFERENCES.
        return context.getSharedPreferences("app_settings", 0);
    }

    @Test
    public void showsARowForEachItemNotYetAgreed() throws InterruptedException {
        // Item 2 backs the email row, item 3 the data row and item 4 the age row, as the later
        // tests also show, so agreeing item 2 should hide only the email row.
        server.items.get(2).agreed = true;
        launchPopup();

        assertTrue(mPopup.isShowing());
        assertEquals("We care about your privacy", ((TextView) find(R.id.tvHeading)).getText().toString());
        assertEquals(View.GONE, find(R.id.vgEmail).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.vgData).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.vgAge).getVisibility());
    }

    @Test
    public void closesUnseenWhenEveryItemIsAgreed() throws InterruptedException {
        // With nothing left to ask, the popup closes and its content is never made visible.
        server.items.values().forEach(item -> item.agreed = true);
        launchPopup();

        assertFalse(mPopup.isShowing());
        assertEquals(View.GONE, find(R.id.svContent).getVisibility());
    }

    @Test
    public void continuePostsTheCheckedItemsAndSaves() throws InterruptedException {
        launchPopup();
        find(R.id.cbEmail).performClick();
        find(R.id.cbData).performClick();
        find(R.id.cbAge).performClick();
        // All three rows are checked, including age, so Continue posts without the parent step.
        find(R.id.btContinue).performClick();
        waitFor(() -> !mPopup.isShowing());

        // The server now records all three items as agreed.
        assertTrue(server.items.get(2).agreed && server.items.get(3).agreed && server.items.get(4).agreed);
        assertTrue(preferences().getBoolean("consent_shown", false));
        assertTrue(preferences().getBoolean("data_usage_enabled", false));
    }

    @Test
    public void continueWithNothingCheckedSavesDataUsageWithoutARequest() throws InterruptedException {
        // With item 4 already agreed the age row is absent, so Continue with nothing checked needs
        // no parent step and closes without any wait.
        server.items.get(4).agreed = true;
        launchPopup();
        find(R.id.btContinue).performClick();

        assertFalse(mPopup.isShowing());
        // data_usage_enabled reads false even though the default given is true, so it was written,
        // while consent_shown was never written.
        assertFalse(preferences().getBoolean("data_usage_enabled", true));
        assertFalse(preferences().contains("consent_shown"));

        // With item 3 removed as well, only the email row is left, and Continue with it unchecked
        // still closes at once.
        server.items.remove(3);
        launchPopup();
        find(R.id.btContinue).performClick();
        assertFalse(mPopup.isShowing());
    }

    @Test
    public void aFailedUpdateIsNotSaved() throws InterruptedException {
        launchPopup();
        find(R.id.cbAge).performClick();
        // The server is stopped after the popup has loaded, so only the update request fails.
        server.stop();
        find(R.id.btContinue).performClick();
        // A failed update shows the no-data toast, keeps the popup open and writes no
        // consent_shown.
        waitFor(() -> context.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(mPopup.isShowing());
        assertFalse(preferences().contains("consent_shown"));
    }

    @Test
    public void learnMoreOpensTheItemsPageInTheWebView() throws InterruptedException {
        launchPopup();
        Spanned text = (Spanned) ((TextView) find(R.id.tvEmail)).getText();
        // Clicks the first link span in the email row's text, as a tap would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(find(R.id.tvEmail));

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // The started intent is replayed into a new MainActivity, whose WebView fragment must load
        // item 2's URL.
        MainActivity webActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebViewFragment fragment = (WebViewFragment) webActivity.getFragmentManager().findFragmentById(R.id.flContent);
        assertEquals(server.items.get(2).url, shadowOf(fragment.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void uncheckedAgeAsksForAParentAndContinuesOnceApproved() throws InterruptedException {
        launchPopup();
        find(R.id.cbEmail).performClick();
        // Age is left unchecked, so Continue asks for a parent with code 70 and leaves the popup
        // open.
        find(R.id.btContinue).performClick();

        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(70, request.requestCode);
        assertEquals("ConsentTakeEmailViewController", request.intent.getStringExtra("TAB_FRAGMENT"));
        assertTrue(mPopup.isShowing());

        // Returning RESULT_OK under code 70 reaches MainActivity.onActivityResult, which approves
        // the popup. The update then posts email only, leaving item 4 unagreed.
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> !mPopup.isShowing());
        assertTrue(server.items.get(2).agreed);
        assertFalse(server.items.get(4).agreed);
        assertTrue(preferences().getBoolean("consent_shown", false));
    }

    @Test
    public void showsAToastWhenNoDataComes() throws InterruptedException {
        // With the server stopped but the network up, the load fails with the no-data toast.
        server.stop();
        launch(null);
        waitFor(() -> context.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the same failure gives the network-error toast instead.
        disconnect();
        launch(null);
        waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
