package com.quavaria.creditcodeconsumer.model;

import com.quavaria.creditcodeconsumer.codeio.CodeFormatter;

/**
 * The content of a vendor activation code that decrypted and passed its CRC check. Built by
 * VendorActivationCodeDecoder; the arrays are kept by reference, not copied.
 */
public class ResolvedVendorActivationCode {

	private final byte[] decryptedCode;
	private final byte[] applicationInstanceId;
	private final byte[] requestNumber;
	private final int vendorId;
	private final String vendorAbbreviation;
	/**
	 * In months of 30 days, 0..255.
	 */
	private final int activationDuration;

	public ResolvedVendorActivationCode(byte[] decryptedCode,
			byte[] applicationInstanceId,
			byte[] requestNumber,
			int vendorId,
			String vendorAbbreviation,
			int activationDuration) {
		this.decryptedCode = decryptedCode;
		this.applicationInstanceId = applicationInstanceId;
		this.requestNumber = requestNumber;
		this.vendorId = vendorId;
		this.vendorAbbreviation = vendorAbbreviation;
		this.activationDuration = activationDuration;
	}

	public byte[] getApplicationInstanceId() {
		return applicationInstanceId;
	}

	public byte[] getRequestNumber() {
		return requestNumber;
	}

	public int getVendorId() {
		return vendorId;
	}

	public String getVendorAbbreviation() {
		return vendorAbbreviation;
	}

	public int getActivationDuration() {
		return activationDuration;
	}

	@Override
	public String toString() {
		// Byte arrays are shown as hex, e.g. "0A1B".
		return "ResolvedVendorActivationCode [decryptedCode=" + CodeFormatter.bytesToHex(decryptedCode)
				+ ", applicationInstanceId=" + CodeFormatter.bytesToHex(applicationInstanceId)
				+ ", requestNumber=" + CodeFormatter.bytesToHex(requestNumber)
				+ ", vendorId=" + vendorId
				+ ", vendorAbbreviation=" + vendorAbbreviation
				+ ", activationDuration=" + activationDuration + "]";
	}
}
