package com.bribevik.rwadiagnose.io.bluetooth.connverification;

import android.util.Log;

import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Offers base functionality (mainly listener management) for implementing connection verification steps.
 *
 * @see IConnectionVerificationStep
 */
public abstract class AbstractConVerificationStep implements IConnectionVerificationStep {

    protected transient String LOGTAG = "AbstractConVerifStep";

    protected IConnectionVerificationStep.State currentState = IConnectionVerificationStep.State.PENDING;
    /**
     * Set once {@link #perform()} was called; subclasses only report results from callbacks while it is set.
     */
    protected boolean isVerificationActive = false;

    private List<IOnResultListener> listeners = new ArrayList<IOnResultListener>();
    protected IAppDataSettings appDataSettings = null;

    public AbstractConVerificationStep(IAppDataSettings appSettings) {
        appDataSettings = appSettings;
    }

    /**
     * The state becomes IN_PROGRESS before the flag is set and before startVerification runs, so
     * listeners always see IN_PROGRESS first. A subclass may then report its result synchronously
     * from inside startVerification.
     */
    public void perform() {
        setState(State.IN_PROGRESS);
        isVerificationActive = true;
        startVerification();
    }

    /**
     * Called by {@link #perform()}
     * Must implement the logic required to check for a connection to be successfully established
     */
    protected abstract void startVerification();

    @Override
    public State getCurrentState() {
        return currentState;
    }

    @Override
    public void addOnResultListener(IOnResultListener listener) {
        // Null listeners are ignored, but duplicates are kept, and a listener added twice is
        // notified twice per change.
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void removeOnResultListener(IOnResultListener listener) {
        Log.i(LOGTAG, "Removing listener: " + listener);
        // Removes every entry equal to the listener, so one call also clears a listener that was
        // added more than once.
        if (listener != null && listeners != null && !listeners.isEmpty()) {
            Iterator<IOnResultListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                IOnResultListener actualListener = iterator.next();
                if (actualListener.equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }

    private void notifyListeners() {
        Log.i(LOGTAG, "Start notifying listeners");
        if (listeners != null && !listeners.isEmpty()) {
            // A listener must not add or remove listeners on this same step inside onResult,
            // because the ArrayList iterator would throw ConcurrentModificationException.
            for (IOnResultListener actual : listeners) {
                Log.i(LOGTAG, "Notify listener: " + actual.toString());
                actual.onResult(this);
            }
        }
    }

    /**
     * Manages the state transitions and notifies the registered listeners about state changes.
     */
    protected void setState(State newState) {
        // Setting the current state again is a no-op, so each transition is reported once.
        // ConnectionVerificator relies on this to start the next step only once.
        if (newState != currentState) {
            currentState = newState;
            notifyListeners();
        }
    }

}
