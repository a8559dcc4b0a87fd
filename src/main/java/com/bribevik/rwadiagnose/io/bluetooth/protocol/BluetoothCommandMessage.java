/*
 * Builds the outgoing byte frame for one command: the command's single code byte, optionally
 * followed by a payload.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

public class BluetoothCommandMessage {
    private final BluetoothCommands commandId;
    private final byte[] cmdPayload;

    public BluetoothCommandMessage(final BluetoothCommands commandId) {
        this(commandId, null);
    }

    public BluetoothCommandMessage(final BluetoothCommands commandId, final byte[] cmdPayload) {
        this.commandId = commandId;
        this.cmdPayload = cmdPayload;
    }

    /**
     * Puts the command byte at index 0 and the payload from index 1 onward, so a two-byte payload
     * yields a three-byte array. A null or empty payload gives a one-byte frame holding only the
     * command byte.
     */
    public byte[] getCommandData() {
        byte[] commandData;

        if (cmdPayload != null && cmdPayload.length > 0) {
            byte[] commandContent = new byte[]{commandId.getCommandContent()};
            commandData = new byte[cmdPayload.length + 1];
            System.arraycopy(commandContent, 0, commandData, 0, 1);
            System.arraycopy(cmdPayload, 0, commandData, 1, cmdPayload.length);
        } else {
            commandData = new byte[]{commandId.getCommandContent()};
        }

        return commandData;
    }
}
