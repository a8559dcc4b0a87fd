/*
 * Holds one 8-byte application id and uses it both to build an encrypted activation request and to
 * check the vendor's reply. A caller first creates a random request number, then builds the
 * request code with it, and later passes the vendor's code together with that same request number
 * to resolve it.
 */
package com.quavaria.creditcodeconsumer.codeio;

import com.quavaria.creditcodeconsumer.model.ResolvedVendorActivationCode;

import java.security.SecureRandom;

public class CreditCodeConsumer {
	
	private final byte[] applicationId;
	private final VendorActivationRequestCodeGenerator vendorReqGenerator;
	private final VendorActivationCodeDecoder vendorActDecoder;
	
	/**
	 * Only a non-null array of exactly 8 bytes is accepted, and it is stored as given; anything
	 * else throws InstantiationException.
	 */
	public CreditCodeConsumer(byte[] applicationId) throws InstantiationException {
		if(applicationId != null && applicationId.length == 8){
			this.applicationId = applicationId;
			this.vendorReqGenerator = new VendorActivationRequestCodeGenerator();
			this.vendorActDecoder = new VendorActivationCodeDecoder();
		} else {
			throw new InstantiationException("Init of class instance failed as applicationId must be not null and not 0");
		}
	}
	
	/**
	 * A new random 4-byte value on each call, matching the 4-byte length that the generator and
	 * decoder require.
	 */
	public byte[] createNewRequestNumber() {
		
		SecureRandom random = new SecureRandom();
		byte[] requestNumber = new byte[4];

		random.nextBytes(requestNumber);
		
		return requestNumber;
	}


	/**
	 * Null when the request number is not 4 bytes or encryption fails.
	 */
	public byte[] generateActivationRequestCode(byte[] requestNumber) {
		 if(vendorReqGenerator != null){
			 return vendorReqGenerator.generateRequestCode(this.applicationId, requestNumber);
		 } else {
			 return null;
		 }
	}


	/**
	 * Null unless the code decodes, passes its CRC8 check and carries this application id and the
	 * given request number.
	 */
	public ResolvedVendorActivationCode resolveVendorActivationCode(byte[] vendorcode,
			byte[] requestNumber){
		if(vendorActDecoder != null) {
			return vendorActDecoder.resolve(vendorcode, this.applicationId, requestNumber);
		} else {
			return null;
		}
	}

}
