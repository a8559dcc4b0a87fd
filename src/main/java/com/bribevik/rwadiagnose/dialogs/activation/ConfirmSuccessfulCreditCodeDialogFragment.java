/*
 * Shows a non-cancelable notice of how many credits were loaded, with one OK button that only
 * dismisses it. newInstance stores the count under loadedCredits, and onCreateDialog formats it
 * into the confirm_successful_credit_load string.
 */
package com.bribevik.rwadiagnose.dialogs.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bribevik.rwadiagnose.R;

public class ConfirmSuccessfulCreditCodeDialogFragment extends DialogFragment {
	
	public static ConfirmSuccessfulCreditCodeDialogFragment newInstance(int credits) {
		ConfirmSuccessfulCreditCodeDialogFragment f = new ConfirmSuccessfulCreditCodeDialogFragment();
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putInt("loadedCredits", credits);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The count comes from the arguments, so it survives re-creation; a missing key would read
		// as 0.
		int loadedCredits = getArguments().getInt("loadedCredits");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
		        String.format(
		                getActivity().getResources().getString(
		                        R.string.confirm_successful_credit_load),
		                loadedCredits)).setPositiveButton(R.string.dialog_button_ok,
		        new DialogInterface.OnClickListener() {
			        // The handler is empty, so OK just closes the dialog; setCancelable(false)
			        // keeps back presses and outside taps from closing it.
			        public void onClick(DialogInterface dialog, int id) {}
		        }).setCancelable(false);
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
