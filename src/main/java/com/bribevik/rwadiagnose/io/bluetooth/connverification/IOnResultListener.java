package com.bribevik.rwadiagnose.io.bluetooth.connverification;

/**
 * Called for every state change, including IN_PROGRESS, not only for final results.
 */
public interface IOnResultListener {

    /**
     * Is called when the state of the corresponding observed {@link IConnectionVerificationStep} changes.
     *
     * @param verifier
     */
    public void onResult(IConnectionVerificationStep verifier);

}
