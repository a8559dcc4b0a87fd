/*
 * Reports whether the Bluetooth connection attempt ended connected, using the outcome callbacks of
 * BtConnectionEstablishmentListener. The verifier is registered before perform() runs, so the two
 * flags remember an outcome that arrived early, and startVerification() reports it immediately. If
 * no outcome has arrived yet, the state stays IN_PROGRESS until connectSucceeded() or
 * connectFailed() is called. There is no timeout.
 */
package com.bribevik.rwadiagnose.io.bluetooth.connverification;

import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtConnectionEstablishmentListener;

/**
 * Verifies that a connection exists, based on the connection establishment callbacks.
 */
public class PhysicalConnectionVerifier extends AbstractConVerificationStep implements BtConnectionEstablishmentListener {

    /**
     * Set by either outcome callback. Until then, isConnected carries no result.
     */
    boolean finalConnectionStateReceived = false;
    boolean isConnected = false;

    public PhysicalConnectionVerifier() {
        super(null); // this verifier doesn't need app settings
    }

    /**
     * Only the final outcome matters here, so progress callbacks are ignored.
     */
    @Override
    public void isConnecting(String remoteDeviceName) {
        // nothing to do
    }

    @Override
    public void connectSucceeded() {
        finalConnectionStateReceived = true;
        isConnected = true;
        // Before perform() only the flags change, and startVerification() reports them later.
        if (isVerificationActive)
            setState(State.SUCCESSFUL);
    }

    @Override
    public void connectFailed() {
        finalConnectionStateReceived = true;
        isConnected = false;
        if (isVerificationActive)
            setState(State.FAILED);
    }

    @Override
    public void connectionAttempt(int attempt) {
        // nothing to do here
    }

    @Override
    protected void startVerification() {
        if (finalConnectionStateReceived) {
            if (isConnected) {
                setState(State.SUCCESSFUL);
            }
            else {
                setState(State.FAILED);
            }
        }
    }

    @Override
    public int getFailedMessage() {
        return R.string.btverification_physicalconnection_failed_state;
    }

    @Override
    public int getInProgressMessage() {
        return R.string.btverification_physicalconnection_inprogress_state;
    }

    @Override
    public int getPendingMessage() {
        return R.string.btverification_physicalconnection_pending_state;
    }

    @Override
    public int getSuccessfulMessage() {
        return R.string.btverification_physicalconnection_successful_state;
    }

}
