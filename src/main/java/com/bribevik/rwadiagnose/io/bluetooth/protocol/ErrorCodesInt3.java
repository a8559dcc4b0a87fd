/*
 * Pairs four bit positions, 0 to 3, with the diagnostic error codes they report, so a caller
 * testing bit n of a value can look up mappedError for that bit.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

public enum ErrorCodesInt3 {
	ERROR_BIT_0(0, DiagnosticErrorCode.SERVICETIMER_CHANGE),
	ERROR_BIT_1(1, DiagnosticErrorCode.SPECIAL_FUNCTIONS_CHANGE),
	ERROR_BIT_2(2, DiagnosticErrorCode.RESET_PRESSED),
	ERROR_BIT_3(3, DiagnosticErrorCode.DEVICE_REBOOT);
	
	
	public final int bitPosition;
	public final DiagnosticErrorCode mappedError;
	
	private ErrorCodesInt3(int bitPosition, DiagnosticErrorCode mappedError){
		this.bitPosition = bitPosition;
		this.mappedError = mappedError;
	}
}
