package com.utils;

/**
 * Standard Base64 (RFC 4648 alphabet with '=' padding), on one line.
 */
public class Base64 {

	/**
	 * Encodes the bytes without line breaks, so the result can go straight into a request
	 * parameter or JSON.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
