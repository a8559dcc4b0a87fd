/*
 * Base for decoded device messages that holds the message type, expected payload length and
 * version, all fixed at construction. toString builds its text from these values plus the
 * subclass's getContentString.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

public abstract class AbstractComMessage {
    protected final MessageType type;
    protected final int expectedMsgLength;
    protected final int messageVersion;

    protected AbstractComMessage(MessageType type, int expectedMsgLength, int messageVersion) {
        this.type = type;
        this.expectedMsgLength = expectedMsgLength;
        this.messageVersion = messageVersion;
    }

    public int getExpectedMsgLength() {
        return this.expectedMsgLength;
    }

    public int getMessageVersion() {
        return this.messageVersion;
    }

    public MessageType getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("MessageType: %s", type));
        sb.append(String.format("Expected Msg Length: %d", expectedMsgLength));
        sb.append(getContentString());

        return sb.toString();
    }

    /**
     * Field text supplied by each subclass, which toString appends straight after the
     * expected-length text.
     */
    public abstract String getContentString();

}
