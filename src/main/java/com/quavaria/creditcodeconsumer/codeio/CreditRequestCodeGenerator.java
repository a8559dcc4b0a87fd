/*
 * Packs an 8-byte instance id, a 4-byte request number, a 3-byte vendor id and a version byte into
 * one 16-byte block and encrypts it with Cryptor. Input of the wrong length or an encryption
 * failure is logged and yields null instead of an exception.
 */
package com.quavaria.creditcodeconsumer.codeio;

import android.util.Log;

import com.quavaria.creditcodeconsumer.encryption.Cryptor;
import com.quavaria.creditcodeconsumer.encryption.CryptorException;

import java.nio.ByteBuffer;

public class CreditRequestCodeGenerator {
	private static final String LOGTAG = "CreditRequestCodeGen";
	private static final int EXPECTED_APP_INSTANCE_ID_LENGTH = 8;
	private static final int EXPECTED_REQUEST_NUMBER_LENGTH = 4;
	private static final int EXPECTED_VENDOR_ID_LENGTH = 3;
	private static final byte REQUEST_CODE_VERSION = 0x01;
	private final Cryptor cryptor = new Cryptor();
	
	public CreditRequestCodeGenerator() {}

	public byte[] generateRequestCode(byte[] applicationInstanceId,
			byte[] requestNumber,
			byte[] vendorId) {
		byte[] creditRequestCode = null;
		
		if(validateInput(applicationInstanceId, requestNumber, vendorId)) {
			// 8 + 4 + 3 + 1 = 16 bytes fill the buffer exactly; validateInput has already fixed
			// these lengths, so no put can overflow it.
			ByteBuffer creditRequestBuffer = ByteBuffer.wrap(new byte[16]);
			creditRequestBuffer.put(applicationInstanceId);
			creditRequestBuffer.put(requestNumber);
			creditRequestBuffer.put(vendorId);
			creditRequestBuffer.put(REQUEST_CODE_VERSION);
			
			try {
				// array() hands over the whole backing array, whatever the buffer position.
				creditRequestCode = cryptor.encrypt(creditRequestBuffer.array());
			} catch (CryptorException e) {
				Log.e(LOGTAG, "Exception occured during encryption: " + e.getMessage());
			}
		} else {
			Log.e(LOGTAG, "Exception occured during CreditRequestCode generation: Inappropriate input");
		}
		
		return creditRequestCode;
	}
	
	/**
	 * All three arrays must be non-null and have exactly the expected lengths; one failure rejects
	 * the request.
	 */
	private boolean validateInput(byte[] applicationInstanceId,
			byte[] requestNumber,
			byte[] vendorId) {
		return applicationInstanceId != null && applicationInstanceId.length == EXPECTED_APP_INSTANCE_ID_LENGTH &&
				requestNumber != null && requestNumber.length == EXPECTED_REQUEST_NUMBER_LENGTH &&
				vendorId != null && vendorId.length == EXPECTED_VENDOR_ID_LENGTH;
	}

}
