/*
 * Robolectric tests of the times page (diagnostic page 4) while connected to a
 * SimulatedController. The master/slave dialog writes either the number of participants or the
 * slave id to the controller, and the master/slave overlay and the row's text follow the
 * controller's next state. From firmware 1.3.5 an advanced-mode button opens a confirm dialog,
 * then a dialog with flash and parameter checksums, an error-simulation button and three adapter
 * handlers that must let go of the dialog when it closes. The controller records each command it
 * receives, read through commands(), and its state is read through get(); endLinks() closes the
 * connections after each test.
 */
package com.bribevik.rwadiagnose;

import android.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;
import com.bribevik.rwadiagnose.stubs.SimulatedController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommands.*;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode.WATCHDOG_RUNTIME_ERROR;
import static com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Times page: the master/slave dialog and overlay, the advanced mode from firmware 1.3.5. */
@RunWith(RobolectricTestRunner.class)
public class MasterSlaveAdvancedModeTest {
    @After
    public void endLinks() {
        // Ends the links AppDriver opened so the next test starts without a connected controller.
        AppDriver.endLinks();
    }


    private static NumberPicker picker(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Scans the adapter for the parameter whose value is MASTER_SLAVE_COMPOSED_VALUE, so the row
     * order is not assumed, clicks it by position with no row view, and idles so the dialog is
     * showing when it is fetched.
     */
    private static AlertDialog openMasterSlave(View times) {
        ListView list = times.findViewById(R.id.diagnosticdata_timeview_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DiagnosticParameterImpl<?>) list.getAdapter().getItem(i)).getDiagnosticValue() == MASTER_SLAVE_COMPOSED_VALUE) {
                list.performItemClick(null, i, i);
            }
        }
        AppDriver.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogStartsInTheControllersModeSendsParticipantsOrSlaveIdAndTheOverlayFollows() throws Exception {
        // Firmware 1.3.4 with slave id 3 puts the controller in slave mode from the start.
        SimulatedController c = new SimulatedController(s -> { s.firmware(1, 3, 4); s.slaveId = 3; }).inRange();
        MainActivity activity = AppDriver.connectedTo(c);
        View overlay = activity.getOverlayMasterSlave();
        View times = AppDriver.diagnosticPage(activity, 4);
        // 1.3.4: the last firmware before advanced mode; from 1.3.5 the master/slave row is gone.
        assertEquals(View.GONE, times.findViewById(R.id.diagnosticdata_timesview_advanced_mode_button).getVisibility());
        // The overlay shows while the controller is a slave; the test waits because the state
        // arrives with the first diagnostic answer.
        AppDriver.waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
        // The composed value renders as the mode followed by its number in parentheses.
        assertEquals("Slave(3)", AppDriver.shown(times, MASTER_SLAVE_COMPOSED_VALUE));

        AlertDialog dialog = openMasterSlave(times);
        // The dialog opens preset to the controller's current mode and number.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_button_slave)).isChecked());
        assertEquals(3, picker(dialog, R.id.slave_id_number_picker_id).getValue());
        dialog.findViewById(R.id.radio_button_master).performClick();
        picker(dialog, R.id.participants_number_picker_id).setValue(4);
        // Confirming master with 4 participants leaves the controller at participants 4 and slave
        // id 0, so the overlay hides and the row reads Master(4).
        dialog.getButton(BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> overlay.getVisibility() == View.GONE);
        assertEquals("Master(4)", AppDriver.shown(times, MASTER_SLAVE_COMPOSED_VALUE));
        assertEquals(List.of(4, 0), c.get(s -> List.of(s.participants, s.slaveId)));

        // Reopening shows that the dialog now starts from the new master state.
        dialog = openMasterSlave(times);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_button_master)).isChecked());
        assertEquals(4, picker(dialog, R.id.participants_number_picker_id).getValue());
        dialog.findViewById(R.id.radio_button_slave).performClick();
        picker(dialog, R.id.slave_id_number_picker_id).setValue(2);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Switching back to slave with id 2 shows the overlay again once the controller reports
        // the new id.
        AppDriver.waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(2, (int) c.get(s -> s.slaveId));
        // Only SET_ commands are kept because the log also holds requests; exactly one command per
        // confirm, matching the chosen mode, is expected in order.
        assertEquals(List.of(SET_NUMBER_OF_PARTICIPANTS, SET_SLAVE_ID),
                c.commands().stream().filter(x -> x.name().startsWith("SET_")).toList());
    }

    @Test
    public void advancedModeListsTheChecksumsAndStartsTheErrorSimulation() throws Exception {
        SimulatedController c = new SimulatedController(s -> {
            s.firmware(1, 3, 5);
            // Each "is" checksum differs from its "should" by one, so a swapped field shows up as
            // a wrong number.
            s.flashShould = 4660; s.flashIs = 4661; s.parameterShould = 77; s.parameterIs = 78;
        }).inRange();
        MainActivity activity = AppDriver.connectedTo(c);
        View button = AppDriver.diagnosticPage(activity, 4).findViewById(R.id.diagnosticdata_timesview_advanced_mode_button);
        // Firmware 1.3.5 makes the advanced-mode button visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The button first asks for confirmation; only the positive button leads on to the
        // advanced dialog.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.advancedmode_confirm_dialog_content), shadowOf(confirm).getMessage());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View flash = dialog.findViewById(R.id.advancedmode_flashvalues_listview);
        View parameter = dialog.findViewById(R.id.advancedmode_parametervalues_listview);
        // The lists fill after the controller answers, so the test waits for the first value and
        // reads the other three straight after, expecting them from the same answer.
        AppDriver.waitUntil(() -> "4660".equals(AppDriver.shown(flash, FLASH_HASH_SHOULD)));
        assertEquals("4661", AppDriver.shown(flash, FLASH_HASH_IS));
        assertEquals("77", AppDriver.shown(parameter, PARAMETER_HASH_SHOULD));
        assertEquals("78", AppDriver.shown(parameter, PARAMETER_HASH_IS));

        // The simulation command is sent only when its button is pressed, not when the dialog
        // opens.
        assertFalse(c.commands().contains(START_WATCHDOG_ERROR_SIMULATION));
        dialog.findViewById(R.id.advancedmode_launch_errorsim_button).performClick();
        // The next DDM reports the simulated error on the error codes page.
        ListView errors = AppDriver.diagnosticPage(activity, 2).findViewById(R.id.diagnosticdata_listview);
        // The error page's adapter items are DiagnosticErrorCode values, compared here by
        // identity.
        AppDriver.waitUntil(() -> errors.getAdapter().getCount() > 0 && errors.getAdapter().getItem(0) == WATCHDOG_RUNTIME_ERROR);
        assertTrue(c.commands().contains(START_WATCHDOG_ERROR_SIMULATION));
    }

    @Test
    public void closingTheAdvancedDialogWithBackUnsubscribesItsLists() throws Exception {
        // Firmware 1.3.5 so the advanced-mode button is present.
        MainActivity activity = AppDriver.connectedTo(new SimulatedController(s -> s.firmware(1, 3, 5)).inRange());
        AppDriver.diagnosticPage(activity, 4).findViewById(R.id.diagnosticdata_timesview_advanced_mode_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Closes the advanced dialog with back rather than a button.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppDriver.idle();
        // Reads the screen's private model by reflection; a null activeActivity in each handler
        // means it no longer pushes updates to the closed dialog, and the handler name is the
        // failure message.
        Object model = ReflectionHelpers.getField(AppDriver.screen(activity), "model");
        for (String handler : List.of("errorSimModeAdapterHandler", "flashChecksumAdapterHandler", "parameterChecksumAdapterHandler")) {
            assertNull(handler, ReflectionHelpers.getField(ReflectionHelpers.getField(model, handler), "activeActivity"));
        }
    }
}
