package com.bribevik.rwadiagnose.io.bluetooth;

/**
 * Interface, welches verwendet wird, um UI Nachrichten in der Gui anzuzeigen.
 */
public interface BtConnectionEstablishmentListener {
	
	/**
	 * BtConnectThread calls these on its own thread, not the UI thread.
	 */
	public void isConnecting(String deviceName);
	public void connectionAttempt(int numberOfAttempt);
	public void connectSucceeded();
	public void connectFailed();
}
