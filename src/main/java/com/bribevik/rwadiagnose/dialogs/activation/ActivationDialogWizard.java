/*
 * Runs vendor activation as a chain of dialogs, with this object listening for completion of the
 * ones that report back. runWizard asks whether the user already has a code. On yes, an insertion
 * dialog opens. On no, a dialog shows the current request code as hex, grouped for reading. A
 * submitted code is parsed from hex and resolved against the current request number. A match is
 * stored with the settings' current date and confirmed by vendor name. A miss reopens insertion
 * with the old text and a warning. The fragment manager, store manager and settings are kept for
 * the whole flow.
 */
package com.bribevik.rwadiagnose.dialogs.activation;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.quavaria.creditcodeconsumer.codeio.CodeFormatter;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;
import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.dialogs.OnDialogCompleteListener;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

public class ActivationDialogWizard implements OnDialogCompleteListener {
	
	private final FragmentManager fragmentManager;
	private final IVendorStoreManager vendorStoreManager;
	private final IAppDataSettings appDataSettings;
	
	public ActivationDialogWizard(IVendorStoreManager vendorStoreManager,
	        FragmentManager fragmentManager, IAppDataSettings appDataSettings) {
		this.fragmentManager = fragmentManager;
		this.vendorStoreManager = vendorStoreManager;
		this.appDataSettings = appDataSettings;
	}
	
	public void runWizard() {
		askForActivationCodeAvailability();
	}
	
	private void askForActivationCodeAvailability() {
		AskExistingActivationCodeDialogFragment askForActivationCodePresense = new AskExistingActivationCodeDialogFragment();
		askForActivationCodePresense.setOnCompleteListener(this);
		askForActivationCodePresense.show(fragmentManager,
		        "AskExistingActivationCodeDialog");
	}
	
	@Override
	public void completed(DialogFragment dialog) {
		// Both the question dialog and the insertion dialog share this listener, so the runtime
		// type decides which step just ended. The request and confirmation dialogs get no
		// listener, so showing them ends the flow.
		if (dialog instanceof AskExistingActivationCodeDialogFragment) {
			AskExistingActivationCodeDialogFragment activationCodeAvailable = (AskExistingActivationCodeDialogFragment) dialog;
			if (activationCodeAvailable.isActivationCodeAvailable()) {
				// A first try opens with an empty field and no rejection warning.
				InsertActivationCodeDialogFragment activationCodeInsertion = InsertActivationCodeDialogFragment.newInstance(true, "");
				activationCodeInsertion.setOnCompleteListener(this);
				activationCodeInsertion.show(fragmentManager,
				        "InsertActivationCodeDialog");
			} else {
				// The request code bytes are turned into hex, then passed to formReadGroups with a
				// group size of 4 and a dash separator, so the user can copy the code out.
				RequestActivationCodeDialogFragment requestActivationCode = RequestActivationCodeDialogFragment.newInstance(CodeFormatter
				        .formReadGroups(
				                4,
				                CodeFormatter.bytesToHex(vendorStoreManager
				                        .getCurrentVendorActivationRequestCode()),
				                "-"));
				requestActivationCode.show(fragmentManager,
				        "AskExistingActivationCodeDialog");
			}
		} else if (dialog instanceof InsertActivationCodeDialogFragment) {
			InsertActivationCodeDialogFragment activationCodeInserted = (InsertActivationCodeDialogFragment) dialog;
			String activationCode = activationCodeInserted.getInsertedCode();
			// The typed text is parsed as hex and checked against the current request number; a
			// null result is treated as a rejected code.
			ResolvedVendorActivationCode resolvedCode = vendorStoreManager
			        .getCreditCodeConsumer()
			        .resolveVendorActivationCode(CodeFormatter
			                .hexStringToByteArray(activationCode),
			                vendorStoreManager
			                        .getCurrentVendorActivationRequestNumber());
			
			if (resolvedCode != null) {
				// The activation is stored before the confirmation is built. The chained getName
				// call needs isVendorAvailable to return a vendor for the resolved id.
				vendorStoreManager.addActivation(
				        appDataSettings.getCurrentDate(), resolvedCode);
				
				ConfirmSuccessfulActivationCodeDialogFragment confirmActivation = ConfirmSuccessfulActivationCodeDialogFragment
				        .newInstance(vendorStoreManager
				                .isVendorAvailable(resolvedCode.getVendorId())
				                .getName());
				confirmActivation.show(fragmentManager,
				        "ConfirmSuccessfulActivationCodeDialog");
			} else {
				// A rejected code reopens insertion with isFirstTry false, so the old text is
				// prefilled and the warning shown. The listener is set again, so each new attempt
				// returns here until one resolves or the user cancels.
				InsertActivationCodeDialogFragment insertActivationCodeDialog = InsertActivationCodeDialogFragment.newInstance(false, activationCode);
				insertActivationCodeDialog.setOnCompleteListener(this);
				insertActivationCodeDialog.show(fragmentManager,
				        "InsertActivationCodeDialog");
			}
		}
	}
}
