/*
 * Runs a two-step advanced mode flow: show opens a confirmation alert, and its OK button opens a
 * second dialog inflated from the advanced mode layout. That dialog's views are stored in a shared
 * ViewHolder. initDialog fills the three lists with adapters from the DiagnosticModel and makes
 * the button start a watchdog error simulation on the controller. Closing the second dialog with
 * OK or by cancelling runs cleanDialog, which hands the same adapters back to the model's
 * unsubscribeFromAdapter. The views must be looked up before initDialog runs, because it uses them
 * without null checks.
 */
package com.bribevik.rwadiagnose.modules.advancedmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticParameterAdapter;

public class AdvancedModeDialog {

    private final DiagnosticModel dataModel;
    private final BtProtocolController controller;
    private final Activity context;
    /**
     * Holds the views of the most recently opened second dialog. Opening it again overwrites them,
     * so cleanDialog only reaches the latest set.
     */
    private final ViewHolder viewHolder = new ViewHolder();

    private AdvancedModeDialog(final DiagnosticModel diagnosticModel, final BtProtocolController btProtocolController, final Activity context) {
        this.dataModel = diagnosticModel;
        this.controller = btProtocolController;
        this.context = context;
    }

    /**
     * The controller may be null; the error simulation button then does nothing, because
     * initDialog checks for null.
     */
    public static AdvancedModeDialog build(final DiagnosticModel diagnosticModel, final BtProtocolController btProtocolController, final Activity context) {
        return new AdvancedModeDialog(diagnosticModel, btProtocolController, context);
    }

    /**
     * The neutral button has no listener, so it only closes the alert; only the positive button
     * leads on to the second dialog.
     */
    public void show() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog
                .setMessage(R.string.advancedmode_confirm_dialog_content)
                .setTitle(R.string.advancedmode_confirm_dialog_title)
                .setCancelable(true)
                .setNeutralButton(R.string.dialog_button_cancel, null)
                .setPositiveButton(R.string.dialog_button_ok, (dialog, id) -> AdvancedModeDialog.this.showAdvancedModeDialog());
        final AlertDialog alert = alertDialog.create();

        alert.show();
    }

    private void showAdvancedModeDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);

        LayoutInflater inflater = this.context.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_advancedmode, null);

        this.viewHolder.errorSimButton = dialogView.findViewById(R.id.advancedmode_launch_errorsim_button);
        this.viewHolder.errorSimListView = dialogView.findViewById(R.id.advancedmode_errorsim_listview);
        this.viewHolder.flashValuesListView = dialogView.findViewById(R.id.advancedmode_flashvalues_listview);
        this.viewHolder.parameterValuesListView = dialogView.findViewById(R.id.advancedmode_parametervalues_listview);

        alertDialog.setView(dialogView);
        // Unsubscribes the list adapters from the model when the dialog is closed with OK, back or
        // a touch outside.
        alertDialog.setNeutralButton(R.string.dialog_button_ok, (dialog, id) -> {
            AdvancedModeDialog.this.cleanDialog();
        });
        alertDialog.setOnCancelListener(dialog -> AdvancedModeDialog.this.cleanDialog());

        // Must follow the findViewById calls above, because initDialog sets adapters and a
        // listener on those views.
        this.initDialog();

        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Skips any list that was never looked up, or whose adapter is missing or is not a
     * DiagnosticParameterAdapter, so it does nothing for those lists.
     */
    private void cleanDialog() {
        if (this.viewHolder.parameterValuesListView != null)
            if (this.viewHolder.parameterValuesListView.getAdapter() instanceof DiagnosticParameterAdapter)
                this.dataModel.unsubscribeFromAdapter((DiagnosticParameterAdapter) this.viewHolder.parameterValuesListView.getAdapter());

        if (this.viewHolder.flashValuesListView != null)
            if (this.viewHolder.flashValuesListView.getAdapter() instanceof DiagnosticParameterAdapter)
                this.dataModel.unsubscribeFromAdapter((DiagnosticParameterAdapter) this.viewHolder.flashValuesListView.getAdapter());

        if (this.viewHolder.errorSimListView != null)
            if (this.viewHolder.errorSimListView.getAdapter() instanceof DiagnosticParameterAdapter)
                this.dataModel.unsubscribeFromAdapter((DiagnosticParameterAdapter) this.viewHolder.errorSimListView.getAdapter());
    }

    /**
     * Each adapter set here is the one cleanDialog later passes to unsubscribeFromAdapter,
     * provided it is a DiagnosticParameterAdapter.
     */
    private void initDialog() {
        this.viewHolder.errorSimListView.setAdapter(this.dataModel.getErrorSimModeAdapter(this.context));
        this.viewHolder.flashValuesListView.setAdapter(this.dataModel.getFlashChecksumAdapter(this.context));
        this.viewHolder.parameterValuesListView.setAdapter(this.dataModel.getParameterChecksumAdapter(this.context));

        this.viewHolder.errorSimButton.setOnClickListener(v -> {
            if (this.controller != null)
                this.controller.startWatchdogErrorSimulation();
        });
    }

    /**
     * Inner holder whose fields stay null until showAdvancedModeDialog looks the views up.
     */
    private class ViewHolder {
        Button errorSimButton;
        ListView parameterValuesListView;
        ListView flashValuesListView;
        ListView errorSimListView;
    }
}
