/*
 * Decodes diagnostic data payloads in five layout versions into a value object with final fields.
 * It holds resistor settings, run times, voltages, current, temperature, dip switches, error codes
 * and version-specific extras. generateMessage first checks that the payload length matches the
 * version through doesVersionAndDataLengthMatch and reads the 42-byte base layout at fixed
 * offsets. It then reads the extra bytes each later version appends and hands everything to
 * DiagnosticDataMessageBuilder to create the instance. getErrorCodes expands two bit-field words
 * into a list using the ErrorCodesInt1 and ErrorCodesInt2 tables, and getSizeFromVersion supplies
 * the expected length the constructor passes to the base class.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DiagnosticDataMessage extends AbstractComMessage {
    /**
     * Exact payload lengths per DDM version: 42 bytes for the base layout, one extra byte each for
     * versions 2, 3 and 4, and eleven more bytes (offsets 45-55) for version 5.
     */
    public static int EXPECTED_DATA_SIZE_V1 = 42;
    public static int EXPECTED_DATA_SIZE_V2 = 43;
    public static int EXPECTED_DATA_SIZE_V3 = 44;
    public static int EXPECTED_DATA_SIZE_V4 = 45;
    public static int EXPECTED_DATA_SIZE_V5 = 56;

    //data words
    private final int resistor_autoline;
    private final int resistor_manualline;
    private final int resistor_externalline;
    private final int resistor_engineline;
    /**
     * Both times are four-byte slices, at offsets 8-11 and 12-15, widened to long.
     */
    private final long time_service;
    private final long time_totalRuntime;
    /**
     * When built by generateMessage this list is never empty: if no error bits are set, it holds
     * only DiagnosticErrorCode.NO_ERROR.
     */
    private final List<DiagnosticErrorCode> errorCodes;

    //dip switches
    private final boolean dip1;
    private final boolean dip2;
    private final boolean dip3;
    private final boolean dip4;
    private final boolean dip5;
    private final boolean dip6;
    private final boolean dip7;
    private final boolean dip8;

    /**
     * True when the two-byte word at offsets 40-41 is non-zero.
     */
    private final boolean serviceTimerActive;

    /**
     * Lifting time and aeration period come from offsets 24-25 and 26-27, which lie between the
     * accu voltage and the error words.
     */
    private final int liftingTime;
    private final int aerationPeriod;

    /**
     * The floats are read from four-byte slices as little-endian IEEE 754 values through
     * ByteBuffer.
     */
    private final float mainsVoltage;
    private final float accuVoltage;
    /**
     * Signed, unlike the other integer fields, because it is read with ByteBuffer.getShort.
     */
    private final short accuCurrent;
    private final float innerTemp;

    //added in DDM version 2
    private final int numberOfParticipants;

    //added in DDM version 3
    private final int rainSensorSensitivity;

    //added in DDM version 4
    private final int slaveId;

    //added in DDM version 5
    private final int numberOfRestarts;
    /**
     * Version 5 only; a two-byte value from offsets 46-47.
     */
    private final int parameterVersionNumber;

    /**
     * Version 5 only; each is a two-byte value from offsets 48-55, in the order flashShould,
     * flashIs, parameterShould, parameterIs.
     */
    private final int flashShould;
    private final int flashIs;
    private final int parameterShould;
    private final int parameterIs;


    /**
     * Package-private, so only code in this package, such as the builder used by generateMessage,
     * can construct instances. The expected length is derived from the version, so an unsupported
     * version yields -1.
     */
    DiagnosticDataMessage(int messageVersion, int resistor_autoline, int resistor_manualline,
                          int resistor_externalline, int resistor_engineline, long time_service,
                          long time_totalRuntime, List<DiagnosticErrorCode> errorCodes,
                          boolean dip1, boolean dip2, boolean dip3, boolean dip4, boolean dip5,
                          boolean dip6, boolean dip7, boolean dip8, boolean serviceTimerActive,
                          int liftingTime, int aerationPeriod, float mainsVoltage,
                          float accuVoltage, short accuCurrent, float innerTemp,
                          int numberOfParticipants, int rainSensorSensitivity, int slaveId,
                          int numberOfRestarts, int parameterVersionNumber, int flashShould, int flashIs, int parameterShould, int parameterIs) {
        // getSizeFromVersion is static because it runs inside the super call, before the instance
        // exists.
        super(MessageType.DDM, getSizeFromVersion(messageVersion), messageVersion);

        this.resistor_autoline = resistor_autoline;
        this.resistor_manualline = resistor_manualline;
        this.resistor_externalline = resistor_externalline;
        this.resistor_engineline = resistor_engineline;
        this.time_service = time_service;
        this.time_totalRuntime = time_totalRuntime;
        this.errorCodes = errorCodes;
        this.dip1 = dip1;
        this.dip2 = dip2;
        this.dip3 = dip3;
        this.dip4 = dip4;
        this.dip5 = dip5;
        this.dip6 = dip6;
        this.dip7 = dip7;
        this.dip8 = dip8;
        this.serviceTimerActive = serviceTimerActive;
        this.liftingTime = liftingTime;
        this.aerationPeriod = aerationPeriod;
        this.mainsVoltage = mainsVoltage;
        this.accuVoltage = accuVoltage;
        this.accuCurrent = accuCurrent;
        this.innerTemp = innerTemp;

        this.numberOfParticipants = numberOfParticipants;
        this.rainSensorSensitivity = rainSensorSensitivity;
        this.slaveId = slaveId;
        this.numberOfRestarts = numberOfRestarts;
        this.parameterVersionNumber = parameterVersionNumber;

        this.flashShould = flashShould;
        this.flashIs = flashIs;

        this.parameterShould = parameterShould;
        this.parameterIs = parameterIs;

    }

    /**
     * Maps versions 1-5 to their payload sizes; for example, version 3 gives 44. Any other version
     * keeps the initial -1.
     */
    private static int getSizeFromVersion(int version) {
        int size = -1;

        switch (version) {
            case 1: {
                size = EXPECTED_DATA_SIZE_V1;
            }
            break;
            case 2: {
                size = EXPECTED_DATA_SIZE_V2;
            }
            break;
            case 3: {
                size = EXPECTED_DATA_SIZE_V3;
            }
            break;
            case 4: {
                size = EXPECTED_DATA_SIZE_V4;
            }
            break;
            case 5: {
                size = EXPECTED_DATA_SIZE_V5;
            }
            break;
        }

        return size;
    }


    /**
     * Returns null for a null payload or a length that does not match the version, for example
     * version 2 with 42 bytes. Otherwise every base field is read from offsets 0-41, and each
     * version step adds the fields behind it. So version 4 reads bytes 42, 43 and 44 but not the
     * version 5 block.
     */
    public static DiagnosticDataMessage generateMessage(int version, byte[] data) {
        DiagnosticDataMessage ddm = null;

        if (data != null && doesVersionAndDataLengthMatch(version, data.length)) {
            // Fields not set on the builder because the version is lower keep whatever the builder
            // holds by default.
            DiagnosticDataMessageBuilder diagnosticDataMessageBuilder = new DiagnosticDataMessageBuilder();

            // R_Autolinie (Configured Resistance for Line A): 0-1
            int resistor_autoline = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 0, 2), true);

            // R_Handlinie (Configured Resistance for Line MAN): 2-3
            int resistor_manualline = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 2, 4), true);

            // R_Außenlinie (Configured Resistance for Line M): 4-5
            int resistor_externalline = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 4, 6), true);

            // R_Aggregatlinie (Configured Resistance for Line SO): 6-7
            int resistor_engineline = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 6, 8), true);

            // time_service (Time since last service): 8-11
            long time_service = TypeConversionUtils.getUnsignedLongFromFourByte(ArrayUtils.subarray(data, 8, 12), true);

            // time_totalrun (TotaL Run Time): 12-15
            long time_totalruntime = TypeConversionUtils.getUnsignedLongFromFourByte(ArrayUtils.subarray(data, 12, 16), true);

            // voltage_output_mains (voltage output mains): 16-19
            float voltage_output_mains = ByteBuffer.wrap(ArrayUtils.subarray(data, 16, 20)).order(ByteOrder.LITTLE_ENDIAN).getFloat();

            // voltage_accu (voltage for accu charging): 20-23
            float voltage_accu = ByteBuffer.wrap(ArrayUtils.subarray(data, 20, 24)).order(ByteOrder.LITTLE_ENDIAN).getFloat();

            //error codes: 28-31
            List<DiagnosticErrorCode> errorCodes = getErrorCodes(data);

            // dip switches: 32-33
            int dipSwitchData = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 32, 34), true);

            // Each dip switch maps to an odd bit, dipN to bit 2N-1, and reads as on when that bit
            // is clear. Example: word 0x0002 has bit 1 set, so dip1 is false and dip2 to dip8 are
            // true.
            boolean dip1 = !DecoderUtils.isBitNSet(dipSwitchData, 1);
            boolean dip2 = !DecoderUtils.isBitNSet(dipSwitchData, 3);
            boolean dip3 = !DecoderUtils.isBitNSet(dipSwitchData, 5);
            boolean dip4 = !DecoderUtils.isBitNSet(dipSwitchData, 7);
            boolean dip5 = !DecoderUtils.isBitNSet(dipSwitchData, 9);
            boolean dip6 = !DecoderUtils.isBitNSet(dipSwitchData, 11);
            boolean dip7 = !DecoderUtils.isBitNSet(dipSwitchData, 13);
            boolean dip8 = !DecoderUtils.isBitNSet(dipSwitchData, 15);

            // accu current (signed): 34-35
            short current_accu = ByteBuffer.wrap(ArrayUtils.subarray(data, 34, 36)).order(ByteOrder.LITTLE_ENDIAN).getShort();

            // inner temp: 36-39:
            float inner_temperature = ByteBuffer.wrap(ArrayUtils.subarray(data, 36, 40)).order(ByteOrder.LITTLE_ENDIAN).getFloat();

            // service timer active: 40-41:
            boolean active_servicetimer = (TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 40, 42), true)) != 0;

            // lifting time: 24-25
            int lifting_time = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 24, 26), true);

            // aeration period: 26-27
            int aeration_time = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 26, 28), true);



            // The base fields are set for every version, including version 1.
            diagnosticDataMessageBuilder.setMessageVersion(version).setResistor_autoline(resistor_autoline)
                    .setResistor_manualline(resistor_manualline).setResistor_externalline(resistor_externalline)
                    .setResistor_engineline(resistor_engineline).setTime_service(time_service)
                    .setTime_totalruntime(time_totalruntime).setErrorCodes(errorCodes)
                    .setDip1(dip1).setDip2(dip2).setDip3(dip3).setDip4(dip4).setDip5(dip5).setDip6(dip6).setDip7(dip7).setDip8(dip8)
                    .setServiceTimerActive(active_servicetimer)
                    .setLiftingTime(lifting_time)
                    .setAerationPeriod(aeration_time)
                    .setMainsVoltage(voltage_output_mains).setAccuVoltage(voltage_accu).setAccuCurrent(current_accu)
                    .setInnerTemp(inner_temperature);

            // Each version check uses >=, so a higher version also reads every field added before
            // it. The earlier length check ensures each index lies inside the array.
            if(version >= 2) {
                // number of participants
                int numberOfParticipants = TypeConversionUtils.getUnsignedIntFromSingleByte(data[42]);

                diagnosticDataMessageBuilder.setNumberOfParticipants(numberOfParticipants);

            }

            if(version >= 3){
                int rainSensorSensitivity = TypeConversionUtils.getUnsignedIntFromSingleByte(data[43]);
                diagnosticDataMessageBuilder.setRainSensorSensitivity(rainSensorSensitivity);
            }

            if(version >= 4){
                int slaveId = TypeConversionUtils.getUnsignedIntFromSingleByte(data[44]);
                diagnosticDataMessageBuilder.setSlaveId(slaveId);
            }

            // Version 5 block: the restart count at byte 45, then five two-byte values at 46-55.
            if(version >= 5){
                int numberOfRestarts = TypeConversionUtils.getUnsignedIntFromSingleByte(data[45]);
                int parameterVersionNumber = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 46, 48), true);
                int flashShould = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 48, 50), true);
                int flashIs = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 50, 52), true);
                int parameterShould = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 52, 54), true);
                int parameterIs = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 54, 56), true);

                diagnosticDataMessageBuilder.setNumberOfRestarts(numberOfRestarts);
                diagnosticDataMessageBuilder.setParameterVersionNumber(parameterVersionNumber);
                diagnosticDataMessageBuilder.setFlashShould(flashShould);
                diagnosticDataMessageBuilder.setFlashIs(flashIs);
                diagnosticDataMessageBuilder.setParameterShould(parameterShould);
                diagnosticDataMessageBuilder.setParameterIs(parameterIs);
            }

            ddm = diagnosticDataMessageBuilder.createDiagnosticDataMessage();
        }

        // Null here means the payload was rejected; DecoderFactory passes that null on to its
        // caller.
        return ddm;
    }

    /**
     * True only for versions 1-5 with the exact length for that version. Rejecting every other
     * version also keeps the version blocks in generateMessage from indexing past the array.
     */
    private static boolean doesVersionAndDataLengthMatch(int version, int dataLength) {
        boolean lengthNeedsToFit = true;

        switch(version){
            case 1: {
                lengthNeedsToFit = dataLength == EXPECTED_DATA_SIZE_V1;
            }
            break;
            case 2: {
                lengthNeedsToFit = dataLength == EXPECTED_DATA_SIZE_V2;
            }
            break;
            case 3: {
                lengthNeedsToFit = dataLength == EXPECTED_DATA_SIZE_V3;
            }
            break;
            case 4: {
                lengthNeedsToFit = dataLength == EXPECTED_DATA_SIZE_V4;
            }
            break;
            case 5: {
                lengthNeedsToFit = dataLength == EXPECTED_DATA_SIZE_V5;
            }
            break;
            default: {
                lengthNeedsToFit = false;
            }
        }

        return lengthNeedsToFit;
    }

    /**
     * Expands the two error bit-words at offsets 28-29 and 30-31 into codes. Each ErrorCodesInt1
     * entry whose bitPosition is set in the first word adds its mappedError, then ErrorCodesInt2
     * does the same for the second. The list therefore follows enum order, part 1 first.
     */
    private static List<DiagnosticErrorCode> getErrorCodes(byte[] data) {
        // A fresh list is made on each call, so each message gets its own.
        List<DiagnosticErrorCode> errorCodes = new ArrayList<>();

        // Data-Word Error-Bits-Data Fehlercodes Part 1 (Error Code bits in Byte 28-29):
        int errorCodes_Part1 = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 28, 30), true);
        for (ErrorCodesInt1 item : ErrorCodesInt1.values()) {
            // Example: bitPosition 3 tests mask 8, so it matches a word such as 0x000C.
            boolean isBitOfItemSet = DecoderUtils.isBitNSet(errorCodes_Part1, item.bitPosition);

            if (isBitOfItemSet) {
                errorCodes.add(item.mappedError);
            }
        }

        // Data-Word Error-Bits-Data Fehlercodes Part 2 (Error Code bits in Byte 30-31):
        int errorCodes_Part2 = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 30, 32), true);
        for (ErrorCodesInt2 item : ErrorCodesInt2.values()) {
            boolean isBitOfItemSet = DecoderUtils.isBitNSet(errorCodes_Part2, item.bitPosition);

            if (isBitOfItemSet) {
                errorCodes.add(item.mappedError);
            }
        }

        // An empty result is replaced by the single NO_ERROR entry, so callers never see an empty
        // list.
        if (errorCodes.isEmpty()) {
            errorCodes.add(DiagnosticErrorCode.NO_ERROR);
        }

        return errorCodes;
    }

    /**
     * Covers only the resistors, times and error codes. The null check covers a list passed to the
     * constructor without going through getErrorCodes.
     */
    @Override
    public String getContentString() {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("Resistor Auto Line: %d", resistor_autoline));
        sb.append(String.format("Resistor Manual Line: %d", resistor_manualline));
        sb.append(String.format("Resistor External Line: %d", resistor_externalline));
        sb.append(String.format("Resistor Engine Line: %d", resistor_engineline));
        sb.append(String.format("Service Time: %d", time_service));
        sb.append(String.format("Total Runtime: %d", time_totalRuntime));

        if (errorCodes != null) {
            sb.append("Error Codes:");

            for (DiagnosticErrorCode item : errorCodes) {
                sb.append(" ").append(item.toString());
            }
        }

        return sb.toString();
    }

    public int getResistorAutoline() {
        return resistor_autoline;
    }

    public int getResistorManualline() {
        return resistor_manualline;
    }

    public int getResistorExternalline() {
        return resistor_externalline;
    }

    public int getResistorEngineline() {
        return resistor_engineline;
    }

    public long getTimeService() {
        return time_service;
    }

    public long getTimeTotalRuntime() {
        return time_totalRuntime;
    }

    public List<DiagnosticErrorCode> getErrorCodes() {
        return errorCodes;
    }

    public boolean isDip1() {
        return dip1;
    }

    public boolean isDip2() {
        return dip2;
    }

    public boolean isDip3() {
        return dip3;
    }

    public boolean isDip4() {
        return dip4;
    }

    public boolean isDip5() {
        return dip5;
    }

    public boolean isDip6() {
        return dip6;
    }

    public boolean isDip7() {
        return dip7;
    }

    public boolean isDip8() {
        return dip8;
    }

    public int getLiftingTime() {
        return liftingTime;
    }

    public int getAerationPeriod() {
        return aerationPeriod;
    }

    public float getMainsVoltage() {
        return mainsVoltage;
    }

    public float getAccuVoltage() {
        return accuVoltage;
    }

    /**
     * Negative values are possible because the two raw bytes are read as a signed short.
     */
    public short getAccuCurrent() {
        return accuCurrent;
    }

    public float getInnerTemp() {
        return innerTemp;
    }

    public boolean isServiceTimerActive() {
        return serviceTimerActive;
    }

    /**
     * Set from byte 42 only for version 2 and above.
     */
    public int getNumberOfParticipants() {
        return numberOfParticipants;
    }

    /**
     * Set from byte 43 only for version 3 and above.
     */
    public int getRainSensorSensitivity() {
        return rainSensorSensitivity;
    }

    /**
     * Set from byte 44 only for version 4 and above.
     */
    public int getSlaveId() {
        return slaveId;
    }

    /**
     * Set from byte 45 only for version 5.
     */
    public int getNumberOfRestarts() {
        return numberOfRestarts;
    }

    public int getParameterVersionNumber() {
        return parameterVersionNumber;
    }

    public int getFlashShould() {
        return flashShould;
    }

    public int getFlashIs() {
        return flashIs;
    }

    public int getParameterShould() {
        return parameterShould;
    }

    public int getParameterIs() {
        return parameterIs;
    }
}
