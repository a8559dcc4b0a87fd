/*
 * Shows a dialog for choosing master mode with a participant count or slave mode with a slave ID,
 * prefilled from the diagnostic model; OK sends the chosen number through the controller. show
 * binds the dialog views into the view holder, initDialog then picks the starting mode and values,
 * and the radio listener is attached after that. setMasterModeView and setSlaveModeView switch
 * which picker group is visible and check the matching radio button.
 */
package com.bribevik.rwadiagnose.modules.masterslave.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.DiagnosticParameterImpl;

public class MasterSlaveEditView {

    /**
     * Both minimums must stay non-negative, since NumberPicker rejects a negative minimum.
     */
    private static final int PARTICIPANTS_NUMBER_MIN = 0;
    private static final int PARTICIPANTS_NUMBER_MAX = 10;
    private static final int SLAVE_ID_MIN = 1;
    private static final int SLAVE_ID_MAX = 10;

    // external injections
    private final DiagnosticModel dataModel;
    private final BtProtocolController controller;
    private final Activity context;

    private boolean isSlaveIdEditable = false;

    private MasterSlaveEditView(DiagnosticModel dataModel, BtProtocolController controller, Activity context) {
        this.dataModel = dataModel;
        this.controller = controller;
        this.context = context;
    }

    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static MasterSlaveEditView build(DiagnosticModel dataModel, BtProtocolController controller, Activity context) {
        return new MasterSlaveEditView(dataModel, controller, context);
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
        View dialogView = this.context.getLayoutInflater().inflate(R.layout.dialog_masterslave, null);

        View helpView = dialogView.findViewById(R.id.master_slave_mode_icon_id);
        helpView.setOnClickListener(new InfoDialog(this.context.getString(R.string.diagnostic_help_master_slave_mode), this.context));

        this.viewHolder.participantsNumberPicker = dialogView.findViewById(R.id.participants_number_picker_id);
        this.viewHolder.participantsViewGroup = dialogView.findViewById(R.id.participants_layout_id);

        this.viewHolder.slaveIdNumberPicker = dialogView.findViewById(R.id.slave_id_number_picker_id);
        this.viewHolder.slaveIdViewGroup = dialogView.findViewById(R.id.slave_id_layout_id);

        this.viewHolder.modeRadioGroup = dialogView.findViewById(R.id.master_slave_radiogroup_id);
        this.viewHolder.slaveRadioButton = dialogView.findViewById(R.id.radio_button_slave);
        this.viewHolder.masterRadioButton = dialogView.findViewById(R.id.radio_button_master);

        dialog.setView(dialogView);
        dialog.setTitle(R.string.dialog_master_slave_title);
        // Cancel has no listener, so it just dismisses the dialog and nothing reaches the
        // controller.
        dialog.setNeutralButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_ok, (dialogInterface, id) -> {
                    completeDialogActions();
                });

        // Attached after initDialog, so the starting mode chosen there does not pass through this
        // listener; a user switch passes null, which keeps the value each picker already holds.
        initDialog();
        this.viewHolder.modeRadioGroup.setOnCheckedChangeListener((group, id) -> {
            if (this.viewHolder.masterRadioButton.isChecked()) {
                setMasterModeView(null);
            } else {
                setSlaveModeView(null);
            }
        });

