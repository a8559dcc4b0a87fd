/*
 * Shows a yes/no question asking whether the user already has a credit code, records the answer in
 * a flag and then notifies the registered listener, which is passed this fragment and reads the
 * answer back through isCreditCodeAvailable().
 */
package com.bribevik.rwadiagnose.dialogs.credits;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.dialogs.OnDialogCompleteListener;

public class AskExistingCreditCodeDialogFragment extends DialogFragment {

    private OnDialogCompleteListener completeListener;
    /**
     * Starts false, so a dialog closed without pressing either button reports no code; in that
     * case the listener is not called at all.
     */
    private boolean isCreditCodeAvailable = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.ask_existing_credit_code)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isCreditCodeAvailable = true;
                        fireCompleteListener();
                    }
                })
                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isCreditCodeAvailable = false;
                        fireCompleteListener();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Passing the fragment itself lets one OnDialogCompleteListener serve several dialogs and tell
     * them apart; with no listener set, the answer is only kept in the flag.
     */
    private void fireCompleteListener() {
        if (this.completeListener != null) {
            this.completeListener.completed(this);
        }
    }

    public void setOnCompleteListener(OnDialogCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public boolean isCreditCodeAvailable() {
        return isCreditCodeAvailable;
    }
}
