/*
 * Converts between raw big-endian bytes and Java numbers and strings for the message protocol,
 * padding short arrays with leading zeros so values read as unsigned.
 */
package com.bribevik.rwadiagnose.io.bluetooth.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang3.ArrayUtils;

public final class TypeConversionUtils {
	private TypeConversionUtils() {
	}
	
	/**
	 * Reverses the caller's array in place, so an array passed with reverse true stays reversed
	 * after the call returns.
	 */
	private static void reverseData(byte[] data, boolean reverse){
	    if(reverse)
	    {
	    	ArrayUtils.reverse(data);
	    }	    
	}

	/**
	 * Expects two bytes: {0x12, 0x34} becomes 0x00001234, which is 4660, and {0x34, 0x12} with
	 * reverse true gives the same. Fewer bytes throw BufferUnderflowException.
	 */
	public static int getUnsignedIntFromTwoByte(byte[] data, boolean reverse) {
		reverseData(data, reverse);
		ByteBuffer buffer = ByteBuffer.wrap(ArrayUtils.addAll(new byte[] { 0, 0 }, data));
		buffer.order(ByteOrder.BIG_ENDIAN);
		return buffer.getInt();
	}

	/**
	 * Four zero bytes pad the front, so the result ranges from 0 to 4294967295 and is never
	 * negative.
	 */
	public static long getUnsignedLongFromFourByte(byte[] data, boolean reverse) {
		reverseData( data, reverse);
		ByteBuffer buffer = ByteBuffer.wrap(ArrayUtils.addAll(new byte[] { 0, 0, 0, 0 }, data));
		buffer.order(ByteOrder.BIG_ENDIAN);
		return buffer.getLong();
	}

	/**
	 * Three zero bytes pad the front, so byte -1 yields 255.
	 */
	public static int getUnsignedIntFromSingleByte(byte data) {
		ByteBuffer buffer = ByteBuffer.wrap(ArrayUtils.addAll(new byte[] { 0, 0, 0 }, data));
		buffer.order(ByteOrder.BIG_ENDIAN);
		return buffer.getInt();
	}

	public static String getStringFromUtf8ByteArray(byte[] data) {
		String resultStr = null;
		try {
			resultStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return resultStr;
	}

	public static byte[] getLowestBytes(int nrOfBytes, int data) {
		return getLowestBytes(nrOfBytes, ByteBuffer.allocate(4).putInt(data).array()); //Java version returns fixed 4 bytes array
	}
	
	public static byte[] getLowestBytes(int nrOfBytes, byte[] data) {
		// Stays null for null data, a non-positive count or a count beyond the array. Big-endian
		// data holds its lowest bytes at the end.
		byte[] returnValue = null;
		if(nrOfBytes > 0 && data != null && nrOfBytes <= data.length){
			returnValue = ArrayUtils.subarray(data, data.length - nrOfBytes, data.length);
		}
		return returnValue;
	}
	
	/**
	 * Keeps the least significant byte: 300 is 0x0000012C, giving 0x2C, which is 44.
	 */
	public static byte intToUnsignedByte(int data){
		return ByteBuffer.allocate(4).putInt(data).array()[3];
	}

}
