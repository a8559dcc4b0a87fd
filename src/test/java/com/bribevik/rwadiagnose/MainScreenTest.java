/*
 * Robolectric tests that drive a booted MainActivity through its action-bar menu and check the
 * screen each item puts into the main fragment container, plus the app-update badge and its
 * dialog. Before each test, boot() sets the app version the driver serves and starts a booted
 * activity. Each test then calls open(), which clicks a menu item, lets pending work run and
 * returns the view of the fragment that now fills the container. row() builds adapter rows
 * directly so their text and click handlers can be checked without a layout pass.
 */
package com.bribevik.rwadiagnose;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screens reached from the action bar once boot-up forwarded, and the app-update notice.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Replaced before every test by boot(), so no screen state carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void boot() throws Exception {
        // Must come before startBooted so the boot sees it; the about text and the unchanged badge
        // both expect this 19.
        AppDriver.setServedVersion(19);
        activity = AppDriver.startBooted();
    }

    /**
     * The idle step lets the menu click's fragment change finish before the container is read, so
     * the returned view belongs to the screen just opened.
     */
    private View open(int menuItemId) {
        shadowOf(activity).clickMenuItem(menuItemId);
        AppDriver.idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        return screen.getView();
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row on each call; the row is
     * not attached to the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void activationsListShowsStoresAndItsLastRowStartsTheWizard() {
        ListView list = open(R.id.menu_activations).findViewById(android.R.id.list);
        // Before any activation there are two rows: the default activation at 0 and, last, the row
        // that starts the wizard.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.default_activation_name),
                ((TextView) row(list, 0).findViewById(R.id.vendor_textView)).getText().toString());

        // Behind the activation check: a code that resolved, as the wizard hands it on.
        Date now = activity.getAppDataSettings().getCurrentDate();
        // The resolved code goes straight to the store manager, so no decryption runs; the fourth
        // field is the vendor id, the fifth the name and the last the months, here 1.
        activity.getStoreManager().addActivation(now, new ResolvedVendorActivationCode(
                new byte[24], new byte[8], new byte[4], 1, "LIKU", 1));
        // The adapter reflects the store at once: the new vendor takes position 1 and pushes the
        // wizard row to 2.
        assertEquals(3, list.getAdapter().getCount());
        View vendorRow = row(list, 1);
        // The row shows the vendor's string resource rather than the raw name carried in the code.
        assertEquals(activity.getString(R.string.vendor_name_liku),
                ((TextView) vendorRow.findViewById(R.id.vendor_textView)).getText().toString());
        // One month from the same current date gives the 30 and 0 formatted into
        // remaining_duration_string.
        assertEquals(activity.getString(R.string.remaining_duration_string, 30, 0),
                ((TextView) vendorRow.findViewById(R.id.creditAmount_textView)).getText().toString());

        // Clicking the last row opens the activation wizard as a dialog; idle lets it show before
        // the check.
        row(list, 2).performClick();
        AppDriver.idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manualsListOpensThePdfInAViewerOrToastsWithoutOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = open(R.id.menu_manuals).findViewById(R.id.manualsListView);
        // toString of the first adapter item is the manual's title.
        assertEquals("RWA COMPACT", list.getAdapter().getItem(0).toString());

        // With no activity registered for PDFs, the click ends in the no_pdf_viewer toast instead
        // of starting an activity.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(activity.getString(R.string.no_pdf_viewer), ShadowToast.getTextOfLatestToast());

        // The filter matches the intent the screen sends (VIEW, PDF type, content scheme);
        // CATEGORY_DEFAULT is needed because startActivity adds it to implicit intents.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addDataType("application/pdf");
        pdf.addDataScheme("content");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        list.performItemClick(row(list, 0), 0, 0);
        // The started intent carries a content URI under the app's own provider authority, not a
        // file path.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", sent.getType());
        assertEquals("content", sent.getData().getScheme());
        assertEquals("com.bribevik.rwadiagnose.provider", sent.getData().getAuthority());
    }

    @Test
    public void aboutShowsVersionAndTogglesEachSection() {
        View about = open(R.id.menu_about);
        // The statement joins the app name with the version served in boot().
        assertEquals(activity.getString(R.string.app_name) + ", Version: 19",
                ((TextView) about.findViewById(R.id.about_app_version_statement_textview)).getText().toString());
        // Each pair is a toggle button and the section it shows; a second click hides the section
        // as GONE, not INVISIBLE.
        int[][] sections = {
                {R.id.thirdPartyLibToggleButton, R.id.about_dependency_credits_textview},
                {R.id.dataProtectionNoteToggleButton, R.id.dataProtectionView},
                {R.id.impressumToggleButton, R.id.impressumView}};
        for (int[] section : sections) {
            ToggleButton toggle = about.findViewById(section[0]);
            View content = about.findViewById(section[1]);
            toggle.performClick();
            assertEquals(View.VISIBLE, content.getVisibility());
            toggle.performClick();
            assertEquals(View.GONE, content.getVisibility());
        }
    }

    @Test
    public void newerAppVersionShowsBadgeAndDialogSameVersionDoesNot() throws Exception {
        // The server says 19: once its answer had time to arrive, the badge is still hidden.
        long answered = System.currentTimeMillis() + 1500;
        // Waits 1.5 s of wall time so the version check can answer; a hidden badge afterwards then
        // means the equal version produced no badge, not that the answer was still pending.
        AppDriver.waitUntil(() -> System.currentTimeMillis() > answered);
        TextView badgeText = activity.getNotificationsMenuItem().get().getActionView().findViewById(R.id.badge_textView);
        assertEquals(View.GONE, badgeText.getVisibility());

        // The served version is read at boot, so a second activity is started after changing it.
        AppDriver.setServedVersion(20);
        MainActivity updated = AppDriver.startBooted();
        TextView updatedBadge = updated.getNotificationsMenuItem().get().getActionView().findViewById(R.id.badge_textView);
        // The badge appears only after the asynchronous answer, so the test waits for it instead
        // of checking at once.
        AppDriver.waitUntil(() -> updatedBadge.getVisibility() == View.VISIBLE);
        assertEquals("!", updatedBadge.getText().toString());

        // Clicking the badge icon opens a dialog whose message is built from the newer version in
        // the server's answer.
        updated.getNotificationsMenuItem().get().getActionView().findViewById(R.id.badge_icon_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Version 20 is out") && message.contains("https://example.org/app"));
    }
}
