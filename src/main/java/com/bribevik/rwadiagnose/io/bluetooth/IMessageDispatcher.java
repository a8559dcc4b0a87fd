/*
 * Defines how decoded messages are fanned out: each receiver is also a predicate, so its apply()
 * decides whether receive() gets the message.
 */
package com.bribevik.rwadiagnose.io.bluetooth;

import com.android.internal.util.Predicate;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;

public interface IMessageDispatcher {

    interface MessageDispatcherReceiver<T extends AbstractComMessage> extends Predicate<AbstractComMessage> {

        void receive(T message);
    }

    void dispatch(AbstractComMessage message);
    void addReceiver(MessageDispatcherReceiver receiver);
    void removeReceiver(MessageDispatcherReceiver receiver);

}
