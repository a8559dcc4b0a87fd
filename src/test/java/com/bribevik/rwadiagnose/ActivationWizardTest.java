package com.bribevik.rwadiagnose;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevik.rwadiagnose.scanner.CustomViewfinderView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.quavaria.creditcodeconsumer.codeio.CodeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.SecureRandom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activation wizard as a user drives it from the activations list's last row, and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class ActivationWizardTest {
    private MainActivity activity;

    @Before
    public void startWizard() throws Exception {
        activity = AppDriver.startBooted();
        shadowOf(activity).clickMenuItem(R.id.menu_activations);
        AppDriver.idle();
        ListView list = activity.findViewById(android.R.id.list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        AppDriver.idle();
    }

    /** Answers the showing dialog and returns the dialog showing after it. */
    private static AlertDialog answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppDriver.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noShowsTheRequestCodeAsHexInGroupsOfFour() {
        String code = CodeFormatter.formReadGroups(4,
                CodeFormatter.bytesToHex(activity.getStoreManager().getCurrentVendorActivationRequestCode()), "-");
        assertTrue(code, code.matches("[0-9A-Fa-f]{4}(-[0-9A-Fa-f]{4})*(-[0-9A-Fa-f]{1,4})"));
        assertTrue(text(answer(AlertDialog.BUTTON_NEGATIVE), android.R.id.message).contains(code));
    }

    @Test
    public void refusedCodeIsAskedAgainWithWarningAndTextKeptAndCancelEnds() {
        AlertDialog dialog = answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", text(dialog, R.id.activationCodeInsertionWarning));
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        for (String typed : new String[]{"12AB34", CodeFormatter.bytesToHex(random)}) {
            ((EditText) dialog.findViewById(R.id.activationCodeTextField)).setText(typed);
            AlertDialog again = answer(AlertDialog.BUTTON_POSITIVE);
            assertTrue(again != dialog && again.isShowing() && !dialog.isShowing());
            assertEquals(activity.getString(R.string.former_inserted_code_not_accepted),
                    text(again, R.id.activationCodeInsertionWarning));
            assertEquals(typed, text(again, R.id.activationCodeTextField));
            dialog = again;
        }
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the code dialog's scan button and answers the scanner it starts as CaptureManager would. */
    private void scan(AlertDialog dialog, int resultCode, Intent result) {
        dialog.findViewById(R.id.scan_qrcode_button_activation_dialog).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomScannerActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, resultCode, result);
        AppDriver.idle();
    }

    @Test
    public void scanButtonStartsScannerWhoseResultFillsTheFieldOrCancelToasts() {
        AlertDialog dialog = answer(AlertDialog.BUTTON_POSITIVE);
        scan(dialog, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ABCD-0123").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("ABCD-0123", text(dialog, R.id.activationCodeTextField));

        scan(dialog, Activity.RESULT_CANCELED, new Intent());
        assertEquals(activity.getString(R.string.scanning_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals("ABCD-0123", text(dialog, R.id.activationCodeTextField));
    }

    @Test
    public void scannerActivityResumesWithTheCustomViewfinderAndOpensTheCamera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // Robolectric has no camera by default
        ActivityController<CustomScannerActivity> controller = Robolectric.buildActivity(
                CustomScannerActivity.class, new Intent(activity, CustomScannerActivity.class)).setup();
        DecoratedBarcodeView scannerView = controller.get().findViewById(R.id.zxing_barcode_scanner);
        assertTrue(scannerView.getViewFinder() instanceof CustomViewfinderView);
        assertTrue(scannerView.getViewFinder().isShown());
        // The camera opens on the scanner's camera thread; once it has, the preview is sized.
        AppDriver.waitUntil(() -> scannerView.getBarcodeView().getFramingRect() != null);
        controller.pause().stop().destroy();
    }
}
