/*
 * Shows a non-cancelable confirmation naming the vendor just activated, with one OK button that
 * only dismisses it. newInstance puts the vendor name in the argument bundle under
 * activatedVendor, and onCreateDialog reads it back and formats it into the
 * confirm_successful_activation string.
 */
package com.bribevik.rwadiagnose.dialogs.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bribevik.rwadiagnose.R;

public class ConfirmSuccessfulActivationCodeDialogFragment extends DialogFragment {
	
	public static ConfirmSuccessfulActivationCodeDialogFragment newInstance(
	        String vendorName) {
		ConfirmSuccessfulActivationCodeDialogFragment f = new ConfirmSuccessfulActivationCodeDialogFragment();
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString("activatedVendor", vendorName);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The name is read from the arguments rather than a field, so it survives the system
		// re-creating the fragment.
		String vendorName = getArguments().getString("activatedVendor");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(
		        String.format(
		                getActivity().getResources().getString(
		                        R.string.confirm_successful_activation),
		                vendorName)).setPositiveButton(R.string.dialog_button_ok,
		        new DialogInterface.OnClickListener() {
			        // The handler is empty, so OK only closes the dialog; setCancelable(false)
			        // stops back presses and outside taps from closing it first.
			        public void onClick(DialogInterface dialog, int id) {}
		        }).setCancelable(false);
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