        dialog.create().show();
    }

    private void completeDialogActions() {
        // Only the checked mode's value is sent; the other picker's value is dropped.
        if (this.viewHolder.masterRadioButton.isChecked()) {
            controller.setNumberOfParticipants(this.viewHolder.participantsNumberPicker.getValue());
        } else {
            controller.setSlaveId(this.viewHolder.slaveIdNumberPicker.getValue());
        }
    }

    private void initDialog() {
        DiagnosticParameterImpl participants = this.dataModel.getParameter(DiagnosticValue.NUMBER_OF_PARTICIPANTS);
        // A missing parameter and text that is not a whole number both give -1.
        participantsNumberInitialValue = participants != null ? parseTextValue((String) participants.getValue()) : -1;

        DiagnosticParameterImpl slaveId = this.dataModel.getParameter(DiagnosticValue.SLAVE_ID);
        slaveIdInitialValue = slaveId != null ? parseTextValue((String) slaveId.getValue()) : -1;

        // Slave mode opens only for an enabled, editable slave ID above 0, such as "4"; -1, 0, or
        // a disabled or read-only parameter opens master mode.
        if ((slaveId != null) && slaveId.isEnabled() && slaveId.isEditable() && slaveIdInitialValue > 0) {
            // The participants picker gets the stored count too, for a switch to master mode.
            this.setMasterModeView(participantsNumberInitialValue);
            this.setSlaveModeView(slaveIdInitialValue);
        } else {
            this.setMasterModeView(participantsNumberInitialValue);
        }

        if ((slaveId != null) && slaveId.isEditable()) {
            this.isSlaveIdEditable = true;
        }
        // Without a usable slave ID parameter the slave option is disabled, so OK can only send a
        // participant count.
        if ((slaveId == null) || !slaveId.isEnabled() || !slaveId.isEditable()) {
            this.viewHolder.slaveRadioButton.setEnabled(false);
        }

    }

    private int parseTextValue(String text) {
        // Integer.parseInt throws NumberFormatException for null as well as bad text, so both give
        // -1; "7" gives 7 and "n/a" gives -1.
        int numberValue = -1;
        try {
            numberValue = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            // ignore
        }
        return numberValue;
    }

    /**
     * Null keeps the picker's current value, which is how a radio switch keeps what was prefilled
     * or chosen.
     */
    private void setMasterModeView(Integer value) {
        this.viewHolder.slaveIdViewGroup.setVisibility(View.GONE);

        this.viewHolder.participantsViewGroup.setVisibility(View.VISIBLE);
        this.viewHolder.participantsNumberPicker.setMinValue(PARTICIPANTS_NUMBER_MIN);
        this.viewHolder.participantsNumberPicker.setMaxValue(PARTICIPANTS_NUMBER_MAX);

        if (value != null) {
            this.viewHolder.participantsNumberPicker.setValue(this.forceValueRange(value, PARTICIPANTS_NUMBER_MIN, PARTICIPANTS_NUMBER_MAX));
        }
        this.viewHolder.masterRadioButton.setChecked(true);
    }

    private void setSlaveModeView(Integer value) {
        this.viewHolder.slaveIdNumberPicker.setMaxValue(SLAVE_ID_MAX);
        this.viewHolder.slaveIdNumberPicker.setMinValue(SLAVE_ID_MIN);

        if (value != null) {
            this.viewHolder.slaveIdNumberPicker.setValue(this.forceValueRange(value, SLAVE_ID_MIN, SLAVE_ID_MAX));
        }

        this.viewHolder.slaveIdViewGroup.setVisibility(View.VISIBLE);
        this.viewHolder.participantsViewGroup.setVisibility(View.GONE);
        this.viewHolder.slaveRadioButton.setChecked(true);
    }

    /**
     * Clamps into min..max: with 0 and 10, -1 becomes 0, 12 becomes 10 and 5 stays 5.
     */
    private int forceValueRange(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Filled in show; the mode methods and completeDialogActions rely on show having bound these
     * views first.
     */
    private class ViewHolder {
        NumberPicker participantsNumberPicker;
        NumberPicker slaveIdNumberPicker;

        View participantsViewGroup;
        View slaveIdViewGroup;

        RadioGroup modeRadioGroup;
        RadioButton slaveRadioButton;
        RadioButton masterRadioButton;
    }

    /**
     * Created by the field initializer before the constructor body runs, so it is set although
     * declared after the methods.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    private Integer participantsNumberInitialValue;
    private Integer slaveIdInitialValue;

    /**
     * Help icon listener that shows its text in a message box closed only through its OK button.
     */
    static class InfoDialog implements View.OnClickListener {

        private final String infoText;
        private final Context context;

        public InfoDialog(String infoText, Context context) {
            this.infoText = infoText;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Null or empty text, or no context, makes the click do nothing.
            if ((infoText == null) || infoText.isEmpty() || context == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(infoText)
                    .setCancelable(false)
                    .setPositiveButton("OK", null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }
}
