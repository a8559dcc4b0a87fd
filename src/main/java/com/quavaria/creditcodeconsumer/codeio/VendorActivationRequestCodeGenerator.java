/*
 * Builds a 16-byte activation request from an 8-byte instance id, a 4-byte request number and 3
 * zero bytes. A CRC8 of those 15 bytes becomes the last byte, and the whole block is encrypted
 * with Cryptor. Input of the wrong length or an encryption failure is logged and returns null.
 */
package com.quavaria.creditcodeconsumer.codeio;

import android.util.Log;

import com.fenlavan.onewire.utils.CRC8;
import com.quavaria.creditcodeconsumer.encryption.Cryptor;
import com.quavaria.creditcodeconsumer.encryption.CryptorException;

import java.nio.ByteBuffer;

public class VendorActivationRequestCodeGenerator {
	private static final String LOGTAG = "ActivationReqCodeGen";
	private static final int EXPECTED_APP_INSTANCE_ID_LENGTH = 8;
	private static final int EXPECTED_REQUEST_NUMBER_LENGTH = 4;
	private static final int FULL_CODE_BYTE_LENGTH = 16;
	private final Cryptor cryptor = new Cryptor();
	

	public VendorActivationRequestCodeGenerator() {}

	public byte[] generateRequestCode(byte[] applicationInstanceId, byte[] requestNumber) {
		byte[] creditRequestCode = null;
		
		if(validateInput(applicationInstanceId, requestNumber)) {
			ByteBuffer creditRequestBuffer = ByteBuffer.wrap(new byte[FULL_CODE_BYTE_LENGTH]);
			creditRequestBuffer.put(applicationInstanceId);
			creditRequestBuffer.put(requestNumber);
			creditRequestBuffer.put(getZeroPadding());
			
			// The CRC covers backing-array bytes 0..14 while byte 15 is still zero; the buffer
			// position is now 15, so the next put fills the last slot.
			int crc8 = CRC8.compute(creditRequestBuffer.array(), 0, FULL_CODE_BYTE_LENGTH -1);
			// compute returns 0..255 and putInt is big-endian, so index 3 is the CRC itself, e.g.
			// 0x5C gives {0,0,0,0x5C}.
			final ByteBuffer crc8ByteBuffer = ByteBuffer.allocate(4).putInt(crc8);
			byte[] crc8Bytes = crc8ByteBuffer.array();		
			// The logged data still shows a zero in the CRC position.
			Log.d(LOGTAG, "crcResult : " + crc8 + " Data: " + CodeFormatter.bytesToHex(creditRequestBuffer.array()));
			creditRequestBuffer.put(crc8Bytes[3]);
			
			try {
				creditRequestCode = cryptor.encrypt(creditRequestBuffer.array());
			} catch (CryptorException e) {
				Log.e(LOGTAG, "Exception occured during encryption: " + e.getMessage());
			}
		} else {
			Log.e(LOGTAG, "Exception occured during CreditRequestCode generation: Inappropriate input");
		}
		
		return creditRequestCode;
	}


	
	private boolean validateInput(byte[] applicationInstanceId, byte[] requestNumber) {
		return applicationInstanceId != null && applicationInstanceId.length == EXPECTED_APP_INSTANCE_ID_LENGTH &&
				requestNumber != null && requestNumber.length == EXPECTED_REQUEST_NUMBER_LENGTH;
	}
	
	/**
	 * A new zeroed array on each call fills bytes 12..14.
	 */
	private byte[] getZeroPadding() {
		return new byte[3];
	}
}
