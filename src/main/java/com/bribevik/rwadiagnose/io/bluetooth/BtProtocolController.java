/*
 * Runs the diagnostic protocol on top of the reader and writer threads. As the reader's listener,
 * it handles each decoded message on the reader thread. After requestDimAndStartWorking(), it
 * queues REQUEST_DIM every 950 ms until a DIM arrives, then switches to queuing REQUEST_DDM every
 * 1900 ms. It keeps the latest DDM so it can toggle the service timer. Setter methods turn values
 * into one-byte-parameter commands on the writer queue. Registered predicate listeners hear about
 * every message, and halt() stops both polls and shuts down the executor, after which it takes no
 * new tasks.
 */
package com.bribevik.rwadiagnose.io.bluetooth;

import android.util.Log;

import com.android.internal.util.Predicate;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.AbstractComMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommandMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.BluetoothCommands;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DiagnosticDataMessage;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.MessageType;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.TypeConversionUtils;
import com.bribevik.rwadiagnose.model.diagnostic.parameter.BoolParameterImpl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BtProtocolController implements BtInputMessageListener {

    private static final String LOGTAG = "BtProtocolController";
    private final BtConnectionHandler connectionHandler;

    /**
     * Exactly one of these two callbacks is called for each incoming message, depending on the
     * predicate the listener was registered with.
     */
    public interface IOnMessagePredicateListener {

        void onPredicateSuccessful();
        void onPredicateUnsuccessful();

    }

    /**
     * Both periods are in milliseconds, so DDM is requested half as often as DIM (1900 = 2 × 950).
     */
    private static final int DIM_REQUEST_PERIOD = 950;
    private static final int DDM_REQUEST_PERIOD = 1900;
    private static final TimeUnit DIM_REQUEST_PERIOD_TIME_UNIT = TimeUnit.MILLISECONDS;
    private static final TimeUnit DDM_REQUEST_PERIOD_TIME_UNIT = TimeUnit.MILLISECONDS;
    /**
     * A single thread runs both polling tasks, so their REQUEST commands never enter the queue
     * concurrently.
     */
    private static final int EXECUTOR_CORE_POOL_SIZE = 1;
    private final BtInputReader inputReader;
    private final BtOutputWriter outputWriter;

    /**
     * Keyed by listener, so each listener has one predicate. The concurrent map lets listeners be
     * added or removed from other threads while the reader thread iterates it.
     */
    private final Map<IOnMessagePredicateListener, Predicate<AbstractComMessage>> listeners = new ConcurrentHashMap<>();
    private final ScheduledThreadPoolExecutor threadExecutor;
    private ScheduledFuture<?> dimRequestFuture = null;
    private ScheduledFuture<?> ddmRequestFuture = null;
    /**
     * Written on the reader thread in onNewMessage() and read by toggleServiceTimerOnOff(); it
     * stays null until the first DDM arrives.
     */
    private DiagnosticDataMessage latestDdmMsg = null;

    public BtProtocolController(BtInputReader btInputReader, BtOutputWriter btOutputWriter, BtConnectionHandler connectionHandler) {
        this.connectionHandler = connectionHandler;
        inputReader = btInputReader;
        outputWriter = btOutputWriter;
        // Registers itself with the reader so decoded messages reach onNewMessage(), and so a read
        // failure can reach closeConnection().
        inputReader.setListener(this);
        threadExecutor = new ScheduledThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE);
    }

    /**
     * A listener that is already registered keeps its first predicate, and a second call is
     * ignored.
     */
    public void addListener(IOnMessagePredicateListener listener, Predicate<AbstractComMessage> predicate) {
        if (listener != null && predicate != null && !listeners.containsKey(listener)) {
            listeners.put(listener, predicate);
        }
    }

    public void removeListener(IOnMessagePredicateListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * initialDelay uses the DIM period's unit, milliseconds; setVendorId() passes 2000, so the
     * first request goes out after two seconds.
     */
    public void requestDimAndStartWorking(long initialDelay) {
        // A DIM polling task that is still running is replaced, not left polling beside the new one.
        if (dimRequestFuture != null)
            dimRequestFuture.cancel(false);
        dimRequestFuture = schedulePeriodicDimRequest(threadExecutor, initialDelay);
    }

    @Override
    public void onNewMessage(AbstractComMessage message) {
        // The first DIM ends DIM polling and starts DDM polling. Later DIMs find the DDM task
        // already set and start no second one, so DDM polling keeps its original schedule.
        if (message.getType().equals(MessageType.DIM)) {
            if (dimRequestFuture != null) {
                dimRequestFuture.cancel(false);
                dimRequestFuture = null;
            }
            if (ddmRequestFuture == null) {
                ddmRequestFuture = schedulePeriodicDataRequest(threadExecutor);
            }
        }
        // Only a DDM that really is a DiagnosticDataMessage replaces the stored one, because
        // getTimerToggleCommand() needs its service timer state.
        if (message.getType().equals(MessageType.DDM) && message instanceof DiagnosticDataMessage) {
            latestDdmMsg = (DiagnosticDataMessage) message;
        }
        runPredicateListeners(message);
    }

    private void runPredicateListeners(AbstractComMessage message) {
        if (!listeners.isEmpty()) {
                for (Map.Entry<IOnMessagePredicateListener, Predicate<AbstractComMessage>> entry : listeners.entrySet()) {
                    // Listeners are not removed after a match; each keeps getting success or
                    // failure callbacks until removeListener() is called.
                    if (entry.getValue().apply(message)) {
                        entry.getKey().onPredicateSuccessful();
                    } else {
                        entry.getKey().onPredicateUnsuccessful();
                    }
                }
        }
    }

    public void resetServiceTimer() {
        if (outputWriter != null)
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.RESET_SERVICE_TIMER));
    }

    /**
     * Before any DDM has arrived, no command is available and nothing is queued.
     */
    public void toggleServiceTimerOnOff() {
        BluetoothCommands cmd = getTimerToggleCommand();
        if (outputWriter != null && cmd != null)
            outputWriter.addCommand(new BluetoothCommandMessage(cmd));
    }

    public void setOpeningTime(int time) {
        if (outputWriter != null) {
            byte[] params = new byte[1];
            // The int is narrowed to the single parameter byte the command carries; the same
            // one-byte pattern is used by each setter below.
            params[0] = TypeConversionUtils.intToUnsignedByte(time);
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.SET_OPENING_TIME, params));
        }
    }

    public void setOpenTime(int time) {
        if (outputWriter != null) {
            byte[] params = new byte[1];
            params[0] = TypeConversionUtils.intToUnsignedByte(time);
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.SET_OPEN_TIME, params));
        }
    }

    public void setNumberOfParticipants(int numberOfParticipants) {
        if (outputWriter != null) {
            byte[] params = new byte[1];
            params[0] = TypeConversionUtils.intToUnsignedByte(numberOfParticipants);
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.SET_NUMBER_OF_PARTICIPANTS, params));
        }
    }

    public void setSlaveId(int slaveId) {
        if (outputWriter != null) {
            byte[] params = new byte[1];
            params[0] = TypeConversionUtils.intToUnsignedByte(slaveId);
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.SET_SLAVE_ID, params));
        }
    }

    public void setRainSensorTimeConfiguration(int configuredTime) {
        if (outputWriter != null) {
            byte[] params = new byte[1];
            params[0] = TypeConversionUtils.intToUnsignedByte(configuredTime);
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.SET_RAIN_SENSOR_TIME_CONFIGURATION, params));
        }
    }

    public void setVendorId(int vendorId) {
        if (outputWriter != null) {
            byte[] params = new byte[1];
            params[0] = TypeConversionUtils.intToUnsignedByte(vendorId);
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.SET_VENDOR_ID, params));
            // Queues a new DIM request cycle, delayed 2000 ms, after the vendor ID change. Any
            // running DIM poll is replaced, while an existing DDM poll keeps running.
            requestDimAndStartWorking(2000);
        }
    }

    public void setSpecialFunction(List<BoolParameterImpl> specialFunctionParameters) {
        if (outputWriter != null) {
            BluetoothCommandMessage cmdMsg;
            BluetoothCommands cmd;
            byte[] params;
            int dipNum;
            // Commands are queued in list order. For example, DIP3 with value true queues
            // ACTIVATE_SPECIAL_FUNCTION with parameter byte 3, and a value outside DIP1–DIP8 maps
            // to 0 and is skipped.
            for (BoolParameterImpl parameter : specialFunctionParameters) {
                switch (parameter.getDiagnosticValue()) {
                    case DIP1:
                        dipNum = 1;
                        break;
                    case DIP2:
                        dipNum = 2;
                        break;
                    case DIP3:
                        dipNum = 3;
                        break;
                    case DIP4:
                        dipNum = 4;
                        break;
                    case DIP5:
                        dipNum = 5;
                        break;
                    case DIP6:
                        dipNum = 6;
                        break;
                    case DIP7:
                        dipNum = 7;
                        break;
                    case DIP8:
                        dipNum = 8;
                        break;
                    default:
                        dipNum = 0;
                        break;
                }
                if (dipNum != 0) {
                    params = new byte[1];
                    params[0] = TypeConversionUtils.intToUnsignedByte(dipNum);
                    cmd = parameter.getValue() ? BluetoothCommands.ACTIVATE_SPECIAL_FUNCTION : BluetoothCommands.DEACTIVATE_SPECIAL_FUNCTION;
                    cmdMsg = new BluetoothCommandMessage(cmd, params);
                    outputWriter.addCommand(cmdMsg);
                }
            }
        }
    }

    public void requestEventLog() {
        if (outputWriter != null) {
            Log.i(LOGTAG, "Requesting ELM message from device");
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.REQUEST_ELM));
        }
    }

    public void startWatchdogErrorSimulation() {
        if (outputWriter != null) {
            Log.i(LOGTAG, "Starting Watchdog Error Simulation");
            outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.START_WATCHDOG_ERROR_SIMULATION));
        }
    }

    private BluetoothCommands getTimerToggleCommand() {
        BluetoothCommands cmd = null;
        if (latestDdmMsg != null) {
            // Asks for the opposite of the last reported state: an active timer yields
            // SET_SERVICE_TIMER_OFF, and an inactive one yields SET_SERVICE_TIMER_ON.
            cmd = latestDdmMsg.isServiceTimerActive() ? BluetoothCommands.SET_SERVICE_TIMER_OFF : BluetoothCommands.SET_SERVICE_TIMER_ON;
            Log.i(LOGTAG, "Toggling Service Timer Activeness: " + cmd);
        }
        return cmd;
    }

    /**
     * The zero initial delay sends the first DDM request as soon as the executor runs it.
     */
    private ScheduledFuture<?> schedulePeriodicDataRequest(final ScheduledThreadPoolExecutor threadExecutor) {
        return threadExecutor.scheduleAtFixedRate(
            () -> {
                if (outputWriter != null) {
                    Log.i(LOGTAG, "Requesting DDM message from device");
                    outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.REQUEST_DDM));
                }
                },
            0, DDM_REQUEST_PERIOD, DDM_REQUEST_PERIOD_TIME_UNIT);
    }

    private ScheduledFuture<?> schedulePeriodicDimRequest(final ScheduledThreadPoolExecutor threadExecutor, long initialDelay) {
        return threadExecutor.scheduleAtFixedRate(
            () -> {
                if (outputWriter != null) {
                    Log.i(LOGTAG, "Requesting DIM message from device");
                    outputWriter.addCommand(new BluetoothCommandMessage(BluetoothCommands.REQUEST_DIM));
                }
                },
            initialDelay, DIM_REQUEST_PERIOD, DIM_REQUEST_PERIOD_TIME_UNIT);
    }

    /**
     * cancel(false) lets a request already running finish queuing its command. Clearing the
     * futures lets onNewMessage() tell that no task is active.
     */
    public void halt() {
        if (dimRequestFuture != null) {
            dimRequestFuture.cancel(false);
            dimRequestFuture = null;
        }
        if (ddmRequestFuture != null) {
            ddmRequestFuture.cancel(false);
            ddmRequestFuture = null;
        }
        threadExecutor.shutdown();
    }

    /**
     * Also called from the reader thread when the input stream fails without a kill().
     */
    public void closeConnection() {
        halt();
        connectionHandler.closeConnection();
    }
}
