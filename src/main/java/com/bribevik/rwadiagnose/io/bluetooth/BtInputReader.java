/*
 * Reads framed messages from a Bluetooth input stream on its own thread and hands each decoded one
 * on. The loop polls available() without blocking: it first waits for a fixed-length header, then
 * for the body length that header announces. It decodes the body through DecoderFactory and passes
 * the result to the dispatcher, then to the model updater, then to the listener. The stream and
 * collaborators are set through the setters before start(). kill() stops the loop from another
 * thread, and a read failure outside kill() closes the connection through a BtProtocolController
 * listener.
 */
package com.bribevik.rwadiagnose.io.bluetooth;

import android.util.Log;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DecoderFactory;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DiagnosticModelUpdater;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.MessageHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class BtInputReader extends Thread {

    private static final String LOGTAG = "BtInputReader";
    private InputStream inputStream;
    private BtInputMessageListener msgListener;
    private IMessageDispatcher dispatcher;
    /**
     * Set true when run() starts; cleared by kill() or by the first read failure, which lets the
     * catch block tell the two apart.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private DiagnosticModelUpdater modelUpdater;

    @Override
    public void run() {
        MessageHeader msgHeader = null;
        isRunning.set(true);
        int availableBytes;
        // Number of bytes the loop waits for: the header length while no header is held, otherwise
        // the body length taken from that header.
        int msgLength = MessageHeader.EXPECTED_HEADER_LENGTH;

        // Wait for the 3-byte header first, then for the full message body it announces
        while (isRunning.get()) {
            // The loop ends on kill(), which clears the flag and nulls the stream, or on an
            // interrupt. Thread.interrupted() also clears the interrupt flag.
            // Read once, so a kill() from another thread cannot null it between check and use.
            InputStream inputStream = this.inputStream;
            if (inputStream == null || Thread.interrupted()) {
                break;
            }
            try {
                availableBytes = inputStream.available();
                // With fewer bytes than needed, nothing is read and the loop re-checks at once,
                // with no sleep. For example, a header announcing 20 bytes keeps the loop spinning
                // until available() reports at least 20.
                if (availableBytes >= msgLength) {
                    if (msgHeader == null) {
                        byte[] msgHeaderBytes = new byte[MessageHeader.EXPECTED_HEADER_LENGTH];
                        inputStream.read(msgHeaderBytes);
                        msgHeader = MessageHeader.constructHeader(msgHeaderBytes);
                        // From here on, the next pass waits for the body instead of a new header.
                        msgLength = msgHeader.getMsgLength();

                        Log.d(LOGTAG, "Received Header:\n" + msgHeader.toString());

                    } else {

                        Log.d(LOGTAG, "Sufficient data available for message decoding: " + availableBytes);

                        AbstractComMessage comMessage;
                        byte[] msgData = new byte[msgHeader.getMsgLength()];
                        inputStream.read(msgData);
                        // The decoder may return null; the dispatcher is still called with it,
                        // while the model update and listener steps run only for a non-null
                        // message.
                        comMessage = DecoderFactory.decodeData(msgHeader, msgData);
                        invokeDispatcher(comMessage);

                        if (comMessage != null) {
                            updateModel(comMessage);
                            notifyMsgListener(comMessage);

                            Log.d(LOGTAG, "Received Message:\n" + comMessage.toString());
                        }

                        // Clearing both fields returns the reader to header-waiting, so the next
                        // bytes are parsed as a new frame.
                        msgHeader = null;
                        msgLength = MessageHeader.EXPECTED_HEADER_LENGTH;

                    }
                }
            } catch (IOException e) {
                Log.e(LOGTAG, "Exception occured during read of data: " + e);
                // A stream that fails while no kill() was asked for belongs to a dead link: the
                // reader stops and the connection is closed.
                if (isRunning.getAndSet(false) && msgListener instanceof BtProtocolController) {
                    ((BtProtocolController) msgListener).closeConnection();
                }
            }
        }
    }

    private void notifyMsgListener(AbstractComMessage comMessage) {
        if (msgListener != null && comMessage != null)
            msgListener.onNewMessage(comMessage);
    }

    private void updateModel(AbstractComMessage comMessage) {
        if (modelUpdater != null && comMessage != null)
            modelUpdater.update(comMessage);
    }

    /**
     * A null message is passed through unchanged; MessageDispatcher ignores it.
     */
    private void invokeDispatcher(AbstractComMessage comMessage) {
        if (dispatcher != null) {
            dispatcher.dispatch(comMessage);
        }
    }

    /**
     * Must be set before start(), because run() leaves its loop on the first pass while the stream
     * is null.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * The flag is cleared before closing the stream, so an IOException raised in run() by the
     * close finds isRunning already false and does not call closeConnection().
     */
    public void kill() {
        isRunning.set(false);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
    }

    public void setModelUpdater(DiagnosticModelUpdater modelUpdater) {
        this.modelUpdater = modelUpdater;
    }

    public void setDispatcher(IMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * The listener receives only non-null messages, and a read failure closes the connection only
     * when this listener is a BtProtocolController.
     */
    public void setListener(BtInputMessageListener btInputMessageListener) {
        msgListener = btInputMessageListener;
    }
}
