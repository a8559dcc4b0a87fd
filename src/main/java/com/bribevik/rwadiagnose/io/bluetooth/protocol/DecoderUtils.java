package com.bribevik.rwadiagnose.io.bluetooth.protocol;

public class DecoderUtils {

    /**
     * Determines if n-th bit is set in an integer.
     *
     * @param intToCheck   The integer that shall be checked.
     * @param bitToExamine The position of the bit that shall be examined.
     * @return True if the bit at position bitToExamine is set, otherwise false.
     */
    public static boolean isBitNSet(int intToCheck, int bitToExamine) {
        // Bits count from 0 at the least significant end, so bit 3 gives mask 0x08. Java uses only
        // the low five bits of the shift count, so 32 acts as 0.
        int pos = 1 << bitToExamine;

        return (intToCheck & pos) == pos;
    }
}
