/*
 * Plain JUnit tests of the Bluetooth decoding behind the diagnostic pages. A frame is a three-byte
 * header (payload length, message type id, message version) followed by the payload. decode()
 * splits a frame there and hands both parts to DecoderFactory.decodeData, which returns a
 * DeviceInfoMessage, a DiagnosticDataMessage, or null when the length does not fit the type and
 * version. frame() writes the header into a zero-filled little-endian buffer left positioned at
 * the payload. DDM frames either come from a SimulatedController's answer or are built by hand
 * with single fields set at fixed offsets.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;
import com.bribevik.rwadiagnose.stubs.SimulatedController;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The Bluetooth protocol decoding the diagnostic pages rest on: header + payload -> message. */
public class DecoderFactoryTest {

    private static AbstractComMessage decode(byte[] frame) {
        // The first three bytes are the header; the rest, whatever its length, is the payload.
        MessageHeader header = MessageHeader.constructHeader(Arrays.copyOf(frame, 3));
        return DecoderFactory.decodeData(header, Arrays.copyOfRange(frame, 3, frame.length));
    }

    /**
     * Length, type id and version are each cast to one byte; after the header the buffer position
     * is 3, so relative puts append payload.
     */
    private static ByteBuffer frame(int length, MessageType type, int version) {
        return ByteBuffer.allocate(3 + length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) length).put((byte) type.getIdValue()).put((byte) version);
    }

    @Test
    public void dimPayloadGivesDeviceInfo() {
        // The 20-byte DIM payload is 10 bytes of device type, 2 of vendor id, 1 each of major and
        // minor version, 2 of sub-version and 4 of serial number.
        byte[] frame = frame(20, MessageType.DIM, 1).put("RWA 2 S   ".getBytes(StandardCharsets.UTF_8))
                .putShort((short) 300).put((byte) 1).put((byte) 3).putShort((short) 5).putInt(0xF0000001).array();

        DeviceInfoMessage dim = (DeviceInfoMessage) decode(frame);

        // Every space is removed from the type text, including the inner ones, not just trailing
        // padding.
        assertEquals("RWA2S", dim.getDeviceType());
        assertEquals(300, dim.getVendorId());
        assertEquals("1.3.5", dim.getFirmwareMajorVersion() + "." + dim.getFirmwareMinorVersion() + "." + dim.getFirmwareMinorSubVersion());
        // The serial is read unsigned: 0xF0000001 is negative as an int but 4,026,531,841 as the
        // long returned.
        assertEquals(0xF0000001L, dim.getSerialNumber());
    }

    @Test
    public void ddmVersion5CarriesEveryField() {
        // Each field gets a distinct value, so a misplaced offset shows as a wrong number.
        SimulatedController controller = new SimulatedController(s -> {
            s.resistorAutoLine = 1200; s.resistorManualLine = 1300; s.resistorExternalLine = 1400; s.resistorEngineLine = 1500;
            s.serviceTime = 0xFFFFFFF0L; s.totalRuntime = 86400; s.mainsVoltage = 230.5f; s.accuVoltage = 13.25f;
            s.liftingTime = 12; s.aerationPeriod = 250; s.accuCurrent = -120; s.innerTemp = 41.5f;
            s.errors.add(DiagnosticErrorCode.TEMPERATURE_LIMIT); s.errors.add(DiagnosticErrorCode.MANUALLINE_BYPASS);
            s.dips[2] = true; s.dips[7] = true; s.serviceTimerActive = true;
            s.participants = 4; s.rainSensor = 200; s.slaveId = 3; s.restarts = 7;
            s.parameterVersion = 2; s.flashShould = 0xBEEF; s.flashIs = 0xBEEE; s.parameterShould = 17; s.parameterIs = 18;
        });

        DiagnosticDataMessage ddm = (DiagnosticDataMessage) decode(controller.answer(BluetoothCommands.REQUEST_DDM, -1));

        assertEquals(5, ddm.getMessageVersion());
        assertEquals(List.of(1200, 1300, 1400, 1500), List.of(ddm.getResistorAutoline(), ddm.getResistorManualline(),
                ddm.getResistorExternalline(), ddm.getResistorEngineline()));
        // A service time near the 32-bit limit checks that it is read unsigned.
        assertEquals(0xFFFFFFF0L, ddm.getTimeService());
        assertEquals(86400, ddm.getTimeTotalRuntime());
        assertEquals(List.of(230.5f, 13.25f, 41.5f), List.of(ddm.getMainsVoltage(), ddm.getAccuVoltage(), ddm.getInnerTemp()));
        // A negative current checks that this field is read signed.
        assertEquals(-120, ddm.getAccuCurrent());
        assertEquals(List.of(12, 250), List.of(ddm.getLiftingTime(), ddm.getAerationPeriod()));
        assertEquals(List.of(DiagnosticErrorCode.TEMPERATURE_LIMIT, DiagnosticErrorCode.MANUALLINE_BYPASS), ddm.getErrorCodes());
        assertArrayEquals(new boolean[]{false, false, true, false, false, false, false, true}, new boolean[]{ddm.isDip1(),
                ddm.isDip2(), ddm.isDip3(), ddm.isDip4(), ddm.isDip5(), ddm.isDip6(), ddm.isDip7(), ddm.isDip8()});
        assertEquals(true, ddm.isServiceTimerActive());
        assertEquals(List.of(4, 200, 3, 7), List.of(ddm.getNumberOfParticipants(), ddm.getRainSensorSensitivity(),
                ddm.getSlaveId(), ddm.getNumberOfRestarts()));
        assertEquals(List.of(2, 0xBEEF, 0xBEEE, 17, 18), List.of(ddm.getParameterVersionNumber(), ddm.getFlashShould(),
                ddm.getFlashIs(), ddm.getParameterShould(), ddm.getParameterIs()));
    }

    @Test
    public void ddmVersion1LeavesLaterFieldsUnset() {
        // A version-1 DDM has a 42-byte payload; absolute puts at frame offset 3 and 3 + 26 set
        // the payload's first field (resistor autoline) and the aeration period.
        ByteBuffer frame = frame(42, MessageType.DDM, 1);
        frame.putShort(3, (short) 2200).putShort(3 + 26, (short) 30);

        DiagnosticDataMessage ddm = (DiagnosticDataMessage) decode(frame.array());

        assertEquals(2200, ddm.getResistorAutoline());
        assertEquals(30, ddm.getAerationPeriod());
        // All-zero error words decode to a single NO_ERROR, not an empty list.
        assertEquals(List.of(DiagnosticErrorCode.NO_ERROR), ddm.getErrorCodes());
        // Fields added after version 1 read as -1 when the message does not carry them.
        assertEquals(List.of(-1, -1, -1, -1, -1), List.of(ddm.getNumberOfParticipants(), ddm.getRainSensorSensitivity(),
                ddm.getSlaveId(), ddm.getNumberOfRestarts(), ddm.getParameterIs()));
    }

    @Test
    public void dipSwitchIsOnWhenItsOddBitIsCleared() {
        ByteBuffer frame = frame(42, MessageType.DDM, 1);
        frame.putShort(3 + 32, (short) 0xFFFD); // bit 1 cleared: DIP 1 on; every other odd bit set: off

        DiagnosticDataMessage ddm = (DiagnosticDataMessage) decode(frame.array());

        // Only DIP 1's bit is cleared, so only DIP 1 reads as on.
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, false, false}, new boolean[]{ddm.isDip1(),
                ddm.isDip2(), ddm.isDip3(), ddm.isDip4(), ddm.isDip5(), ddm.isDip6(), ddm.isDip7(), ddm.isDip8()});
    }

    @Test
    public void engineLineAlarmAndUndefinedAreTwoCodes() {
        ByteBuffer frame = frame(42, MessageType.DDM, 1);
        frame.putShort(3 + 30, (short) 0x9000); // second error word: bits 12 and 15

        DiagnosticDataMessage ddm = (DiagnosticDataMessage) decode(frame.array());

        // Bits 12 and 15 of the second error word give two separate codes, in this order.
        assertEquals(List.of(DiagnosticErrorCode.ENGINELINE_ALARM, DiagnosticErrorCode.ENGINELINE_UNDEFINED), ddm.getErrorCodes());
    }

    @Test
    public void lowestBytesAreTheLastOfTheBigEndianValue() {
        // The bytes are the last n of the big-endian form: 0x01020304 is 01 02 03 04, so n = 2
        // gives 03 04.
        assertArrayEquals(new byte[]{0x03, 0x04}, TypeConversionUtils.getLowestBytes(2, 0x01020304));
        assertArrayEquals(new byte[]{0x01, 0x02, 0x03, 0x04}, TypeConversionUtils.getLowestBytes(4, 0x01020304));
        // An int has only four bytes, so asking for five gives null.
        assertNull(TypeConversionUtils.getLowestBytes(5, 0x01020304));
    }

    @Test
    public void wrongLengthGivesNull() {
        byte[] ddmV5 = frame(56, MessageType.DDM, 5).array();
        // The header promises 56 payload bytes but 55 arrive, so decoding gives null.
        assertNull(DecoderFactory.decodeData(MessageHeader.constructHeader(Arrays.copyOf(ddmV5, 3)), new byte[55]));
        assertNull(decode(frame(42, MessageType.DDM, 5).array())); // header and data agree, but v5 needs 56
        // A DIM needs 20 payload bytes; 19 gives null.
        assertNull(decode(frame(19, MessageType.DIM, 1).array()));
    }
}
