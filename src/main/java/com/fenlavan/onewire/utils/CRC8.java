package com.fenlavan.onewire.utils;

/**
 * Class to compute an 8-bit Cyclic Redundancy Check (CRC)
 * using the 1-Wire Dallas Semiconductor 8-bit polynomial.  This
 * CRC uses the polynomial X^8 + X^5 + X^4 + 1.  This
 * lookup-table implementation is insensitive to endianness
 * and calculates the CRC 8 bits at a time.
 *
 */
public class CRC8
{
   // CRC lookup table
   private static byte dscrc_table[] = new byte[256];

   // Static initializer to fill out CRC table
   static
   {
      // Entry i is the CRC of the single byte i starting from a CRC of zero, so entry 0 is 0.
      for (int i = 0; i < 256; i++)
      {
         int result = 0, temp = i;
         // Feeds the eight bits of i least significant first.
         for (int j = 0; j < 8; j++)
         {
            // Together this step is result = (result >> 1) ^ 0x8C, where 0x8C is X^8 + X^5 + X^4 +
            // 1 with its bits reversed. The OR acts as an XOR because bit 7 is always clear after
            // the shift.
            if (((temp ^ result) & 0x01) == 1)
               result = (result ^ 0x18) >> 1 | 0x80;
            else
               result = (result >> 1);
            temp >>= 1;
         }

         dscrc_table[i] = (byte)result;
      }
   }

   // we only have static methods
   private CRC8()
   {
   }

   /**
    * Returns the CRC8 of 2 bytes, current data byte and previous CRC byte
    * @param  data  new data to include in the CRC.
    * @param  crc   previous CRC value.
    *
    * @return  new CRC result.
    */
   public static int compute(int data, int crc)
   {
      // Table bytes are signed, so the mask keeps results of 0x80 and above in 0..255. Only the
      // low 8 bits of data and crc are used.
      return (int)(dscrc_table[(crc ^ data) & 0xff]) & 0xff;
   }

   /**
    * Computes the CRC for a single byte.
    * <p>
    * NOTE: <code>compute(int, int)</code> should be called to chain
    * the calculation of CRCs together.
    *
    * @param  data  new data to include in the CRC.
    *
    * @return  new CRC result.
    */
   public static int compute(int data)
   {
      // Same as compute(data, 0).
      return (int)(dscrc_table[data & 0xff]) & 0xff;
   }

   /**
    * Returns the CRC8 of byte array given an initial CRC8 of zero
    *
    * Equivalent to:
    * <blockquote><pre>
    * byte[] data = {1, 2, 3, 4};
    * byte crc    = (byte)0;
    * crc = CRC8.compute(data, 0, 4, crc);
    * </pre></blockquote>
    *
    * @param  data  byte array containing data to do CRC calculation on.
    *
    * @return  new CRC result.
    *
    * @see  #compute(byte[], int, int, int)
    */
   public static int compute(byte[] data)
   {
      // A null array throws NullPointerException.
      return compute(data, 0, data.length);
   }

   /** Returns the CRC8 of a byte array given an initial CRC8 of zero starting
    * from a certain offset and for a certain length.
    *
    * Equivalent to:
    * <blockquote><pre>
    * byte[] data = {1, 2, 3, 4};
    * byte crc    = (byte)0;
    * crc = CRC8.compute(data, 0, 4, crc);
    * </pre></blockquote>
    *
    * @param  data  byte array containing data to do the CRC calculation on.
    * @param off offset to start the calculation.
    * @param len length of the data.
    *
    * @return  CRC8 result.
    *
    * @see  #compute(byte[], int)
    */
  public static int compute(byte[] data, int off, int len)
  {
     return compute(data, off, len, 0);
  }

  /** Returns the CRC8 of a byte array given an starting CRC8 and for a certain
    * length.
    *
    * Equivalent to:
    * <blockquote><pre>
    * byte[] data = {1, 2, 3, 4};
    * byte crc    = (byte)0;
    * crc = CRC8.compute(data, 0, 4, crc);
    * </pre></blockquote>
    *
    * @param  data  byte array containing data to do the CRC calculation on.
    * @param off offset to start the calculation.
    * @param len length of the data.
    *
    * @return  CRC8 result.
    *
    * @see  #compute(byte[], int)
    */
  public static int compute(byte[] data, int off, int len, int crc)
  {
      // With len 0 the starting crc comes back masked to 8 bits. The running crc may go negative
      // between steps, and the index mask absorbs that. If off + len goes past the array, this
      // throws ArrayIndexOutOfBoundsException.
      for (int i = 0; i < len; i++)
         crc = (int)(dscrc_table[(crc ^ data[i + off]) & 0xff]);

      return crc & 0xff;
  }

  /**
   * Returns the CRC8 of a byte array given an starting CRC8 and for a certain
   * length.
   *
   * Equivalent to:
   *
   * <pre>
   *
   * byte[] data = {1, 2, 3, 4};
   * byte crc    = (byte)0;
   * crc = CRC8.compute(data, 0, 4, crc);
   *
   * </pre>
   *
   * @param  data  byte array containing data to do the CRC calculation on.
   * @param crc initial CRC value.
   *
   * @return  CRC8 result.
   *
   *
   */
  public static int compute(byte[] data, int crc)
  {
      return compute(data, 0, data.length, crc);
  }
}
