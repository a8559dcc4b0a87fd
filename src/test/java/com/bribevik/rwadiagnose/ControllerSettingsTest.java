/*
 * Tests editing controller settings from the diagnostic pages against a SimulatedController: the
 * vendor dialog on page 0, the DIP switch dialog on page 3, and the time pickers and service-timer
 * buttons on page 4. Each test connects through AppDriver, acts on a page view or its dialog, then
 * checks the controller's own state through c.get, the commands it received through count, and the
 * values the page shows after waiting for them. Dialogs are looked up by tag in the diagnostic
 * screen's child fragment manager. The looper is idled after each button, so the work the button
 * queued has run before anything is asserted.
 */
package com.bribevik.rwadiagnose;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.bribevik.rwadiagnose.dialogs.diagnostic.NumberPickerDialog;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommands;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.stubs.SimulatedController;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

import static android.content.DialogInterface.*;
import static com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommands.*;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Setting the controller from the diagnostic pages, read back from its state and the page. */
@RunWith(RobolectricTestRunner.class)
public class ControllerSettingsTest {
    @After
    public void endLinks() {
        AppDriver.endLinks();
    }


    /** 1.3.4 (model D) makes the vendor, DIP 1-8, times and rain sensor editable; 1.1.x nothing. */
    private static SimulatedController controller(int minor, int sub) {
        // Every controller starts with DIPs 1 and 3 on (indices 0 and 2), aeration 30, lifting 20
        // and rain sensor 10. The tests expect these as the pickers' starting values and as the
        // page's "On" rows. controller(3, 4) gives firmware 1.3.4, and controller(1, 0) gives
        // 1.1.0.
        return new SimulatedController(s -> {
            s.firmware(1, minor, sub);
            s.dips[0] = true; s.dips[2] = true;
            s.aerationPeriod = 30; s.liftingTime = 20; s.rainSensor = 10;
            s.serviceTime = 500; s.serviceTimerActive = true;
        }).inRange();
    }

    private static long count(SimulatedController c, BluetoothCommands command) {
        // Counts every occurrence of the command among all commands received so far, repeats
        // included. This is what the "sent once" and "sent nothing" checks rely on.
        return c.commands().stream().filter(command::equals).count();
    }

    private static ResolvedVendorActivationCode code(int vendorId, String name) {
        // Only the vendor id and name differ between the codes the tests add. The byte arrays have
        // fixed sizes 24, 8 and 4 and are never read here.
        return new ResolvedVendorActivationCode(new byte[24], new byte[8], new byte[4], vendorId, name, 1);
    }

