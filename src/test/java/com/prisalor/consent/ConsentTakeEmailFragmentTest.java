/*
 * Drives the parent e-mail step of the consent flow by launching MainActivity at
 * ConsentTakeEmailViewController, then checks both the screen and what the test server recorded. A
 * submitted address should swap the vgTakeEmail group for vgEmailSent and store the address on the
 * server. The activity should stay open until the server's approval link is fetched, then finish
 * with RESULT_OK. Back returns to the entry group, Resend posts the same address again, and Close
 * finishes with RESULT_CANCELED. A stopped server leaves the entry group showing, along with the
 * no_data toast.
 */
package com.prisalor.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.app_d55695.layout.R;
import com.prisalor.StandInServerTest;
import com.prisalor.app.MainActivity;

import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ConsentTakeEmailFragmentTest extends StandInServerTest {
    private MainActivity mActivity;

    /**
     * Each call launches a fresh activity and replaces mActivity, so views looked up before the
     * call belong to the old screen.
     */
    private void submit(String address) throws InterruptedException {
        mActivity = launch("ConsentTakeEmailViewController");
        ((EditText) mActivity.findViewById(R.id.etEmail)).setText(address);
        mActivity.findViewById(R.id.btSubmit).performClick();
    }

    private boolean shown(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void submitIsEnabledOnlyForAValidAddress() {
        mActivity = launch("ConsentTakeEmailViewController");
        EditText email = mActivity.findViewById(R.id.etEmail);

        assertFalse(mActivity.findViewById(R.id.btSubmit).isEnabled());
        // The button is already checked as disabled on the empty field at launch, and "abc" has no
        // @ or domain, so it must stay disabled too.
        email.setText("abc");
        assertFalse(mActivity.findViewById(R.id.btSubmit).isEnabled());
        email.setText("parent@example.com");
        assertTrue(mActivity.findViewById(R.id.btSubmit).isEnabled());
    }

    @Test
    public void submitPollsUntilTheParentApproves() throws Exception {
        // The plus sign checks that the address reaches the server unchanged rather than being
        // decoded into a space by form encoding.
        submit("parent+kid@example.com");
        waitFor(() -> shown(R.id.vgEmailSent));

        assertEquals("parent+kid@example.com", server.email);
        assertFalse(shown(R.id.vgTakeEmail));
        // The server has not seen an approval yet, so the activity must still be open even after
        // pending work has run.
        settle();
        assertFalse(mActivity.isFinishing());

        // Fetching the approval link is what approves on the server side, and the screen has to
        // pick this up by itself before it finishes.
        new URL(server.approvalLink).openStream().close();
        waitFor(() -> mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void backResendAndClose() throws InterruptedException {
        submit("parent@example.com");
        waitFor(() -> shown(R.id.vgEmailSent));

        mActivity.findViewById(R.id.ibBack).performClick();
        assertTrue(shown(R.id.vgTakeEmail));
        assertFalse(shown(R.id.vgEmailSent));

        // Clearing the recorded address first makes the wait below prove that Resend sent a new
        // request, rather than matching the one left by submit.
        server.email = null;
        mActivity.findViewById(R.id.btResend).performClick();
        waitFor(() -> "parent@example.com".equals(server.email));

        mActivity.findViewById(R.id.btClose).performClick();
        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void submitWithTheServerDownShowsTheNoDataToast() throws InterruptedException {
        server.stop();
        submit("parent@example.com");
        waitFor(() -> context.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(shown(R.id.vgTakeEmail));
        assertFalse(shown(R.id.vgEmailSent));
    }
}
