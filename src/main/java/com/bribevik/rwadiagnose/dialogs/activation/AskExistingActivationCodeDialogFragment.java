/*
 * Asks whether the user already holds an activation code and records the yes/no answer for its
 * listener. Each button sets the flag first and then notifies the listener, which reads
 * isActivationCodeAvailable from the fragment it is handed. A listener must be set before a button
 * is pressed, or the answer reaches no one.
 */
package com.bribevik.rwadiagnose.dialogs.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.dialogs.OnDialogCompleteListener;

public class AskExistingActivationCodeDialogFragment extends DialogFragment {
	private OnDialogCompleteListener completeListener = null;
	/**
	 * Defaults to false, so a read taken before any button press reports that no code is held.
	 */
	private boolean isActivationCodeAvailable = false;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.ask_existing_activation_code)
		        .setPositiveButton(R.string.dialog_button_yes,
		                new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
				                // The flag is set before firing so the listener sees this answer
				                // when it queries the fragment.
				                isActivationCodeAvailable = true;
				                fireCompleteListener();
			                }
		                })
		        .setNegativeButton(R.string.dialog_button_no,
		                new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
				                isActivationCodeAvailable = false;
				                fireCompleteListener();
			                }
		                });
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	/**
	 * Does nothing when no listener was set, so the dialog simply closes.
	 */
	private void fireCompleteListener() {
		if (completeListener != null) {
			completeListener.completed(this);
		}
	}
	
	public void setOnCompleteListener(OnDialogCompleteListener onCompleteListener) {
		completeListener = onCompleteListener;
	}
	
	public boolean isActivationCodeAvailable() {
		return isActivationCodeAvailable;
	}
}
