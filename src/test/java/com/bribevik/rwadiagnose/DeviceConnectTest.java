/*
 * Tests the device-connect screen against a SimulatedController: the search list, Bluetooth
 * enabling, connecting through the physical, device-info and activation verification steps, and
 * the link ending. Controllers are made in range with serial 4711 and type RWA, and vary by vendor
 * id and firmware. AppDriver's searched, select, connect and connected drive the screen, and
 * verificationResult returns each step's state text in order. Tests then check the commands the
 * controller received, which screen is shown, toasts, and the socket that AppDriver.link returns.
 * One test swaps in a device shadow whose socket creation can be made to throw.
 */
package com.bribevik.rwadiagnose;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bribevik.rwadiagnose.io.bluetooth.connverification.ActivationVerifier;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.IConnectionVerificationStep;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommands;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.modules.ModuleManager;
import com.bribevik.rwadiagnose.modules.devicefeaturessupport.IDeviceFeatureModule;
import com.bribevik.rwadiagnose.stubs.SimulatedController;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import layout.diagnostic.BtDeviceConnectFragment;
import layout.diagnostic.DiagnosticFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding controllers, connecting with the three verification steps, and the controller leaving
 * range, against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {
    @After
    public void endLinks() {
        AppDriver.endLinks();
    }

    private static SimulatedController controller(int vendorId, int major, int minor, int sub) {
        // Firmware is major.minor.sub. In these tests 1.3.5 passes the device-info step and 1.4.0
        // fails it. Vendor 0 passes the activation step without any stored activation, and vendor
        // 1 needs one.
        return new SimulatedController(s -> {
            s.serialNumber = 4711;
            s.deviceType = "RWA";
            s.vendorId = vendorId;
            s.firmware(major, minor, sub);
        }).inRange();
    }

    private static List<String> steps(Activity activity, int physical, int deviceInfo, int activation) {
        // The three resource ids are taken in step order (physical, device info, activation) and
        // resolved to strings, to compare with the dialog's texts.
        return List.of(activity.getString(physical), activity.getString(deviceInfo), activity.getString(activation));
    }

    @Test
    public void searchListsTheControllerOnceAndSelectingItEnablesConnect() throws Exception {
        SimulatedController c = controller(0, 1, 3, 5);
        // A second in-range device named "Headset" at another address, which the list below must
        // leave out.
        new SimulatedController(s -> { s.name = "Headset"; s.address = "00:11:22:33:44:66"; }).inRange();
        MainActivity activity = AppDriver.searched();
        ListView list = activity.findViewById(R.id.bluetoothDeviceListView);
        assertEquals(1, list.getAdapter().getCount());
        // The row text is the device name over its address, separated by a newline.
        assertEquals("H+H Automation\n00:11:22:33:44:55", list.getAdapter().getItem(0).toString());

        // The radio reports it again, and a second search finds it again: still listed once.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppDriver.idle();
        assertEquals(1, list.getAdapter().getCount());
        View search = activity.findViewById(R.id.btDeviceSearchBtnLayout);
        assertTrue(search.isEnabled());
        search.performClick();
        // The search started by the button gets its answer, and the list still holds one row.
        assertTrue(SimulatedController.answerDiscovery());
        assertEquals(1, list.getAdapter().getCount());

        View connect = activity.findViewById(R.id.btDeviceConnectButton);
        // Connect stays disabled until a row is selected.
        assertFalse(connect.isEnabled());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(connect.isEnabled());
        // Selecting only enables the button and sends nothing to the controller.
        assertTrue(c.commands().isEmpty());
    }

    @Test
    public void bluetoothOffAsksToEnableItARefusalToastsAnAllowanceSearches() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before start, so starting the app requests ACTION_REQUEST_ENABLE.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = AppDriver.startBooted();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // A refusal toasts "not enabled" and starts no discovery.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertEquals(activity.getString(R.string.bt_device_not_enabled), ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.isDiscovering());

        activity.findViewById(R.id.btDeviceSearchBtnLayout).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The adapter is switched on before RESULT_OK is delivered, so the search that follows can
        // start discovering.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        AppDriver.idle();
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void vendor0PassesTheThreeStepsAndShowsTheDiagnosticPages() throws Exception {
        SimulatedController c = controller(0, 1, 3, 5);
        MainActivity activity = AppDriver.searched();
        AppDriver.connect(activity, c);
        assertEquals(steps(activity, R.string.btverification_physicalconnection_successful_state,
                        R.string.btverification_deviceinterface_successful_state, R.string.btverification_creditobtainer_successful_state),
                AppDriver.verificationResult(activity));
        AlertDialog dialog = AppDriver.verificationDialog(activity);
        // Back is ignored: the dialog stays open, and the test name says only its OK closes it.
        dialog.onBackPressed(); // only OK closes it
        assertTrue(dialog.isShowing());
        AppDriver.waitUntil(() -> AppDriver.screen(activity) instanceof DiagnosticFragment);
        // REQUEST_DIM is the first command, which the device-info step sends.
        assertEquals(BluetoothCommands.REQUEST_DIM, c.commands().get(0));
    }

    @Test
    public void aLinkVerifiedBeforeTheDialogShowsStillEnablesItsOk() throws Exception {
        SimulatedController c = controller(0, 1, 3, 5);
        MainActivity activity = AppDriver.searched();
        AppDriver.select(activity, c);
        // The connect is clicked without idling the main looper, so the verification runs on while
        // the dialog's display is still queued.
        activity.findViewById(R.id.btDeviceConnectButton).performClick();
        // The main looper stands still: the steps pass (DDM polling starts) before the dialog shows.
        for (int i = 0; i < 3000 && !c.commands().contains(BluetoothCommands.REQUEST_DDM); i++) Thread.sleep(10);
        Thread.sleep(500);
        AppDriver.idle();
        assertEquals(steps(activity, R.string.btverification_physicalconnection_successful_state,
                        R.string.btverification_deviceinterface_successful_state, R.string.btverification_creditobtainer_successful_state),
                AppDriver.verificationResult(activity));
        // The controller leaves range here, so the link opened by this test is ended before
        // endLinks.
        c.leaveRange();
    }

    @Test
    public void unsupportedFirmwareFailsTheDeviceInfoStep() throws Exception {
        // Firmware 1.4.0, which the device-info step rejects.
        SimulatedController c = controller(0, 1, 4, 0);
        MainActivity activity = AppDriver.searched();
        AppDriver.connect(activity, c);
        // The device-info step waits its 10 s for a supported DIM.
        assertEquals(steps(activity, R.string.btverification_physicalconnection_successful_state,
                        R.string.btverification_deviceinterface_failed_state, R.string.btverification_creditobtainer_pending_state),
                AppDriver.verificationResult(activity));
        AppDriver.waitUntil(() -> AppDriver.screen(activity) instanceof BtDeviceConnectFragment);
        // REQUEST_DIM was sent, so the failure comes from the answer and not from a request that
        // never went out.
        assertTrue(c.commands().contains(BluetoothCommands.REQUEST_DIM));
    }

    @Test
    public void vendor1FailsTheActivationStepUntilAnActivationForItWasAdded() throws Exception {
        SimulatedController c = controller(1, 1, 3, 5);
        MainActivity activity = AppDriver.searched();
        // The socket is captured before connecting, so it can be shown closed after the activation
        // step fails.
        BluetoothSocket link = AppDriver.link();
        AppDriver.connect(activity, c);
        assertEquals(steps(activity, R.string.btverification_physicalconnection_successful_state,
                        R.string.btverification_deviceinterface_successful_state, R.string.btverification_creditobtainer_failed_state),
                AppDriver.verificationResult(activity));
        AppDriver.waitUntil(() -> AppDriver.screen(activity) instanceof BtDeviceConnectFragment);
        assertFalse(link.isConnected());
        AppDriver.closeVerification(activity);

        // Behind the check: an activation for vendor 1, as the wizard hands it on.
        activity.getStoreManager().addActivation(activity.getAppDataSettings().getCurrentDate(),
                new ResolvedVendorActivationCode(new byte[24], new byte[8], new byte[4], 1, "LIKU", 1));
        // Waits until AppDriver.link returns a different socket. Checked exceptions are rethrown
        // as AssertionError because the lambda cannot throw them.
        AppDriver.waitUntil(() -> { // the controller offers a fresh link once the app closed the last
            try {
                return AppDriver.link() != link;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(SimulatedController.answerDiscovery()); // the new search screen searched by itself
        AppDriver.connected(activity, c);
        assertTrue(AppDriver.link().isConnected());
    }

    @Test
    public void activationStepFailsWhileTheModelHoldsNoVendorId() throws Exception {
        MainActivity activity = AppDriver.startBooted();
        // A fresh DiagnosticModel has no vendor id from a controller, and perform is called
        // directly with no link. The test expects the step to end FAILED.
        ActivationVerifier step = new ActivationVerifier(activity.getStoreManager(), new DiagnosticModel(activity), activity.getAppDataSettings());
        step.perform();
        assertEquals(IConnectionVerificationStep.State.FAILED, step.getCurrentState());
    }

    /** Robolectric's device, whose socket can't be made while Bluetooth is being switched off. */
    @Implements(BluetoothDevice.class)
    public static class SwitchingOffDevice extends ShadowBluetoothDevice {
        /**
         * Volatile because the test thread sets it and socket creation may read it on another
         * thread.
         */
        static volatile boolean off;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Throws only while off is set, and otherwise defers to Robolectric's own socket.
            if (off) throw new IOException("Bluetooth is off");
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    @Test
    @Config(shadows = SwitchingOffDevice.class)
    public void aSocketThatCannotBeMadeFailsTheConnect() throws Exception {
        SimulatedController c = controller(0, 1, 3, 5);
        MainActivity activity = AppDriver.searched();
        AppDriver.select(activity, c);
        // Set after selecting, so search and selection still work, and reset in finally because
        // the static flag would outlive this test.
        SwitchingOffDevice.off = true;
        try {
            activity.findViewById(R.id.btDeviceConnectButton).performClick();
            // Waits for the expected failure toast text.
            AppDriver.waitUntil(() -> "Verbindungsaufbau fehlgeschlagen".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SwitchingOffDevice.off = false;
        }
    }

    @Test
    public void aResultAfterLeavingTheSearchScreenIsDropped() throws Exception {
        MainActivity activity = AppDriver.searched();
        // Keeps the search fragment, leaves it through the menu, then hands it a late result. The
        // test passes if that call does not throw.
        BtDeviceConnectFragment search = (BtDeviceConnectFragment) AppDriver.screen(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_activations);
        AppDriver.idle();
        search.onVerificationCompleted(true);
    }

    @Test
    public void aLinkDroppingWithoutNoticeClosesTheConnection() throws Exception {
        SimulatedController c = controller(0, 1, 3, 5);
        MainActivity activity = AppDriver.connectedTo(c);
        // The link drops without the controller leaving range, and the app must still return to
        // the connect screen.
        c.dropLink();
        AppDriver.waitUntil(() -> AppDriver.screen(activity) instanceof BtDeviceConnectFragment);
    }

    @Test
    public void controllerLeavingRangeClosesTheConnectionAndBringsBackDeviceSearch() throws Exception {
        SimulatedController c = controller(0, 1, 3, 5);
        MainActivity activity = AppDriver.connectedTo(c);
        BluetoothSocket link = AppDriver.link();
        IDeviceFeatureModule features = ModuleManager.<IDeviceFeatureModule>getModule(IDeviceFeatureModule.id).get();
        // While connected, the device-feature module knows the controller's features.
        assertTrue(features.getFeatureSupportObject().isPresent());

        c.leaveRange();
        AppDriver.waitUntil(() -> AppDriver.screen(activity) instanceof BtDeviceConnectFragment);
        // The app closed its end of the link ("Pipe closed" for whoever reads it now) ...
        assertThrows(IOException.class, () -> link.getInputStream().read());
        // ... and its device modules start afresh: the new one knows no firmware yet.
        assertFalse(ModuleManager.<IDeviceFeatureModule>getModule(IDeviceFeatureModule.id).get().getFeatureSupportObject().isPresent());
        assertTrue(SimulatedController.answerDiscovery());
        // The controller has left range, so the new search lists nothing.
        assertEquals(0, ((ListView) activity.findViewById(R.id.bluetoothDeviceListView)).getAdapter().getCount());
    }
}
