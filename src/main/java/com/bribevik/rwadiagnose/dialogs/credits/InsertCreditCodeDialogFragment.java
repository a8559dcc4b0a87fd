/*
 * Asks the user to type or scan a credit code and hands the entered text to a listener when OK is
 * pressed. A caller creates it through newInstance, passing whether this is the first attempt and
 * the code typed before; on a retry the field is refilled with that code and a warning is shown.
 * The scan button starts a QR scan whose result comes back in onActivityResult and replaces the
 * field's text, and the listener then reads the code through getInsertedCode().
 */
package com.bribevik.rwadiagnose.dialogs.credits;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class InsertCreditCodeDialogFragment extends DialogFragment implements View.OnClickListener {

    private OnDialogCompleteListener completeListener;
    /**
     * Stays empty until OK is pressed; the cancel button leaves it empty and does not call the
     * listener.
     */
    private String insertedCode = "";
    private EditText codeInputEditText = null;
    private Dialog thisDialog = null;

    /**
     * Values go into the argument bundle rather than fields so they survive the fragment being
     * rebuilt; onCreateDialog reads them back under the same keys.
     */
    public static InsertCreditCodeDialogFragment newInstance(boolean firstTry,
                                                             String formerInsertedCode) {
      InsertCreditCodeDialogFragment frag = new InsertCreditCodeDialogFragment();
      Bundle args = new Bundle();
      args.putString("formerInsertedCode", formerInsertedCode);
      args.putBoolean("isFirstTry", firstTry);
      frag.setArguments(args);
      return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isFirstTry = getArguments().getBoolean("isFirstTry");
        String formerInsertedCode = getArguments().getString("formerInsertedCode");

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //create custom dialog
        View dialogView = getActivity().getLayoutInflater().
                inflate(R.layout.dialog_creditcode_insertion, null);
        codeInputEditText = (EditText) dialogView.findViewById(R.id.creditCodeTextField);

        // Example: newInstance(false, "AB12") opens with AB12 already in the field and the
        // not-accepted warning set; on the first try both stay as the layout defines them.
        if (!isFirstTry) {
            codeInputEditText.setText(formerInsertedCode);
            TextView warningText = (TextView) dialogView.findViewById(R.id.creditCodeInsertionWarning);
            warningText.setText(R.string.former_inserted_code_not_accepted);
        }

        Button scanQRCodeButton = (Button) dialogView.findViewById(R.id.scan_qrcode_button_credit_dialog);
        scanQRCodeButton.setOnClickListener(this);
        builder.setView(dialogView);
        builder.setMessage(R.string.request_credit_code_insertion)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is copied before the listener runs, so getInsertedCode() called
                        // inside completed() already returns what is in the field.
                        insertedCode = codeInputEditText.getText().toString();
                        fireCompleteListener();
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InsertCreditCodeDialogFragment.this.getDialog().cancel();
                    }
                });
        // Create the AlertDialog object and return it
        thisDialog = builder.create();
        return thisDialog;
    }

    private void fireCompleteListener() {
        if (this.completeListener != null) {
            this.completeListener.completed(this);
        }
    }

    public void setOnCompleteListener(OnDialogCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public String getInsertedCode() {
        return insertedCode;
    }

    public void onClick(View view) {
        // forFragment routes the scan result back to this fragment's onActivityResult instead of
        // the activity's; the scanner is limited to QR formats and uses CustomScannerActivity as
        // its capture screen.
        IntentIntegrator scanIntegrator = IntentIntegrator.forFragment(this);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        scanIntegrator.setPrompt("Scan a barcode");
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setCaptureActivity(CustomScannerActivity.class);
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.setBarcodeImageEnabled(false);
        scanIntegrator.initiateScan();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are ignored; null contents mean the user left the scanner without reading a code.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                //Code canceled
                displayToast(getResources().getString(R.string.scanning_canceled));
            } else {
                if (codeInputEditText != null) {
                    codeInputEditText.setText(scanResult.getContents());
                }
            }
        }
    }

    private void displayToast(String toastText) {
        // getActivity() is null once the fragment is detached from its activity, so no toast is
        // shown then.
        if (getActivity() != null && toastText != null) {
            Toast toast = Toast.makeText(getActivity(), toastText,
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
