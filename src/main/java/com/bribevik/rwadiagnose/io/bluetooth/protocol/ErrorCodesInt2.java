/*
 * Maps bits 0 through 15 of the second error-code integer to per-line DiagnosticErrorCode values.
 * The bits form four groups of four, one group per line in the order external, automatic, manual
 * and engine. Within each group, the bits follow the order alarm, cable, bypass and undefined. For
 * example, bit 9 falls in group 9 / 4 = 2 (manual) at slot 9 % 4 = 1 (cable).
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

public enum ErrorCodesInt2 {
    ERROR_BIT_0(0, DiagnosticErrorCode.EXTERNALLINE_ALARM),
    ERROR_BIT_1(1, DiagnosticErrorCode.EXTERNALLINE_CABEL),
    ERROR_BIT_2(2, DiagnosticErrorCode.EXTERNALLINE_BYPASS),
    ERROR_BIT_3(3, DiagnosticErrorCode.EXTERNALLINE_UNDEFINED),
    ERROR_BIT_4(4, DiagnosticErrorCode.AUTOMATICLINE_ALARM),
    ERROR_BIT_5(5, DiagnosticErrorCode.AUTOMATICLINE_CABEL),
    ERROR_BIT_6(6, DiagnosticErrorCode.AUTOMATICLINE_BYPASS),
    ERROR_BIT_7(7, DiagnosticErrorCode.AUTOMATICLINE_UNDEFINED),
    ERROR_BIT_8(8, DiagnosticErrorCode.MANUALLINE_ALARM),
    ERROR_BIT_9(9, DiagnosticErrorCode.MANUALLINE_CABEL),
    ERROR_BIT_10(10, DiagnosticErrorCode.MANUALLINE_BYPASS),
    ERROR_BIT_11(11, DiagnosticErrorCode.MANUALLINE_UNDEFINED),
    ERROR_BIT_12(12, DiagnosticErrorCode.ENGINELINE_ALARM),
    ERROR_BIT_13(13, DiagnosticErrorCode.ENGINELINE_CABEL),
    ERROR_BIT_14(14, DiagnosticErrorCode.ENGINELINE_BYPASS),
    ERROR_BIT_15(15, DiagnosticErrorCode.ENGINELINE_UNDEFINED);

    /**
     * Zero-based index into the 16-bit field, so bit 15 corresponds to the mask value 32768 (1 <<
     * 15).
     */
    public final int bitPosition;
    /**
     * The error reported when the bit at bitPosition is set.
     */
    public final DiagnosticErrorCode mappedError;

    ErrorCodesInt2(final int bitPosition, final DiagnosticErrorCode mappedError) {
        this.bitPosition = bitPosition;
        this.mappedError = mappedError;
    }
}
