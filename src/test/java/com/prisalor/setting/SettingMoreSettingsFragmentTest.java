/*
 * Checks that the more-settings toggles mirror the consents held by the test server, with
 * MainActivity launched via launch(null). Server item 2 backs the newsletter toggle and item 3 the
 * usage-data toggle. A tap should send the opposite of the shown value, and the circle should then
 * move to match the server. When loading fails, a network_error toast appears and taps change
 * nothing.
 */
package com.prisalor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app_d55695.layout.R;
import com.prisalor.StandInServerTest;
import com.prisalor.app.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingMoreSettingsFragmentTest extends StandInServerTest {
    private MainActivity mActivity;

    private boolean isOn(int circleId) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mActivity.findViewById(circleId).getLayoutParams();
        // Gravity.END includes the relative-direction bit, so masking and comparing against END
        // rejects a plain LEFT or RIGHT gravity. A value such as END|CENTER_VERTICAL still counts
        // as on.
        return (layoutParams.gravity & Gravity.END) == Gravity.END;
    }

    @Test
    public void togglesShowTheServersState() throws InterruptedException {
        server.items.get(2).agreed = true;
        mActivity = launch(null);
        waitFor(() -> isOn(R.id.newsletter_turn_circle_view));

        assertFalse(isOn(R.id.usagedata_turn_circle_view));
        assertTrue(((TextView) mActivity.findViewById(R.id.tvEmailMarketing)).isAllCaps());
        assertEquals(0x80, ((ColorDrawable) mActivity.findViewById(R.id.vgAnalyticsContent).getBackground()).getAlpha());
    }

    @Test
    public void aTapSendsTheInvertedFlag() throws InterruptedException {
        server.items.get(2).agreed = true;
        mActivity = launch(null);
        waitFor(() -> isOn(R.id.newsletter_turn_circle_view));

        mActivity.findViewById(R.id.usagedata_turn_function_button).performClick();
        waitFor(() -> isOn(R.id.usagedata_turn_circle_view));
        assertTrue(server.items.get(3).agreed);

        mActivity.findViewById(R.id.newsletter_turn_function_button).performClick();
        waitFor(() -> !isOn(R.id.newsletter_turn_circle_view));
        assertFalse(server.items.get(2).agreed);
    }

    @Test
    public void noDataLeavesTheTogglesOffAndTapsDoNothing() throws Exception {
        server.stop();
        disconnect();
        mActivity = launch(null);
        waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));

        startServer();
        // The count is taken after the server is back up, so an unchanged count shows the tap
        // raised no toast even though a request could now succeed.
        int toasts = ShadowToast.shownToastCount();
        mActivity.findViewById(R.id.usagedata_turn_function_button).performClick();
        settle();
        assertFalse(isOn(R.id.usagedata_turn_circle_view));
        assertFalse(server.items.get(3).agreed);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
