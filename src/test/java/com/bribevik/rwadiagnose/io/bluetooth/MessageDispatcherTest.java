/*
 * A plain JUnit test that a receiver removing itself inside receive() does not stop later
 * receivers in the same dispatch, and gets no later messages. Both receivers accept every message
 * through apply(), so only the removal decides who receives.
 */
package com.bribevik.rwadiagnose.io.bluetooth;

import static org.junit.Assert.assertEquals;

import com.bribevik.rwadiagnose.io.bluetooth.IMessageDispatcher.MessageDispatcherReceiver;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DeviceInfoMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Incoming messages reach the modules' receivers through the dispatcher. */
public class MessageDispatcherTest {

    @Test
    public void aReceiverLeavingDuringDispatchLetsTheOthersReceive() {
        MessageDispatcher dispatcher = new MessageDispatcher();
        List<String> received = new ArrayList<>();
        dispatcher.addReceiver(new MessageDispatcherReceiver<AbstractComMessage>() {
            public boolean apply(AbstractComMessage message) { return true; }
            // The removal happens while the dispatcher is still delivering this message to its
            // receivers.
            public void receive(AbstractComMessage message) { received.add("once"); dispatcher.removeReceiver(this); }
        });
        dispatcher.addReceiver(new MessageDispatcherReceiver<AbstractComMessage>() {
            public boolean apply(AbstractComMessage message) { return true; }
            public void receive(AbstractComMessage message) { received.add("always"); }
        });
        // Any message serves here since both receivers accept everything.
        AbstractComMessage message = new DeviceInfoMessage(4711, "RWA", 0, 1, 3, 5, 1);

        dispatcher.dispatch(message);
        dispatcher.dispatch(message);

        // First dispatch reaches both receivers in the order added; the second reaches only the
        // one that stayed.
        assertEquals(List.of("once", "always", "always"), received);
    }
}
