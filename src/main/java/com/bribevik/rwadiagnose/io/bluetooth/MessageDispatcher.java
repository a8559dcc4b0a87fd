/*
 * Delivers each non-null message to every registered receiver whose apply() accepts it, in
 * registration order. Null receivers and receivers already present, by equals(), are not added
 * again.
 */
package com.bribevik.rwadiagnose.io.bluetooth;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;

import java.util.concurrent.CopyOnWriteArrayList;

public class MessageDispatcher implements IMessageDispatcher {

    // Copy-on-write, so a receiver may add or remove receivers from inside receive().
    private final CopyOnWriteArrayList<MessageDispatcherReceiver> receivers = new CopyOnWriteArrayList<>();

    @Override
    public void dispatch(AbstractComMessage message) {
        // The reader calls dispatch() even when decoding produced null, so this check keeps null
        // from reaching receivers.
        if (message != null) {
            for (MessageDispatcherReceiver receiver : receivers) {
                if (receiver.apply(message)) {
                    receiver.receive(message);
                }
            }
        }
    }

    @Override
    public void addReceiver(MessageDispatcherReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    @Override
    public void removeReceiver(MessageDispatcherReceiver receiver) {
        if (receiver != null && receivers.contains(receiver)) {
            receivers.remove(receiver);
        }
    }
}
