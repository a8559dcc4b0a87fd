package com.bribevik.rwadiagnose.io.bluetooth.connverification;

import android.util.Log;

import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.io.bluetooth.BtConnectionHandler;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation for a basic connection verification via bluetooth.
 *
 * This verification tool informs a registered listener about the final result of the verification.
 * The {@link #startVerification} must be called before the final result is calculated.
 * The performed checks are the {@link IConnectionVerificationStep}s added in
 * {@link #prepareVerificationList(BtConnectionHandler, BtProtocolController, IVendorStoreManager, IAppDataSettings)}.
 *
 * @see IConnectionVerificationStep
 */
public class ConnectionVerificator implements IConnectionVerifier, IOnResultListener {

    private String LOGTAG = ConnectionVerificator.class.getSimpleName();
    private final List<IConnectionVerificationStep> steps = new LinkedList<IConnectionVerificationStep>();
    private final List<IOnVerificationResultListener> listeners = new ArrayList<IOnVerificationResultListener>();

    /**
     * @param btConnectionHandler
     * @param protocolController
     * @param vendorStoreManager has to hold the received vendor data that is used for the {@link ActivationVerifier}
     */
    public ConnectionVerificator(BtConnectionHandler btConnectionHandler, BtProtocolController protocolController, IVendorStoreManager vendorStoreManager, IAppDataSettings appDataSettings) {
        // Steps are created once, here. Their insertion order (physical connection, device info,
        // activation) is the execution order.
        prepareVerificationList(btConnectionHandler, protocolController, vendorStoreManager, appDataSettings);
    }

    @Override
    public void addListener(IOnVerificationResultListener listener) {
        // Duplicates are refused, so each listener hears the final result once.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removeListener(IOnVerificationResultListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(boolean success) {
        for (IOnVerificationResultListener listener : listeners)
            listener.onVerificationCompleted(success);
    }


    @Override
    public void startVerification() {
        // The list always holds three steps after construction. The verificator only listens to a
        // step it is about to start.
        IConnectionVerificationStep first = steps.get(0);
        first.addOnResultListener(this);
        // perform() is not on the interface, so every step in the list must extend
        // AbstractConVerificationStep.
        ((AbstractConVerificationStep) first).perform();
    }

    private void prepareVerificationList(BtConnectionHandler btConnectionHandler, BtProtocolController protocolController, IVendorStoreManager vendorStoreManager, IAppDataSettings appDataSettings) {
        PhysicalConnectionVerifier physicalConnectionVerifier = new PhysicalConnectionVerifier();
        // The physical verifier caches the connection outcome, so a result that arrives before
        // startVerification is still counted.
        btConnectionHandler.setListener(physicalConnectionVerifier);
        steps.add(physicalConnectionVerifier);

        DeviceInfoVerifier deviceInfoVerifier = new DeviceInfoVerifier(protocolController);
        steps.add(deviceInfoVerifier);

        // The diagnostic model reference is taken from the handler at construction, and the
        // activation step reads its vendor ID only when it runs.
        ActivationVerifier activationVerifier = new ActivationVerifier(vendorStoreManager, btConnectionHandler.getDiagnosticModel(), appDataSettings);
        steps.add(activationVerifier);
    }

    @Override
    public List<IConnectionVerificationStep> getVerificationSteps() {
        // This is the live internal list in execution order; callers should not modify it.
        return steps;
    }

    @Override
    public void onResult(IConnectionVerificationStep step) {
        // IN_PROGRESS notifications are ignored. Only SUCCESSFUL or FAILED advance or end the
        // chain.
        if (stateIsFinal(step)) {
            if (step.getCurrentState() == IConnectionVerificationStep.State.SUCCESSFUL) {
                IConnectionVerificationStep next = findNextStep(step);
                if (next != null) {
                    // The next step is started from within the previous step's notification, so
                    // synchronous steps run nested in one call stack.
                    next.addOnResultListener(this);
                    Log.i(LOGTAG, "Start verification step: " + next);
                    ((AbstractConVerificationStep) next).perform();
                }
                else {
                    // This is reached only after the last step reported SUCCESSFUL, meaning every
                    // step succeeded. After a failure, the remaining steps stay PENDING.
                    notifyListeners(true);
                }
            }
            else {
                // if the current step fails, the overall verification is regarded as failed
                // therefore no further steps have to be checked any more
                notifyListeners(false);
            }
        }
    }

    /**
     * Returns the step after the first one equal to current, or null if current is last or absent.
     * For example, the device-info step yields the activation step.
     */
    private IConnectionVerificationStep findNextStep(IConnectionVerificationStep current) {
        Iterator<IConnectionVerificationStep> iterator = steps.iterator();
        IConnectionVerificationStep next = null;

        boolean nextSelect = false;
        boolean foundNext = false;
        while (!foundNext && iterator.hasNext()) {
            if (nextSelect) {
                next = iterator.next();
                foundNext = true;
                break;
            }

            IConnectionVerificationStep actual = iterator.next();
            if (actual.equals(current))
                nextSelect = true;
        }

        Log.i(LOGTAG, "Found next step: " + next);
        return next;
    }

    private static boolean stateIsFinal(IConnectionVerificationStep verifier) {
        return verifier.getCurrentState() == IConnectionVerificationStep.State.FAILED ||
                verifier.getCurrentState() == IConnectionVerificationStep.State.SUCCESSFUL;
    }

    /**
     * Informs listeners about the final result of the connection verification.
     */
    public interface IOnVerificationResultListener {

        /**
         * Notifies implementing instances about the final result
         * @param successful true if the complete verification was successful
         *                   false otherwise
         */
        void onVerificationCompleted(boolean successful);

    }
}
