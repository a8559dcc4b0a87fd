/*
 * Collects an activation code, typed or filled in by a QR scan, and hands it to its listener when
 * OK is pressed. newInstance stores whether this is a first attempt, along with the earlier text.
 * On a retry, onCreateDialog prefills that text and shows a rejection warning. The scan button
 * starts a zxing scan, and onActivityResult writes the result into the same field, so the user
 * still confirms with OK. Cancel closes the dialog without notifying the listener.
 */
package com.bribevik.rwadiagnose.dialogs.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.bribevik.rwadiagnose.CustomScannerActivity;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.dialogs.OnDialogCompleteListener;

public class InsertActivationCodeDialogFragment extends DialogFragment implements
        View.OnClickListener {
	private OnDialogCompleteListener completeListener = null;
	/**
	 * Stays empty until OK is pressed; getInsertedCode returns this copy, not the live field text.
	 */
	private String insertedCode = "";
	/**
	 * Kept as a field so the OK handler and the scan result can both reach the view built in
	 * onCreateDialog.
	 */
	private EditText codeInputEditText = null;
	private Dialog thisDialog = null;
	
	public static InsertActivationCodeDialogFragment newInstance(boolean isFirstTry,
	        String formerInsertedCode) {
		InsertActivationCodeDialogFragment f = new InsertActivationCodeDialogFragment();
		// Supply input as an argument.
		Bundle args = new Bundle();
		args.putString("formerInsertedCode", formerInsertedCode);
		args.putBoolean("isFirstTry", isFirstTry);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean isFirstTry = getArguments().getBoolean("isFirstTry");
		String formerInsertedCode = getArguments().getString("formerInsertedCode");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View customLayout = inflater.inflate(R.layout.dialog_activationcode_insertion,
		        null);
		codeInputEditText = (EditText) customLayout
		        .findViewById(R.id.activationCodeTextField);
		// On a first try, the field and the warning view keep whatever the layout gives them.
		if (!isFirstTry) {
			codeInputEditText.setText(formerInsertedCode);
			TextView warningText = (TextView) customLayout
			        .findViewById(R.id.activationCodeInsertionWarning);
			warningText.setText(R.string.former_inserted_code_not_accepted);
		}
		
		Button scanQrCodeButton = (Button) customLayout
		        .findViewById(R.id.scan_qrcode_button_activation_dialog);
		scanQrCodeButton.setOnClickListener(this);
		
		builder.setView(customLayout);
		builder.setMessage(R.string.request_activation_code_insertion)
		        .setPositiveButton(R.string.dialog_button_ok,
		                new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
				                // The text is copied before firing so the listener can read it
				                // through getInsertedCode.
				                insertedCode = codeInputEditText.getText().toString();
				                fireCompleteListener();
			                }
		                })
		        .setNegativeButton(R.string.dialog_button_cancel,
		                new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
				                // Cancel does not fire the listener, so the caller gets no
				                // callback and the flow stops here.
				                getDialog().cancel();
			                }
		                });
		// Create the AlertDialog object and return it
		thisDialog = builder.create();
		return thisDialog;
	}
	
	private void fireCompleteListener() {
		if (completeListener != null) {
			completeListener.completed(this);
		}
	}
	
	public void setOnCompleteListener(OnDialogCompleteListener onCompleteListener) {
		completeListener = onCompleteListener;
	}
	
	public String getInsertedCode() {
		return insertedCode;
	}
	
	@Override
	public void onClick(View view) {
		// forFragment sends the scan result back to this fragment's onActivityResult rather than
		// to the activity's.
		IntentIntegrator qrCodeIntegrator = IntentIntegrator.forFragment(this);
		qrCodeIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
		qrCodeIntegrator.setPrompt("Scan a barcode");
		qrCodeIntegrator.setBeepEnabled(false);
		// The project's own capture activity replaces the library's default scanner screen;
		// orientation stays free and no barcode image is kept.
		qrCodeIntegrator.setCaptureActivity(CustomScannerActivity.class);
		qrCodeIntegrator.setOrientationLocked(false);
		qrCodeIntegrator.setBarcodeImageEnabled(false);
		qrCodeIntegrator.initiateScan();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that are not from a scan, so those fall
		// through untouched.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,
		        resultCode, intent);
		if (scanResult != null) {
			// handle scan result
			if (scanResult.getContents() == null) {
				displayToast(getResources().getString(R.string.scanning_canceled));
			} else {
				// Guards against a result arriving before onCreateDialog has created the field.
				if (codeInputEditText!=null) {
					codeInputEditText.setText(scanResult.getContents());
				}
			}
		}
	}
	
	// Toast
	private void displayToast(String message) {
		// Skips the toast when the fragment has no activity, since there is no context to show it
		// in.
		if ((getActivity() != null) && (message != null)) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}
	
}
