/*
 * Lists message kinds by the type id MessageHeader matches; UNKNOWN (0) is its fallback.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

public enum MessageType {
	UNKNOWN(0),
	DDM(1),
	DIM(2),
	PASS_DEPRECATED(3),
	ELM(4);
	
	private int idValue;
	
	private MessageType(int idValue)
	{
		this.idValue = idValue;
	}
	
	public int getIdValue(){
		return idValue;
	}
}
