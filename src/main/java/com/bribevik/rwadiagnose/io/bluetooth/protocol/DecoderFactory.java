/*
 * Routes a received payload to the decoder for its header's message type and returns the decoded
 * message, or null. DDM and DIM payloads are parsed with the header's version, while ELM payloads
 * go through EventLogMessageDecoder and its result is wrapped in an EventLogMessage.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import android.util.Log;

import com.bribevik.rwadiagnose.modules.eventhistory.adapters.EventLogMessageDecoder;

public class DecoderFactory {
    private static final String LOGTAG = "DecoderFactory";

    public static AbstractComMessage decodeData(MessageHeader header, byte[] data){
        AbstractComMessage message = null;

        // Null is returned unless both inputs are present and the payload length equals the length
        // announced in the header. Unknown types are only logged, and a null from a type decoder
        // is passed on unchanged.
        if(header != null && data != null && header.getMsgLength() == data.length){
            switch(header.getMsgType()){
                case DDM:
                    message = DiagnosticDataMessage.generateMessage(header.getMsgVersion(), data);
                    break;

                case DIM:
                    message = DeviceInfoMessage.generateMessage(header.getMsgVersion(), data);
                    break;

                case ELM:
                    EventLogMessageDecoder.DecodeResult decodeResult = EventLogMessageDecoder.decode(data);
                    message = new EventLogMessage(decodeResult.logContent, decodeResult.startIndex);
                    Log.d(LOGTAG, "Decoded ELM message: " + message.toString());
                    break;

                default:
                    Log.i(LOGTAG, "Unknown / undecoded message type received: " + header.getMsgType());
                    break;
            }
        }

        return message;
    }
}