    private static AlertDialog vendorDialog(View page) {
        // Taps the vendor row and returns the newest AlertDialog, so no other dialog may be shown
        // between the tap and the lookup.
        AppDriver.row(page, DEVICE_VENDOR_ID).performClick();
        AppDriver.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog dialog(MainActivity activity, String tag) {
        // The pages, and the dialogs they show, live in the diagnostic screen's own fragment manager.
        return (AlertDialog) ((DialogFragment) AppDriver.screen(activity).getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void vendorDialogListsUnexpiredVendorsAndSendsOnlyAChange() throws Exception {
        SimulatedController c = controller(3, 4);
        MainActivity activity = AppDriver.connectedTo(c);
        Date now = activity.getAppDataSettings().getCurrentDate();
        // One activation is dated today and one 90 days earlier. The list below shows only the
        // first, which is how the test shows that the older one counts as expired.
        activity.getStoreManager().addActivation(now, code(1, "LIKU"));
        activity.getStoreManager().addActivation(new Date(now.getTime() - 90L * 24 * 3600 * 1000), code(2, "Firomatic"));
        View info = AppDriver.diagnosticPage(activity, 0);

        AlertDialog dialog = vendorDialog(info);
        // "Default" comes first, followed only by the unexpired vendor.
        assertEquals(List.of("Default", "LIKU"), Arrays.stream(shadowOf(dialog).getItems()).map(String::valueOf).toList());
        // The controller's current vendor, Default, is preselected at position 0, so pressing OK
        // right away picks the same vendor.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        click(dialog, BUTTON_POSITIVE); // the current vendor

        dialog = vendorDialog(info);
        // Item 1 is the vendor of the unexpired activation, with id 1.
        shadowOf(dialog).clickOnItem(1);
        click(dialog, BUTTON_POSITIVE);
        AppDriver.waitUntil(() -> "LIKU".equals(AppDriver.shown(info, DEVICE_VENDOR_ID)));
        // Although OK was pressed twice, the controller holds vendor 1 and received exactly one
        // SET_VENDOR_ID.
        assertEquals(1, (int) c.get(s -> s.vendorId));
        assertEquals(1, count(c, SET_VENDOR_ID)); // the first OK, queued before, sent nothing
    }

    @Test
    public void specialFunctionsDialogSendsEachSwitchAndThePageShowsTheNewStates() throws Exception {
        SimulatedController c = controller(3, 4);
        MainActivity activity = AppDriver.connectedTo(c);
        View page = AppDriver.diagnosticPage(activity, 3);
        // The dialog should be opened only after the page shows the controller's DIP 1 state, so
        // the switches start from the values read back.
        AppDriver.waitUntil(() -> "On".equals(AppDriver.shown(page, DIP1)));
        View edit = page.findViewById(R.id.diagnosticdata_specialfunctionsview_edit_button);
        // Firmware 1.3.4 has editable switches, so the edit button is visible.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        AppDriver.idle();

        AlertDialog dialog = dialog(activity, "SpecialFunctionsEditDialog");
        ListView list = dialog.getListView();
        assertEquals(8, list.getAdapter().getCount());
        Switch[] switches = new Switch[8];
        for (int i = 0; i < 8; i++) {
            // Passing a null convertView builds a fresh row view, and its switch is the one
            // clicked below.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("DIP " + (i + 1), ((TextView) row.findViewById(R.id.parameterNameTextView)).getText().toString());
            switches[i] = row.findViewById(R.id.parameterValueSwitch);
            // Only DIP 1 and DIP 3 (i 0 and 2) start checked, matching the controller's initial
            // dips.
            assertEquals("DIP " + (i + 1), i == 0 || i == 2, switches[i].isChecked());
        }
        switches[0].performClick(); // DIP 1 off
        switches[1].performClick(); // DIP 2 on
        // In this dialog the neutral button is the OK, as the next comment says.
        click(dialog, BUTTON_NEUTRAL);

        // OK sends every switch, one command each with its state.
        AppDriver.waitUntil(() -> count(c, ACTIVATE_SPECIAL_FUNCTION) + count(c, DEACTIVATE_SPECIAL_FUNCTION) == 8);
        // After the two clicks, DIPs 2 and 3 are on, which gives 2 activations and 6 deactivations
        // out of 8 commands.
        assertEquals(2, count(c, ACTIVATE_SPECIAL_FUNCTION));
        // The clone is taken inside c.get, so the array compared is a snapshot and not the
        // controller's live array.
        assertArrayEquals(new boolean[]{false, true, true, false, false, false, false, false}, c.get(s -> s.dips.clone()));
        AppDriver.waitUntil(() -> "Off".equals(AppDriver.shown(page, DIP1)) && "On".equals(AppDriver.shown(page, DIP2)));
        assertEquals("On", AppDriver.shown(page, DIP3));
    }

    @Test
    public void specialFunctionsEditButtonIsHiddenWhenNoSwitchIsEditable() throws Exception {
        // With firmware 1.1.0 no switch is editable, so the page hides the edit button.
        View page = AppDriver.diagnosticPage(AppDriver.connectedTo(controller(1, 0)), 3);
        assertEquals(View.GONE, page.findViewById(R.id.diagnosticdata_specialfunctionsview_edit_button).getVisibility());
    }

    /** Taps the times row of the value; checks the picker's range and value. */
    private static AlertDialog picker(MainActivity activity, View page, DiagnosticValue value, int min, int max, int shown) {
        ListView list = page.findViewById(R.id.diagnosticdata_timeview_listview);
        // The scan stops only at a matching row, so the value must be one of the list's rows.
        int i = 0;
        while (((DiagnosticParameterImpl<?>) list.getAdapter().getItem(i)).getDiagnosticValue() != value) i++;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
        AppDriver.idle();
        // Picker dialogs on the times page are shown under this tag.
        AlertDialog dialog = dialog(activity, "NumberPickerTest");
        NumberPicker p = dialog.findViewById(R.id.numberPicker);
        // The minimum, maximum and value are compared as one list, with the value's name as the
        // message, so a failure shows which row was wrong.
        assertEquals(value.name(), List.of(min, max, shown), List.of(p.getMinValue(), p.getMaxValue(), p.getValue()));
        return dialog;
    }

    private static void pick(AlertDialog dialog, int value, int button) {
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(value);
        click(dialog, button);
    }

    @Test
    public void aPickerRebuiltFromSavedStateKeepsItsRangeValueAndUnit() {
        // A bare FragmentActivity without the app: after recreate, the dialog can only get its
        // range, value and unit back from its own saved state.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        NumberPickerDialog.newInstance(NumberPickerDialog.UnitMode.MINUTES, 2, 250, 30).show(host.get().getSupportFragmentManager(), "picker");
        AppDriver.idle();
        // Recreating destroys and rebuilds the activity, and its fragment manager restores the
        // dialog under the tag "picker".
        host.recreate();
        AppDriver.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("picker")).getDialog();
        NumberPicker p = dialog.findViewById(R.id.numberPicker);
        assertEquals(List.of(2, 250, 30), List.of(p.getMinValue(), p.getMaxValue(), p.getValue()));
        assertEquals(host.get().getString(R.string.pick_time_duration_minutes), shadowOf(dialog).getMessage());
    }

    @Test
    public void timesPickersSendTheirValueOnOkAndServiceTimerButtonsActOnTheController() throws Exception {
        SimulatedController c = controller(3, 4);
        MainActivity activity = AppDriver.connectedTo(c);
        View page = AppDriver.diagnosticPage(activity, 4);
        // Waits for the controller's aeration value before opening any picker, so the pickers
        // start from 30, 20 and 10.
        AppDriver.waitUntil(() -> "30".equals(AppDriver.shown(page, AERATION_PERIOD)));

        // Cancelling with 99 picked has to leave lifting time at 20, which the next pick of
        // lifting time checks.
        pick(picker(activity, page, TIME_LIFTING, 2, 250, 20), 99, BUTTON_NEGATIVE);
        pick(picker(activity, page, AERATION_PERIOD, 2, 250, 30), 45, BUTTON_POSITIVE);
        AppDriver.waitUntil(() -> "45".equals(AppDriver.shown(page, AERATION_PERIOD)));
        assertEquals(45, (int) c.get(s -> s.aerationPeriod));
        assertEquals(0, count(c, SET_OPENING_TIME)); // the cancel, queued before, sent nothing

        pick(picker(activity, page, TIME_LIFTING, 2, 250, 20), 40, BUTTON_POSITIVE);
        // The rain sensor picker's range starts at 0, not 2 as the times do, and 0 is the value
        // chosen.
        pick(picker(activity, page, RAIN_SENSOR_CONFIGURATION, 0, 250, 10), 0, BUTTON_POSITIVE);
        // Reset then toggle: service time goes from 500 to 0 and the timer from active to off.
        page.findViewById(R.id.diagnosticdata_timesview_timerreset_button).performClick();
        page.findViewById(R.id.diagnosticdata_timesview_timertoggle_button).performClick();
        // The test waits for all three rows, so every queued command has reached the controller
        // before its state is read.
        AppDriver.waitUntil(() -> "0".equals(AppDriver.shown(page, TIMES_SERVICETIMER))
                && "Off".equals(AppDriver.shown(page, SERVICETIMER_ACTIVE)) && "0".equals(AppDriver.shown(page, RAIN_SENSOR_CONFIGURATION)));
        assertEquals("40", AppDriver.shown(page, TIME_LIFTING));
        // The 0L has to match the boxed type of serviceTime in the list, because List.equals
        // compares boxed values and a Long never equals an Integer.
        assertEquals(List.of(40, 0, 0L, false), c.get(s -> List.of(s.liftingTime, s.rainSensor, s.serviceTime, s.serviceTimerActive)));
        // The toggle of an active timer sent exactly one SET_SERVICE_TIMER_OFF.
        assertEquals(1, count(c, SET_SERVICE_TIMER_OFF));
    }
}
