/*
 * Drives app start-up through AppDriver in two cases. With a GPS fix at the current time, the data
 * loads, the continue button appears, the app moves on to the device-connect screen and the
 * app-data settings are valid. Without a date source, the status shows the date failure with its
 * hint and no continue button.
 */
package com.bribevik.rwadiagnose;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import layout.diagnostic.BtDeviceConnectFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BootupTest {

    @Test
    public void gpsDateLoadsDataCountsDownAndForwardsToMainScreen() throws Exception {
        MainActivity activity = AppDriver.start(true);
        // The fix carries the current time, and it is given only in this test, the one that
        // expects the date to load.
        AppDriver.giveGpsFix(System.currentTimeMillis());
        TextView status = activity.findViewById(R.id.status_text_view);
        View continueButton = activity.findViewById(R.id.continue_button);

        // The button is waited for first, so the success text is only asserted once loading has
        // finished.
        AppDriver.waitUntil(() -> continueButton.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.loading_data_success), status.getText().toString());
        // Nothing clicks continue here, so the switch to the device-connect fragment has to happen
        // by itself.
        AppDriver.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                instanceof BtDeviceConnectFragment);
        assertTrue(activity.getAppDataSettings().isValid());
    }

    @Test
    public void noDateSourceShowsFailureWithHintAndNoContinue() throws Exception {
        MainActivity activity = AppDriver.start(false);
        TextView status = activity.findViewById(R.id.status_text_view);

        // With no button to wait for, the failure shows only in the status text, so that text is
        // polled until it appears.
        AppDriver.waitUntil(() -> activity.getString(R.string.loading_date_failed).equals(status.getText().toString()));
        assertEquals(activity.getString(R.string.loading_date_failed_hint),
                ((TextView) activity.findViewById(R.id.hint_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.continue_button).getVisibility());
    }
}
