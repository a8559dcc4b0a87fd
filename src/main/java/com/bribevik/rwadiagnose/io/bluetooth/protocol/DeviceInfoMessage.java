/*
 * Decodes a fixed 20-byte device info payload into a value object with final fields: device type
 * text, vendor id, a three-part firmware version and a serial number. generateMessage slices the
 * payload at fixed offsets and converts each slice through TypeConversionUtils. It then passes the
 * results to the public constructor, which fixes the type to DIM and the expected length to
 * EXPECTED_DATA_SIZE.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import org.apache.commons.lang3.ArrayUtils;

public class DeviceInfoMessage extends AbstractComMessage {
    /**
     * Exact payload length that generateMessage accepts, also reported as this message's expected
     * length.
     */
    public static int EXPECTED_DATA_SIZE = 20;

    /**
     * Filled from the four-byte slice at offsets 16-19 and kept in a long.
     */
    private final long serialNumber;
    private final String deviceType;
    private final int vendorId;

    private final int firmwareMajorVersion;
    private final int firmwareMinorVersion;
    private final int firmwareMinorSubVersion;

    public DeviceInfoMessage(long serialNumber, String deviceType, int vendorId, int firmwareMajorVersion, int firmwareMinorVersion, int firmwareMinorSubVersion, int messageVersion) {
        super(MessageType.DIM, EXPECTED_DATA_SIZE, messageVersion);
        this.serialNumber = serialNumber;
        this.deviceType = deviceType;
        this.vendorId = vendorId;

        this.firmwareMajorVersion = firmwareMajorVersion;
        this.firmwareMinorVersion = firmwareMinorVersion;
        this.firmwareMinorSubVersion = firmwareMinorSubVersion;
    }

    /**
     * Returns null for a null payload or any length other than 20. The version is only stored; it
     * is not used to choose a layout.
     */
    public static DeviceInfoMessage generateMessage(int version, byte[] data) {
        DeviceInfoMessage dim = null;

        if (data != null && data.length == EXPECTED_DATA_SIZE) {
            // Bytes 0-9 become text with all whitespace removed, so padding spaces inside or
            // around the field do not reach deviceType.
            String orderDesc = TypeConversionUtils.
                    getStringFromUtf8ByteArray(ArrayUtils.subarray(data, 0, 10)).
                    replaceAll("\\s", "");

            int vendorId = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 10, 12), true);

            // Major and minor are one byte each, at offsets 12 and 13, while the sub-version takes
            // the two bytes at 14-15.
            int firmwareMajorVersion = TypeConversionUtils.getUnsignedIntFromSingleByte(data[12]);
            int firmwareMinorVersion = TypeConversionUtils.getUnsignedIntFromSingleByte(data[13]);
            int firmwareMinorSubVersion = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(data, 14, 16), true);

            long serialNumber = TypeConversionUtils.getUnsignedLongFromFourByte(ArrayUtils.subarray(data, 16, 20), true);

            dim = new DeviceInfoMessage(serialNumber, orderDesc, vendorId, firmwareMajorVersion, firmwareMinorVersion, firmwareMinorSubVersion, version);
        }

        return dim;
    }

    @Override
    public String getContentString() {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("SerialNumber: %d", serialNumber));
        sb.append(String.format("VendorId: %d", vendorId));
        sb.append(String.format("Device Type: %s", deviceType));
        sb.append(String.format("Firmware Version: %d.%d.%d", firmwareMajorVersion, firmwareMinorVersion, firmwareMinorSubVersion));

        return sb.toString();
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getFirmwareMajorVersion() {
        return firmwareMajorVersion;
    }

    public int getFirmwareMinorVersion() {
        return firmwareMinorVersion;
    }

    public int getFirmwareMinorSubVersion() {
        return firmwareMinorSubVersion;
    }
}
