/*
 * Shows the user their current activation request code inside an explanatory text, as a
 * non-cancelable dialog with one OK button. newInstance stores the already formatted code under
 * currentActivationRequestCode. onCreateDialog substitutes it into the
 * explain_activation_code_request string with String.format.
 */
package com.bribevik.rwadiagnose.dialogs.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bribevik.rwadiagnose.R;

public class RequestActivationCodeDialogFragment extends DialogFragment {
	
	public static RequestActivationCodeDialogFragment newInstance(
	        String currentActivationRequestCode) {
		RequestActivationCodeDialogFragment f = new RequestActivationCodeDialogFragment();
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString("currentActivationRequestCode", currentActivationRequestCode);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String activationRequestCode = getArguments().getString(
		        "currentActivationRequestCode");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The resource string needs a format specifier that takes a string. Without one,
		// String.format drops the extra argument and the code never appears.
		builder.setMessage(
		        String.format(
		                getActivity().getResources().getString(
		                        R.string.explain_activation_code_request),
		                activationRequestCode)).setPositiveButton(
		        R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			        // OK only dismisses the dialog and no listener is notified, so the activation
			        // flow ends here; the user must start it again with a code.
			        public void onClick(DialogInterface dialog, int id) {
			        }
		        }).setCancelable(false);
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
