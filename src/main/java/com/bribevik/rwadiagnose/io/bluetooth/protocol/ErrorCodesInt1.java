/*
 * Maps the bits of the first error-code integer to DiagnosticErrorCode values. Each constant pairs
 * a zero-based bit index, 0 through 9, with the error that bit reports when it is set. Bits 10 and
 * above have no constant here.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

public enum ErrorCodesInt1 {
    ERROR_BIT_0(0, DiagnosticErrorCode.OUTTAGE),
    ERROR_BIT_1(1, DiagnosticErrorCode.SERVICETIMER_EXPIRED),
    ERROR_BIT_2(2, DiagnosticErrorCode.AKKUMULATOR_OUTTAGE),
    ERROR_BIT_3(3, DiagnosticErrorCode.TEMPERATURE_LIMIT),
    ERROR_BIT_4(4, DiagnosticErrorCode.INVALID_NUMBER_PARTICIPANTS),
    ERROR_BIT_5(5, DiagnosticErrorCode.RAIN_SENSOR_ALARM),
    ERROR_BIT_6(6, DiagnosticErrorCode.WIND_SENSOR_ALARM),
    ERROR_BIT_7(7, DiagnosticErrorCode.ERROR_EQUALS_ALARM_ALARM),
    ERROR_BIT_8(8, DiagnosticErrorCode.CHECKSUM_MISMATCH),
    ERROR_BIT_9(9, DiagnosticErrorCode.WATCHDOG_RUNTIME_ERROR);

    /**
     * Zero-based, so bit 3 corresponds to the mask value 8 (1 << 3).
     */
    public final int bitPosition;
    /**
     * More than one constant could map to the same error in principle, but the ten constants shown
     * all map to different codes.
     */
    public final DiagnosticErrorCode mappedError;

    ErrorCodesInt1(final int bitPosition, final DiagnosticErrorCode mappedError) {
        this.bitPosition = bitPosition;
        this.mappedError = mappedError;
    }
}
