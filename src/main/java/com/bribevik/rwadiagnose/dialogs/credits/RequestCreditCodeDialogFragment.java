/*
 * Shows an informational dialog that fills the current credit request code into a formatted
 * explanation text, with a single OK button that only closes it.
 */
package com.bribevik.rwadiagnose.dialogs.credits;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bribevik.rwadiagnose.R;

public class RequestCreditCodeDialogFragment extends DialogFragment {

    /**
     * The code is stored in the argument bundle so the message can be rebuilt after the fragment
     * is recreated.
     */
    public static RequestCreditCodeDialogFragment newInstance(String currentCreditRequestCode) {
      RequestCreditCodeDialogFragment frag = new RequestCreditCodeDialogFragment();
      Bundle args = new Bundle();
      args.putString("currentCreditRequestCode", currentCreditRequestCode);
      frag.setArguments(args);
      return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String currentCreditRequestCode = getArguments().getString("currentCreditRequestCode");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The string resource is used as a format pattern, and String.format puts the request code
        // in place of its placeholder.
        builder.setMessage(String.format(getActivity().getResources().getString(
                R.string.explain_credit_code_request), currentCreditRequestCode))
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setCancelable(false);
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
