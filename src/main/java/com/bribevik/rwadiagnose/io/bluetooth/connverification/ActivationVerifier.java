/*
 * Decides synchronously, inside perform(), whether the connected device's vendor has a usable
 * store. It reads the vendor ID held in the diagnostic model, asks the store manager for a
 * reference to that vendor, and checks that vendor's store for expiry against the app's current
 * date. Any missing piece leaves the step FAILED. The single setState call at the end always
 * notifies listeners, because perform() has already moved the state to IN_PROGRESS.
 */
package com.bribevik.rwadiagnose.io.bluetooth.connverification;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.activations.VendorReference;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticValue;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

/**
 * Verifies, that a non-expired vendor store exists for a specific vendor ID.
 * This vendor ID is gained from the vendor data stored in the diagnostic model of the device.
 *
 * @see DiagnosticModel
 */
public class ActivationVerifier extends AbstractConVerificationStep implements IConnectionVerificationStep {

    private final IVendorStoreManager storeManager;
    private final DiagnosticModel diagnosticModel;

    /**
     * appDataSettings is read only after a vendor reference is found, so it must be non-null by
     * that point.
     */
    public ActivationVerifier(IVendorStoreManager storeManager, DiagnosticModel diagnosticModel, IAppDataSettings appDataSettings) {
        super(appDataSettings);
        this.storeManager = storeManager;
        this.diagnosticModel = diagnosticModel;
    }

    @Override
    protected void startVerification() {

        State finalState = State.FAILED;
        if (diagnosticModel != null && storeManager != null) {
            // The parameter value is cast to String. Integer.valueOf throws NumberFormatException
            // both for null and for text such as "abc", so in either case vendorId stays null.
            String vendorIdStr = (String) diagnosticModel.getParameter(DiagnosticValue.DEVICE_VENDOR_ID).getValue();
            Integer vendorId = null;
            try {
                vendorId = Integer.valueOf(vendorIdStr);
            } catch (NumberFormatException e) {
                // No vendor ID read yet, or not a number: the step stays FAILED.
            }
            if (vendorId != null) {
                VendorReference reference = storeManager.isVendorAvailable(vendorId);
                if (reference != null) {
                    // A store that is expired at the date from appDataSettings leaves finalState
                    // at FAILED.
                    if (!storeManager.getVendorStore(reference).isExpired(appDataSettings.getCurrentDate()))
                        finalState = State.SUCCESSFUL;
                }
            }
        }

        setState(finalState);
    }

    @Override
    public int getFailedMessage() {
        return R.string.btverification_creditobtainer_failed_state;
    }

    @Override
    public int getInProgressMessage() {
        return R.string.btverification_creditobtainer_inprogress_state;
    }

    @Override
    public int getPendingMessage() {
        return R.string.btverification_creditobtainer_pending_state;
    }

    @Override
    public int getSuccessfulMessage() {
        return R.string.btverification_creditobtainer_successful_state;
    }

}
