/*
 * Lists the commands that can be sent, each paired with an integer code. getCommandContent turns
 * that code into the single byte that starts a BluetoothCommandMessage frame.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

public enum BluetoothCommands {
    REQUEST_DDM(0x58),
    REQUEST_DIM(0x59),
    RESET_SERVICE_TIMER(0x52),
    SET_SERVICE_TIMER_ON(0x41),
    SET_SERVICE_TIMER_OFF(0x49),
    SET_OPEN_TIME(0x4C),
    SET_SLAVE_ID(0x4D),
    SET_OPENING_TIME(0x48),
    ACTIVATE_SPECIAL_FUNCTION(0x46),
    DEACTIVATE_SPECIAL_FUNCTION(0x47),
    SET_NUMBER_OF_PARTICIPANTS(0x4A),
    SET_RAIN_SENSOR_TIME_CONFIGURATION(0x4E),
    REQUEST_ELM(0x4B),
    START_WATCHDOG_ERROR_SIMULATION(0x4F),
    SET_VENDOR_ID(0x51);

    private final int command;

    BluetoothCommands(int command){
        this.command = command;
    }

    /**
     * The int is converted through TypeConversionUtils.intToUnsignedByte on every call rather than
     * stored as a byte.
     */
    public byte getCommandContent() {
        return TypeConversionUtils.intToUnsignedByte(command);
    }
}
