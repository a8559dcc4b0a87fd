/*
 * Passes once the protocol controller delivers a device info message with a supported version, and
 * waits at most ten seconds after perform(). The constructor registers a predicate with the
 * controller right away. A matching message that arrives before perform() is therefore remembered
 * in predicateSuccessful, and startVerification() then succeeds at once. Otherwise a Timer races
 * the controller callback: whichever fires first unregisters the listener and sets SUCCESSFUL or
 * FAILED. On a timeout, listeners are notified on the timer's thread.
 */
package com.bribevik.rwadiagnose.io.bluetooth.connverification;

import android.util.Log;

import com.android.internal.util.Predicate;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.io.bluetooth.BtProtocolController;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.MessageType;
import com.bribevik.rwadiagnose.model.diagnostic.deviceversionadapter.DeviceVersionAdapterFactory;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Checks on the arrival of a {@link DeviceInfoMessage} with a supported device version.
 */
public class DeviceInfoVerifier extends AbstractConVerificationStep implements BtProtocolController.IOnMessagePredicateListener {

    /**
     * Hides the inherited LOGTAG, so log calls made in the base class still use the base value.
     */
    private static final String LOGTAG = "DeviceInfoVerifier";

    private static final int WAITTIME_MS = 10000;
    /**
     * Shared by the controller callback and the timer's thread. It may already be true before
     * perform() if the message came early.
     */
    private AtomicBoolean predicateSuccessful = new AtomicBoolean(false);
    private Timer waitTimer = null;

    private final BtProtocolController btProtocolController;


    public DeviceInfoVerifier(BtProtocolController controller) {
        super(null); // app settings are not needed for device info verification
        btProtocolController = controller;
        btProtocolController.addListener(this, new Predicate<AbstractComMessage>() {
            @Override
            public boolean apply(AbstractComMessage input) {
                // The && short-circuits, so the cast to DeviceInfoMessage only happens for
                // DIM-typed messages.
                if (input.getType().equals(MessageType.DIM) &&
                        DeviceVersionAdapterFactory.isVersionSupported((DeviceInfoMessage) input)) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void startVerification() {
        Log.i(LOGTAG, "Start verification of Device Info Message");
        if (predicateSuccessful.get()) {
            setState(State.SUCCESSFUL);
        }
        else {
            // A new Timer is created on each run. Its task calls timerExpired() after WAITTIME_MS,
            // that is 10 s.
            waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerExpired();
                }
            }, WAITTIME_MS);
        }
    }

    @Override
    public void onPredicateSuccessful() {
        Log.i(LOGTAG, "Verification of Device Info Message succeeded - appropriate message found");
        // Cancelling stops a pending timeout from reporting FAILED after this success.
        if (waitTimer != null)
            waitTimer.cancel();
        removeListener();
        predicateSuccessful.set(true);

        // Before perform() the result is only stored, and startVerification() reports it later.
        if (isVerificationActive) {
            setState(State.SUCCESSFUL);
        }
    }

    @Override
    public void onPredicateUnsuccessful() {
        // nothing to do here
    }

    private void timerExpired() {
        // Ends the timer's thread, which would otherwise wait on for further tasks.
        waitTimer.cancel();
        // A supported DIM that arrived while startVerification was starting the timer already passed the step.
        if (predicateSuccessful.get()) return;
        Log.i(LOGTAG, "Verification of Device Info Message failed due to timeout");
        removeListener();
        setState(State.FAILED);
    }

    private void removeListener() {
        btProtocolController.removeListener(this);
    }

    @Override
    public int getFailedMessage() {
        return R.string.btverification_deviceinterface_failed_state;
    }

    @Override
    public int getInProgressMessage() {
        return R.string.btverification_deviceinterface_inprogress_state;
    }

    @Override
    public int getPendingMessage() {
        return R.string.btverification_deviceinterface_pending_state;
    }

    @Override
    public int getSuccessfulMessage() {
        return R.string.btverification_deviceinterface_successful_state;
    }
}
