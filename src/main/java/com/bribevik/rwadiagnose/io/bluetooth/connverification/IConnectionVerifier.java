package com.bribevik.rwadiagnose.io.bluetooth.connverification;

import java.util.List;

/**
 * Interface for simple connection verifications.
 * It is intended that this verification has a corresponding list of {@link IConnectionVerificationStep}s.
 *
 * It must be implemented to run a check sequence of several {@link IConnectionVerificationStep}.
 */
public interface IConnectionVerifier {

    /**
     * Adds a listener that gets informed about the final result.
     *
     * @param listener
     */
    public void addListener(ConnectionVerificator.IOnVerificationResultListener listener);

    /**
     * Stops the listener from receiving the final result. In ConnectionVerificator, a listener
     * that was never added is ignored.
     */
    public void removeListener(ConnectionVerificator.IOnVerificationResultListener listener);

    /**
     * Instructs to perform the first verification step of a list of checks
     */
    public void startVerification();

    /**
     * Returns a list of involved verification steps in the order in which they are executed.
     *
     * @return ordered list of verification steps
     */
    public List<IConnectionVerificationStep> getVerificationSteps();
}
