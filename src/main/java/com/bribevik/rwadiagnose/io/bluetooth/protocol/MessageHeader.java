/*
 * Turns the three bytes that precede each message into length, type and version. Each byte is read
 * as an unsigned value, the type byte is matched against MessageType ids, and for event log
 * messages the length byte is replaced by 1001. constructHeader returns null rather than throwing
 * when the array is null or not exactly three bytes long, so callers must check for null.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

/**
 * This class represents the 3-Byte communiation header before each message.
 * Class can be used to construct a new header, given a byte array of exactly {@link MessageHeader#EXPECTED_HEADER_LENGTH} length.
 */
public class MessageHeader
{
    public static final int EXPECTED_HEADER_LENGTH = 3;

    private final int msgLength;
    private final MessageType msgType;
    private final int msgVersion;

    private MessageHeader(int msgLength, MessageType msgType, int msgVersion)
    {
        super();
        this.msgLength = msgLength;
        this.msgType = msgType;
        this.msgVersion = msgVersion;
    }

    public static MessageHeader constructHeader(byte[] headerBytes)
    {
        MessageHeader returnObj = null;
        if (headerBytes != null && headerBytes.length == EXPECTED_HEADER_LENGTH)
        {
            // Bytes are read unsigned, so 0xFF yields 255, not -1.
            final int length = TypeConversionUtils.getUnsignedIntFromSingleByte(headerBytes[0]);
            final int type = TypeConversionUtils.getUnsignedIntFromSingleByte(headerBytes[1]);
            final int version = TypeConversionUtils.getUnsignedIntFromSingleByte(headerBytes[2]);

            // Never null: an id that matches no constant yields UNKNOWN, so the equals call below
            // cannot fail.
            final MessageType msgType = mapMsgRawType(type);
            final int msgLength;
            // 1001 exceeds 255, the most one unsigned byte can carry, so the header byte cannot
            // state this length.
            if(msgType.equals(MessageType.ELM)) // event log messages use a fixed payload size instead of the header length
			{
				msgLength = 1001;
			}
			else
			{
				msgLength = length;
			}
            returnObj = new MessageHeader(msgLength, msgType, version);
        }
        return returnObj;
    }

    /**
     * The first constant whose id matches wins; a raw value of 9 matches none and gives UNKNOWN.
     */
    private static MessageType mapMsgRawType(int rawType)
    {
        MessageType returnValue = MessageType.UNKNOWN;
        for (MessageType msgType : MessageType.values())
        {
            if (msgType.getIdValue() == rawType)
            {
                returnValue = msgType;
                break;
            }
        }
        return returnValue;
    }

    public int getMsgLength()
    {
        return msgLength;
    }

    public int getMsgVersion()
    {
        return msgVersion;
    }

    public MessageType getMsgType()
    {
        return msgType;
    }

	@Override
	public String toString() {
		return "Message Header" + String.format("Length: %d", this.msgLength) + String.format("Version: %d", this.msgVersion) + String.format("Type: %s", this.msgType);
	}

}
