/*
 * Tests the diagnostic pages after connecting. Page 0 shows the serial, type, vendor name and
 * firmware. Page 1 follows the controller's inner temperature through DDM polling. Switching to
 * another screen leaves only that screen in the activity's fragment manager. Firmware 1.2.6 gives
 * six pages, with the event-log page as page 5, and 1.2.5 gives five.
 */
package com.bribevik.rwadiagnose;

import android.view.View;

import com.bribevik.rwadiagnose.stubs.SimulatedController;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.DEVICE_FIRMWARE_VERSION;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.DEVICE_SERIAL_NUMBER;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.DEVICE_TYPE;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.DEVICE_VENDOR_ID;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.INNER_TEMP;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diagnostic pages after connecting: device info, live values from DDM polling, and
 * the event-log page from firmware 1.2.6 on.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticPagesTest {
    @After
    public void endLinks() {
        AppDriver.endLinks();
    }

    @Test
    public void deviceInfoShowsTheControllerAndValuesFollowItsState() throws Exception {
        SimulatedController c = new SimulatedController(s -> {
            s.serialNumber = 4711;
            s.deviceType = "RWA";
            s.vendorId = 1;
            s.firmware(1, 2, 6);
            s.innerTemp = 21.5f;
        }).inRange();
        MainActivity activity = AppDriver.searched();
        // The vendor 1 activation is added before connecting so the activation step passes. Its
        // name is also what page 0 shows for the vendor.
        activity.getStoreManager().addActivation(activity.getAppDataSettings().getCurrentDate(),
                new ResolvedVendorActivationCode(new byte[24], new byte[8], new byte[4], 1, "LIKU", 1));
        AppDriver.connected(activity, c);
        assertEquals(6, AppDriver.diagnosticPager(activity).getAdapter().getCount());

        View info = AppDriver.diagnosticPage(activity, 0);
        assertEquals("4711", AppDriver.shown(info, DEVICE_SERIAL_NUMBER));
        assertEquals("RWA", AppDriver.shown(info, DEVICE_TYPE));
        // The vendor is shown by its name string, not by its id 1.
        assertEquals(activity.getString(R.string.vendor_name_liku), AppDriver.shown(info, DEVICE_VENDOR_ID));
        assertEquals("1.2.6", AppDriver.shown(info, DEVICE_FIRMWARE_VERSION));

        View resistors = AppDriver.diagnosticPage(activity, 1);
        // The first DDM answer has to show 21.5 before the controller's value is changed.
        AppDriver.waitUntil(() -> "21.5".equals(AppDriver.shown(resistors, INNER_TEMP)));
        c.update(s -> s.innerTemp = 30f);
        // DDM polling runs every 1.9 s: the next one shows it.
        AppDriver.waitUntil(() -> "30".equals(AppDriver.shown(resistors, INNER_TEMP)));
    }

    @Test
    public void anotherScreenReplacesThePagesWithTheirHost() throws Exception {
        MainActivity activity = AppDriver.connectedTo(new SimulatedController(s -> s.firmware(1, 2, 6)).inRange());
        // Page 5 is opened first, so the event-log page is among the diagnostic screen's child
        // fragments when the screen is replaced.
        AppDriver.diagnosticPage(activity, 5);
        shadowOf(activity).clickMenuItem(R.id.menu_activations);
        AppDriver.idle();
        // After the switch, the activity's fragment manager holds only the new screen. The
        // diagnostic screen and the pages nested in it are gone.
        assertEquals(List.of(AppDriver.screen(activity)), activity.getSupportFragmentManager().getFragments());
    }

    @Test
    public void firmwareBefore126HasNoEventLogPage() throws Exception {
        SimulatedController c = new SimulatedController(s -> s.firmware(1, 2, 5)).inRange();
        MainActivity activity = AppDriver.connectedTo(c);
        assertEquals(5, AppDriver.diagnosticPager(activity).getAdapter().getCount());
        assertEquals("1.2.5", AppDriver.shown(AppDriver.diagnosticPage(activity, 0), DEVICE_FIRMWARE_VERSION));
    }
}
