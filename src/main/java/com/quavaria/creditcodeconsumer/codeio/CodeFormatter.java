/*
 * Converts byte arrays to and from uppercase hexadecimal text and splits strings into fixed-size
 * groups joined by a separator. All methods are static and share only the hex digit table; bad
 * input gives back the input unchanged, null or an empty string instead of throwing.
 */
package com.quavaria.creditcodeconsumer.codeio;

public class CodeFormatter {
	
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two characters, high nibble first, so {0x3F, 0x0A} gives "3F0A"; null or
	 * empty input gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
	    String retValue = "";
	    if(bytes != null && bytes.length > 0) {
		    char[] hexChars = new char[bytes.length * 2];
		    for ( int j = 0; j < bytes.length; j++ ) {
		        // Masking turns a negative byte into 0..255 so the nibble indexes stay in range,
		        // e.g. (byte)-1 becomes 255 and gives "FF".
		        int v = bytes[j] & 0xFF;
		        hexChars[j * 2] = hexArray[v >>> 4];
		        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		    }
		    retValue = new String(hexChars);
	    }
	    return retValue;
	}
	
	public static byte[] hexStringToByteArray(String input) {
		if(input != null) {
			// Every non-alphanumeric character is removed first, so "3F-A0" is parsed as "3FA0";
			// an odd or shorter-than-two length returns null.
			String cleanString = cleanString(input);
			if(cleanString.length() > 1 && cleanString.length() % 2 == 0) {
				int len = cleanString.length();
			    byte[] data = new byte[len / 2];
			    for (int i = 0; i < len; i += 2) {
			        data[i / 2] = (byte) ((Character.digit(cleanString.charAt(i), 16) << 4)
			                             + Character.digit(cleanString.charAt(i+1), 16));
			    }
			    return data;  
			}
		    
		}
		
		return null;
	}
	
	private static String cleanString(String input) {
	  	if(input != null) {
			return input.replaceAll("[^a-zA-Z0-9]","");
		} else {
			return input;
		}
	}
	
	/**
	 * For example, blockSize 4, "ABCDEFGH" and "-" give "ABCD-EFGH". Input whose length is not a
	 * multiple of blockSize, a blockSize of 1 or less, or a null separator returns the input
	 * unchanged.
	 */
	public static String formReadGroups(int blockSize, String input, String separator) {
		String returnValue = input;
		if(separator != null && input != null && !input.isEmpty() && blockSize > 1 && input.length() % blockSize == 0) {
			StringBuilder stringBuilder = new StringBuilder();
			
			for(int i = 0; i < input.length()/blockSize; i++) {
				stringBuilder.append(input.subSequence(i*blockSize, i*blockSize + blockSize));
				// The separator goes only between groups, never after the last one.
				if( i < (input.length()/blockSize) -1) {
					stringBuilder.append(separator);
				}
			}
			returnValue = stringBuilder.toString();
		} 
		return returnValue;
	}
}
