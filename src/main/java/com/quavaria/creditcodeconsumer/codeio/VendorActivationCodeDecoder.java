/*
 * Turns a 32-byte vendor activation code into a ResolvedVendorActivationCode. It checks the input
 * lengths, decrypts with Cryptor.decrypt192, splits the 24-byte plaintext into fields and checks
 * its trailing CRC8 byte. The result is accepted only if its instance id and request number equal
 * the ones the caller used for the request. Each failure yields null instead of an exception, and
 * decryption failures are logged.
 */
package com.quavaria.creditcodeconsumer.codeio;

import android.util.Log;

import com.fenlavan.onewire.utils.CRC8;
import com.quavaria.creditcodeconsumer.encryption.Cryptor;
import com.quavaria.creditcodeconsumer.encryption.CryptorException;
import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class VendorActivationCodeDecoder {
	private static final String LOGTAG = "VendorCodeDecoder";
	/**
	 * Plaintext layout: 8 instance id + 4 request number + 2 vendor id + 8 abbreviation + 1
	 * duration + 1 CRC8 = 24 bytes.
	 */
	private static final int EXPECTED_DECRYPTED_CODE_LENGTH = 24;
	private static final int EXPECTED_VENDOR_CODE_LENGTH = 32;
	private static final int EXPECTED_APP_INSTANCE_ID_LENGTH = 8;
	private static final int EXPECTED_REQUEST_NUMBER_LENGTH = 4;
	
	private final Cryptor cryptor = new Cryptor();

	public VendorActivationCodeDecoder() {}
	
	public ResolvedVendorActivationCode resolve(byte[] vendorcode, byte[] applicationInstanceId, byte[] requestNumber) {
		ResolvedVendorActivationCode resolvedVendorActivationCode = null;
		
		if(validateInput(vendorcode, applicationInstanceId, requestNumber)) {
			byte[] decryptedCode = null;
			try {
				decryptedCode = cryptor.decrypt192(vendorcode);
				resolvedVendorActivationCode = validateDecodedCode(decode(decryptedCode),applicationInstanceId,requestNumber);
			} catch (CryptorException e) {
				// Logs the message of the exception wrapped inside CryptorException.
				Log.e(LOGTAG, "Exception occured during Vendor Activation Code decryption: " + e.getOriginalException().getMessage());
			}
		}
		
		return resolvedVendorActivationCode;
	}
	
	private boolean validateInput(byte[] vendorcode, byte[] applicationInstanceId, byte[] requestNumber){
		return vendorcode != null && vendorcode.length == EXPECTED_VENDOR_CODE_LENGTH &&
				applicationInstanceId != null && applicationInstanceId.length == EXPECTED_APP_INSTANCE_ID_LENGTH &&
				requestNumber != null && requestNumber.length == EXPECTED_REQUEST_NUMBER_LENGTH;
	}
	
	/**
	 * Arrays.equals compares contents, so a code made for another device or another request number
	 * is rejected even if its CRC is valid.
	 */
	private ResolvedVendorActivationCode validateDecodedCode(ResolvedVendorActivationCode resolvedVendorActivationCode,
			byte[] applicationInstanceId,
			byte[] requestNumber) {
		if(resolvedVendorActivationCode != null &&
				Arrays.equals(resolvedVendorActivationCode.getApplicationInstanceId(), applicationInstanceId) &&
				Arrays.equals(resolvedVendorActivationCode.getRequestNumber(), requestNumber)) {
			return resolvedVendorActivationCode;
		} else {
			return null;
		}
	}

	private ResolvedVendorActivationCode decode(byte[] decryptedCode) {
		ResolvedVendorActivationCode resolvedVendorActivationCode = null;
		Log.i(LOGTAG,"Decoding data to generate ResolvedVendorActivationCode");
		// A plaintext of any other length skips decoding and returns null.
		if(decryptedCode.length == EXPECTED_DECRYPTED_CODE_LENGTH) {
			Log.i(LOGTAG,"Sufficient data for decoding to ResolvedVendorActivationCode");
			ByteBuffer buffer = ByteBuffer.wrap(decryptedCode);
		
			byte[] applicationInstanceId = new byte[8];
			byte[] requestNumber = new byte[4];
			byte [] vendorId = new byte[2];
			byte[] vendorAbbreviation = new byte[8];
			byte[] activationDurationByte = new byte[1];
			byte[] crc8 = new byte[1];
			
			// Each relative get moves the position on, so this order must match the byte layout.
			buffer
			.get(applicationInstanceId,0,8)
			.get(requestNumber,0,4)
			.get(vendorId,0,2)
			.get(vendorAbbreviation,0,8)
			.get(activationDurationByte,0,1)
			.get(crc8,0,1);
			
			String vendorAbbreviationString = null;
			try {
				// If the charset lookup fails, the abbreviation stays null and decoding goes on.
				vendorAbbreviationString = new String(vendorAbbreviation, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(LOGTAG,"Exception occured during Vendor Abbreviation encoding from Vendor Activation Code: " + e.getMessage());
			}
			Log.i(LOGTAG,"Checking CRC8 for decoding to ResolvedVendorActivationCode");
			// CRC over the first 23 bytes from a start value of 0; the result is 0..255. putInt
			// writes big-endian, so index 3 holds the low byte. For example, CRC 0xA7 gives
			// {0,0,0,(byte)0xA7}, which compares equal to a stored byte of (byte)0xA7.
			int crc8IntValue = CRC8.compute(decryptedCode, 0, decryptedCode.length - 1);
			final ByteBuffer crc8ByteBuffer = ByteBuffer.allocate(4).putInt(crc8IntValue);
			byte[] crc8Bytes = crc8ByteBuffer.array();

			if (crc8[0] == crc8Bytes[3]) {
				Log.i(LOGTAG,"Successfully checked CRC8 for decoding to ResolvedVendorActivationCode");
				// Prefixing three zero bytes reads the duration as unsigned, so 0xC8 gives 200
				// instead of -56.
				ByteBuffer activationDurationBuffer = ByteBuffer.wrap(ArrayUtils.addAll(new byte[] {0x0,0x0,0x0}, activationDurationByte[0]));
				activationDurationBuffer.order(ByteOrder.BIG_ENDIAN);
				int activationDuration = activationDurationBuffer.getInt();
				Log.i(LOGTAG,"Found activation duration of:" + activationDuration);
				// The two vendor id bytes become an unsigned value, e.g. {0x01, 0x02} gives 258.
				ByteBuffer vendorIdBuffer = ByteBuffer.wrap(ArrayUtils.addAll(new byte[] {0x0,0x0}, vendorId));
				vendorIdBuffer.order(ByteOrder.BIG_ENDIAN);
				int vendorIdInt = vendorIdBuffer.getInt();
				Log.i(LOGTAG,"Found vendorId of:" + vendorIdInt);
				resolvedVendorActivationCode = new ResolvedVendorActivationCode(
						decryptedCode,
						applicationInstanceId, 
						requestNumber,
						vendorIdInt,
						vendorAbbreviationString,
						activationDuration);
				Log.i(LOGTAG,"Generated temporary ResolvedVendorActivationCode:\n" + resolvedVendorActivationCode.toString());
			}
		} 
		if(resolvedVendorActivationCode != null) {
			Log.i(LOGTAG,"Decoding of ResolvedVendorActivationCode successful");
		} else {
			Log.i(LOGTAG,"Decoding of ResolvedVendorActivationCode unsuccessful");
		}
		return resolvedVendorActivationCode;
	}
}
