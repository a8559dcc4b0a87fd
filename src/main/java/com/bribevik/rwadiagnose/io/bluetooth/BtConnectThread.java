package com.bribevik.rwadiagnose.io.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Opens an RFCOMM connection to one device in up to MAX_RETRIES attempts. Progress is reported
 * through the listener on this thread.
 */
public class BtConnectThread extends Thread {

	private static final String LOGTAG = "BtConnectThread";
	private static final int MAX_RETRIES = 3;
	/**
	 * Standard Serial Port Profile UUID. The remote device must offer its serial service under it.
	 */
	private static final String UUID_SERIAL_PORT_PROFILE =
			"00001101-0000-1000-8000-00805F9B34FB";
	private final BluetoothSocket mmSocket;
	private final BluetoothDevice mmDevice;
	private final BluetoothAdapter mBluetoothAdapter;
	private BtConnectionEstablishmentListener listener = null;
	private boolean isFailed = false;

	public BtConnectThread(final BluetoothDevice device, final BluetoothAdapter btAdapt) {
		// Use a temporary object that is later assigned to mmSocket,
		// because mmSocket is final
		this.mBluetoothAdapter = btAdapt;
		BluetoothSocket tmp = null;
		mmDevice = device;

		// Get a BluetoothSocket to connect with the given BluetoothDevice
		try {
			tmp = device.createRfcommSocketToServiceRecord(getSerialPortUUID());
		} catch (IOException e) {
			isFailed = true;
		}
		mmSocket = tmp;
	}

	@Override
	public void run() {
		// Cancel discovery because it will slow down the connection
		mBluetoothAdapter.cancelDiscovery();
		if (listener != null) {
			listener.isConnecting(mmDevice.getName());
		}

		int numberOfAttempts = 0;
		// try to establish connection to bluetooth device... including retries
		// A socket that could not be created is reported as a failed connect at once.
		boolean tryEstablishing = !isFailed;
		if (isFailed && listener != null) {
			listener.connectFailed();
		}
		// Ends on a connected socket or after the third failed attempt. Earlier failures go
		// straight into the next attempt with no delay.
		while (tryEstablishing && !mmSocket.isConnected()) {
			numberOfAttempts++;
			if (listener != null) {
				listener.connectionAttempt(numberOfAttempts);
			}
			Log.e(LOGTAG, "Connection attempt #" + numberOfAttempts);
			try {
	            // Connect the device through the socket. This will block
	            // until it succeeds or throws an exception
	            mmSocket.connect();
	        } catch (IOException connectException) {
				// Only the last failure closes the socket and reports connectFailed. With 3
				// retries, failures of attempts 1 and 2 are only logged.
				if (numberOfAttempts == MAX_RETRIES) {
					// we reached the maximum of attempts -> inform user about connection error
					tryEstablishing = false;
					if (listener != null) {
						listener.connectFailed();
					}
					Log.e(LOGTAG, "Connection establishing failed", connectException);
					try {
						mmSocket.close();
					} catch (IOException closeException) {
						Log.e(LOGTAG, "Connection close after failed establishing failed", closeException);
					}
				}
	        }
		}

		// If we still had a connection -> inform user
		if (mmSocket != null && mmSocket.isConnected()) {
			if (listener != null) {
				listener.connectSucceeded();
			}
		}
	}

	/**
	 * Will cancel an in-progress connection, and close the socket
	 */
	public void cancel() {
		// Called from BtConnectionHandler.cancel(). Errors on close are ignored.
		try {
			if (mmSocket != null)
				mmSocket.close();
		} catch (IOException e) { }
	}

	public BluetoothSocket getBtSocket() {
		return mmSocket;
	}
	
	
	/**
	 * Liefert die UUID des Serial Port Profile (SPP), ueber das die
	 * RFCOMM-Verbindung aufgebaut wird.
	 */
	private UUID getSerialPortUUID() {
		return UUID.fromString(UUID_SERIAL_PORT_PROFILE);
	}
	
	/*
	 * Der hier gesetzte Listener wird verwendet, um UI Nachrichten auszuloesen.
	 * Dieser Listener kann somit nur gesetzt werden, solange die App in der Vordergrund laeuft.
	 */
	public void setListener(BtConnectionEstablishmentListener listener) {
		// Must be set before start() or early callbacks are missed. Callbacks run on this thread,
		// not the UI thread.
		this.listener = listener;
	}
}
