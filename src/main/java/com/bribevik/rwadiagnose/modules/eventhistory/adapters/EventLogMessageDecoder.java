package com.bribevik.rwadiagnose.modules.eventhistory.adapters;

import android.util.Log;

import com.bribevik.rwadiagnose.io.bluetooth.protocol.DecoderUtils;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.ErrorCodesInt1;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.ErrorCodesInt2;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.ErrorCodesInt3;
import com.bribevik.rwadiagnose.io.bluetooth.protocol.TypeConversionUtils;
import com.bribevik.rwadiagnose.model.diagnostic.DiagnosticErrorCode;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.HistoryEventBuilder;
import com.bribevik.rwadiagnose.modules.eventhistory.domain.IHistoryEvent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 *
 * Decoder logic for calculation of current diagnostic error log event records.
 */

public class EventLogMessageDecoder {
    private static final String LOGTAG = EventLogMessageDecoder.class.getSimpleName();

    /**
     * The buffer holds 100 records of 10 bytes each: 4 bytes of hours and three 2-byte flag words.
     * One start-index byte follows at offset 1000, so the buffer has 1001 bytes in total.
     */
    private static final int EXPECTED_ENTRIES = 100;

    /**
     * Decode the buffer of a request event history response and return the derived IHistoryEvent
     * list.
     */
    public static EventLogMessageDecoder.DecodeResult decode(byte[] buffer) {
        // Advances by 10 per record. A buffer shorter than 1001 bytes makes the final start-index
        // read throw ArrayIndexOutOfBoundsException.
        int position=0;

        int i=0;

        List<IHistoryEvent> logContent = new LinkedList<>();

        while (i < EXPECTED_ENTRIES) {
            Log.w(LOGTAG,"Decoding HistoryEvent entry - run: "+i);

            // Read Frame content - hours of occurance
            long hoursOfOccurance;
            hoursOfOccurance =  TypeConversionUtils.getUnsignedLongFromFourByte(ArrayUtils.subarray(buffer, position, position+4),
                    true);
            position+=4;

            // Decode Byte 1 list

            // Take the uint16 value of bytes 1+2 and build the enum list
            int errorFlagInt1 = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(buffer, position, position+2) , true );
            position+=2;

            // Codes are collected in flag-word order, and within each word in enum declaration
            // order.
            List<DiagnosticErrorCode> errorList = new ArrayList<>();

            // Map each existing flag and add the relevant interpretation to the return structure
            for (ErrorCodesInt1 currentEnum : ErrorCodesInt1.values()) {
                if ( DecoderUtils.isBitNSet(errorFlagInt1, currentEnum.bitPosition)) {
                    errorList.add(currentEnum.mappedError);
                }
            }

            // Decode Byte 2 list
            int errorFlagInt2 = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(buffer, position, position+2) , true );
            position+=2;

            for (ErrorCodesInt2 currentEnum : ErrorCodesInt2.values()) {
                if ( DecoderUtils.isBitNSet(errorFlagInt2, currentEnum.bitPosition)) {
                    errorList.add(currentEnum.mappedError);
                }
            }

            // Decode Byte 3 list
            int errorFlagInt3 = TypeConversionUtils.getUnsignedIntFromTwoByte(ArrayUtils.subarray(buffer, position, position+2) , true );
            position+=2;

            for (ErrorCodesInt3 currentEnum : ErrorCodesInt3.values()) {
                if ( DecoderUtils.isBitNSet(errorFlagInt3, currentEnum.bitPosition)) {
                    errorList.add(currentEnum.mappedError);
                }
            }

            // If no error list entry has been found - add NO_ERROR instead
            if (errorList.isEmpty()) {
                // Guarantees that every record carries at least one code.
                errorList.add(DiagnosticErrorCode.NO_ERROR);
            }

            // There is the possibility to encounter "empty" frames if the event list did not contain 100 entries - in this case, hoursOfOccurance should == 0
            if (hoursOfOccurance != 0) {
                // Records with zero hours are dropped as empty slots, so the result can hold fewer
                // than 100 events.
                HistoryEventBuilder eventBuilder = new HistoryEventBuilder();
                eventBuilder.setHourOfOccurance(hoursOfOccurance);

                // There might theoretically be cases where hoursOfOccurance is != 0 but no eventType is applicable anyway
                if (!errorList.isEmpty()) {
                    eventBuilder.setEventType(errorList);
                }

                // Create HistoryEvent
                IHistoryEvent createdEvent = eventBuilder.createIHistoryEvent();

                // Add created element to collection
                logContent.add(createdEvent);
                Log.w(LOGTAG,"Decoded HistoryEvent entry: "+createdEvent);
            }

            // Increment iteration count
            i++;
        }

        // Read start index - last single byte in original array
        int startIndex = TypeConversionUtils.getUnsignedIntFromSingleByte(buffer[position]);
        Log.d(LOGTAG,"EventLog entry decoding completed, found "+logContent.size()+" entries");

        // Assemble return value
        EventLogMessageDecoder.DecodeResult result = new EventLogMessageDecoder.DecodeResult();
        result.logContent = logContent;
        // The raw byte (0 to 255) is not range-checked here. The applicator clamps it against the
        // list size.
        result.startIndex = startIndex;

        return result;
    }

    public static class DecodeResult {
        public List<IHistoryEvent> logContent;
        public int startIndex;
    }
}
