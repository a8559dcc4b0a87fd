package com.bribevik.rwadiagnose.io.bluetooth;

import android.util.Log;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommandMessage;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Writer thread that sends queued commands one at a time in FIFO order, pausing 150 ms after each.
 */
public class BtOutputWriter extends Thread {

    private static final String LOGTAG = "BtOutputWriter";
    private OutputStream outputStream;
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private final BlockingQueue<BluetoothCommandMessage> commandQueue = new LinkedBlockingDeque<BluetoothCommandMessage>();
    private OutputStreamWriter streamWriter;
    private BufferedWriter bufferedWriter;

    @Override
    public void run() {
        isRunning.set(true);
        do {
            try {
                // take() blocks until a command is queued, so hold() only ends the loop after take()
                // returns with one more command; kill() interrupts it.
                sendCommand(commandQueue.take());
            } catch (InterruptedException e) { }
        } while (isRunning.get());
    }

    private void performPendingCommands() {
        Iterator<BluetoothCommandMessage> iterator = commandQueue.iterator();
        while(iterator.hasNext()) {
            sendCommand(iterator.next());
            iterator.remove();
        }
    }

    private void sendCommand(BluetoothCommandMessage cmdMsg) {
        // Without a stream, the command already taken from the queue is dropped and no pause is
        // made. The field is read once, so a kill() from another thread cannot null it in between.
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
                try {
                    outputStream.write(cmdMsg.getCommandData());
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e(getClass().toString(), "Exception occured during sending Command " + cmdMsg + ". Ex: " + e);
                }
                try {
                    // The 150 ms gap follows every write, including one that failed.
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
        streamWriter = new OutputStreamWriter(this.outputStream);
        bufferedWriter = new BufferedWriter(streamWriter);
    }

    public void hold() {
        isRunning.set(false);
    }

    public void kill() {
        isRunning.set(false);
        // Ends a take() that waits on an empty queue.
        interrupt();
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    public void addCommand(BluetoothCommandMessage cmdMsg) {
        try {
            // The deque is created without a capacity bound, so put() does not wait for space.
            commandQueue.put(cmdMsg);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
