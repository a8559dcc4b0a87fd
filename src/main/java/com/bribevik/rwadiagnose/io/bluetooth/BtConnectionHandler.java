package com.bribevik.rwadiagnose.io.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.activations.IVendorStoreManager;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.ConnectionVerificator;
import com.bribevik.rwadiagnose.io.bluetooth.connverification.IConnectionVerifier;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.DiagnosticModelUpdater;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticModel;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.io.IOException;

/**
 * Owns one device connection: connect thread, reader, writer and protocol controller. Connect
 * progress is forwarded as toasts and to an optional listener. Everything is torn down on failed
 * verification or on ACL disconnect of the connected device.
 */
public class BtConnectionHandler implements BtConnectionEstablishmentListener,
		ConnectionVerificator.IOnVerificationResultListener {

	private static final String LOGTAG = "BtConnectionHandler";

	private final IMessageDispatcher dispatcher;

	private BtConnectThread btConnectThread;
	private BtInputReader btInputReader;
	private BtOutputWriter btOutputWriter;
	private BtProtocolController btProtocolController;
	private BluetoothSocket btSocket = null;
	private BroadcastReceiver mReceiver = null;

	private final MainActivity mainActivity;
	private final Context context;
	private final DiagnosticModel diagnosticModel;
	
	private BtConnectionEstablishmentListener listener;
	
	/**
	 * mainActivity must be non-null, since its dispatcher is read here. The socket is not known
	 * yet, so reader and writer get their streams only in connectSucceeded.
	 */
	public BtConnectionHandler(final BluetoothDevice device, final BluetoothAdapter bluetoothAdapter,
							   final Context context, final MainActivity mainActivity) {
		mReceiver = createReceiver();

		// for setup work, the established socket on connection, and the corresponding readers/writers
		// will be set!
		btConnectThread = new BtConnectThread(device, bluetoothAdapter);
		btConnectThread.setListener(this);
		btInputReader = new BtInputReader();
		btOutputWriter = new BtOutputWriter();
		btProtocolController = new BtProtocolController(btInputReader, btOutputWriter, this);

		this.context = context;
		this.mainActivity = mainActivity;
		this.dispatcher = mainActivity.getMessageDispatcher();
		this.diagnosticModel = new DiagnosticModel(context);
	}

	/**
	 * Verification is started before the connect thread, so it is already running when the
	 * connection comes up. The verifier is returned for the caller to observe.
	 */
	public IConnectionVerifier connect(IVendorStoreManager vendorStoreManager,
			IAppDataSettings dataSettings) {
		ConnectionVerificator connectionVerificator = new ConnectionVerificator(this,
				this.btProtocolController, vendorStoreManager, dataSettings);
		connectionVerificator.addListener(this);
		connectionVerificator.startVerification();
		this.btConnectThread.start();
		return connectionVerificator;
	}
	
	/**
	 * Both streams are fetched before either thread starts, so an IOException leaves reader and
	 * writer unstarted. Updater and dispatcher are set before start, so the reader has them from
	 * its first message.
	 */
	private boolean initIoStreams(BluetoothSocket btSocket, DiagnosticModelUpdater modelUpdater) {
		boolean streamsInializedSuccessful = true;
		try {
			btInputReader.setInputStream(btSocket.getInputStream());
			btInputReader.setModelUpdater(modelUpdater);
			btInputReader.setDispatcher(this.dispatcher);
			btOutputWriter.setOutputStream(btSocket.getOutputStream());
			btInputReader.start();
			btOutputWriter.start();
		} catch (IOException e) {
			streamsInializedSuccessful = false;
			Log.e(LOGTAG, "Exception occured during input and output stream setting!", e);
		}
		return streamsInializedSuccessful;
	}

	/**
	 * May run before a connection exists. btSocket is then null, and unregistering an unregistered
	 * receiver hits the ignored IllegalArgumentException. Unregistering is posted to the UI thread
	 * and may finish after this returns.
	 */
	public void cancel() {
		unregisterBtStateReceiver();

		btProtocolController.halt();
		btInputReader.kill();
		btOutputWriter.kill();
		btConnectThread.cancel();
		
		if (btSocket != null) {
			try {
				btSocket.close();
			} catch (IOException e) {
				Log.e(LOGTAG, "Exception occured when closing bluetooth socket: " + e);
			}
			btSocket = null;
		}
	}

	/**
	 * Ueber diese Methode werden Nachrichten an die grafischen Oberflaechen gesendet.
	 */
	private void notifyUiDeviceDisconnect() {
		// Callers may run on background threads, so the activity callback is posted to the UI
		// thread.
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.deviceConnectionDestroyed();
				}
			});
		}
	}

	/**
	 * Meldet sich fuer Verbindungsabbruche per Bluetooth eines beliebigen Geraetes bei der Activity MainActivity an
	 */
	private void registerBtStateReceiver() {
		final IntentFilter filterDisconnect = new IntentFilter();
		filterDisconnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.registerReceiver(mReceiver, filterDisconnect);
				}
			});
		}
	}

	/**
	 * Meldet sich fuer Verbindungsabbruche per Bluetooth eines beliebigen Geraetes bei der Activity MainActivity ab
	 */
	private void unregisterBtStateReceiver() {
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						mainActivity.unregisterReceiver(mReceiver);
					} catch (IllegalArgumentException e) {
						// ignore -> maybe already unregistered
					}
				}
			});
		}
	}

	/**
	 * Erstellung eines BroadcastReceiver, welcher sich auf die Aktion ACL_DISCONNECTED bezieht.
	 * Sobald ein Geraet vom Empfaenger getrennt wird (Kabeltrennung, Low-Power, Reichweite)
	 * wird diese Nachricht zurueck gesendet und vom Receiver ausgelesen
	 */
	private BroadcastReceiver createReceiver() {
	    return new BroadcastReceiver() {
	        @Override
			public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            
	            Log.i(LOGTAG, "Received Action: " + action);
	            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
	            	Log.i(LOGTAG, "Received Action: " + action);
		        	// Geraet trennen
		        	BluetoothDevice disconnectedDevice = (BluetoothDevice) 
							intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        	Log.i(LOGTAG, "Disconnected device: " + disconnectedDevice.getName() + " - " +
                            disconnectedDevice.getAddress());
		        	
		        	// Only a disconnect of this connection's device closes it. btSocket is null
		        	// before connectSucceeded, so earlier events are ignored.
		        	if (btSocket != null && btSocket.getRemoteDevice().getAddress()
		        			.equals(disconnectedDevice.getAddress())) {
			        	closeConnection();
		        	}
		        } 
	        }
	    };
	}
	
	public void closeConnection() {
		cancel();
		notifyUiDeviceDisconnect();
	}

	/**
	 * Der hier gesetzte Listener wird verwendet, um UI Nachrichten auszuloesen.
	 * Dieser Listener kann somit nur gesetzt werden, solange die App in der Vordergrund laeuft.  
	 */
	public void setListener(BtConnectionEstablishmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Anzeigen eines Toasts mit der uebergebenen Nachricht
	 * @param msg
	 */
	private void showToast(final String msg) {
		// Toasts are created on the UI thread, while the callers here run on the connect thread.
		if (mainActivity != null && context != null) {
			mainActivity.runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					toast.show();
				}
			});
		}
	}

	@Override
	public void isConnecting(String deviceName) {
		showToast("Verbinde mit "+deviceName);
		if (listener != null) {
			listener.isConnecting(deviceName);
		}
	}

	@Override
	public void connectionAttempt(int numberOfAttempt) {
		showToast("Verbindungsversuch "+numberOfAttempt);
		if (listener != null) {
			listener.connectionAttempt(numberOfAttempt);
		}
	}

	@Override
	public void connectSucceeded() {
		showToast("Verbindung erfolgreich hergestellt");
		// Bluetooth-Socket vom Verbindungs-Thread uebernehmen
		btSocket = btConnectThread.getBtSocket();
		registerBtStateReceiver();
		// Waehrende Kommunikation werden die Einstellungen durch eingehende Daten geaendert
		// -> hierzu wird das updateModel verwendet. Es verarbeitet die einzelnen Parameterinhalte.
		final DiagnosticModelUpdater updateModel = new DiagnosticModelUpdater(this.diagnosticModel);
		if (initIoStreams(btSocket, updateModel)) {
			// IO Streams erfolgreich gesetzt -> das Arbeiten mit dem Vendor kann beginnen!
			btProtocolController.requestDimAndStartWorking(0L);
			if (listener != null) {
				listener.connectSucceeded();
			}
		} else {
			// connectFailed() tells the listener.
			connectFailed();
		}
	}

	@Override
	public void connectFailed() {
		showToast("Verbindungsaufbau fehlgeschlagen");
		if (listener != null) {
			listener.connectFailed();
		}
	}

	@Override
	public void onVerificationCompleted(boolean verificationSuccessful) {
		Log.i(LOGTAG, "Verification completed. Successful: " + verificationSuccessful);
		// A failed verification tears the connection down and tells the UI.
		if (!verificationSuccessful) {
			closeConnection();
		}
	}

	public BtProtocolController getBtProtocolController() {
		return btProtocolController;
	}

	public IMessageDispatcher getMessageDispatcher() {
		return this.dispatcher;
	}

	public DiagnosticModel getDiagnosticModel() {
		return diagnosticModel;
	}
}
