package com.bribevik.rwadiagnose.io.bluetooth.connverification;

/**
 * The interface offers method for connection verification steps. Such steps can be chained and are
 * performed in a sequence.
 * Each step is responsible to inform listeners about results and is responsible to define messages
 * that describe the current state of the performed verification step.
 *
 * Example flow of classes getting in contact with each other - control flow starts at the {@link IConnectionVerifier}:
 *       (checks on a correspondingly defined list of connection verification steps)
 * {@link IConnectionVerifier} ---> {@link IConnectionVerificationStep}
 *                                           ^
 *                                          /|\
 *                                         / | \   ("implements")
 *                ---------------------------  |  -----------------------
 *               /                             |                          \
 *              /                              |                           \
 *  {@link PhysicalConnectionVerifier}     {@link DeviceInfoVerifier}     {@link ActivationVerifier}
 *
 *
 * When a concrete verification step finished its work, it informs its listeners (e.g. the enclosing {@link IConnectionVerifier}).
 * Afterwards the parent {@link IConnectionVerifier} can start the next {@link IConnectionVerificationStep} or report
 * back to its listeners if no further steps are needed.
 *
 * @see ConnectionVerificator
 * @see IConnectionVerificationStep.State
 */
public interface IConnectionVerificationStep {

    /**
     * Expected order is PENDING, then IN_PROGRESS, then SUCCESSFUL or FAILED.
     * ConnectionVerificator treats SUCCESSFUL and FAILED as final.
     */
    public enum State {
        PENDING, // initial state
        IN_PROGRESS, // the step was triggered to perform the verification
        SUCCESSFUL, // the step successfully verified the corresponding aspect
        FAILED // the verification of the corresponding aspect failed
    }

    /**
     * Listeners read the result here, because onResult passes only the step itself.
     */
    public State getCurrentState();

    /**
     * Registers a listener that is informed on state changes.
     *
     * @param listener
     */
    public abstract void addOnResultListener(IOnResultListener listener);

    /**
     * Counterpart of addOnResultListener. After removal, the listener receives no further state
     * changes from this step.
     */
    public abstract void removeOnResultListener(IOnResultListener listener);


    /**
     * The returned resource and the resource by {@link #getSuccessfulMessage()} are linked:
     * the returned resource describes the action/check that failed
     * whereas the resource returned by {@link #getSuccessfulMessage()} denotes the successful case of the same action/check.
     *
     * @return resource that describes the corresponding action/check that failed
     */
    public abstract int getFailedMessage();

    /**
     * The returned resource and the resource by {@link #getFailedMessage()} are linked:
     * the returned resource describes the action/check that was successful
     * whereas the resource returned by {@link #getFailedMessage()} denotes the unsuccessful case of the same action/check.
     *
     * @return resource that describes the corresponding action/check that was successful
     */
    public abstract int getSuccessfulMessage();

    /**
     * @return resource that describes the corresponding action/check that is performed
     */
    public abstract int getInProgressMessage();

    /**
     * @return resource that describes the corresponding action/check that will be performed next
     */
    public abstract int getPendingMessage();

}
