package com.bribevik.rwadiagnose.io.bluetooth;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;

/**
 * Interface, welches von registrierten Klassen implementiert werden muss,
 * um bei eingehenden Nachrichten benachrichtigt zu werden.
 *
 * Siehe das Pattern: Observer Observeable
 */
public interface BtInputMessageListener {
    /**
     * Implementations receive each incoming message as an AbstractComMessage.
     */
    void onNewMessage(AbstractComMessage message);
}
