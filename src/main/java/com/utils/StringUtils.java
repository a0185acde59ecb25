package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static string checks plus the network check and the socket sequence number.
 */
public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
	private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");

	// last number handed out by getSeqNum
	private static int seqNum = 0;

	/**
	 * True for null or "". Blanks and the text "null" are not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when the ConnectivityManager reports an active network that is connected.
	 */
	public static boolean netWorkCheck(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Chinese mobile number: 11 digits starting with 1, e.g. "13812345678".
	 */
	public static boolean isMobile(String str) {
		if (isEmpty(str)) {
			return false;
		}
		return MOBILE.matcher(str).matches();
	}

	/**
	 * True when the string is one or more ASCII digits only.
	 */
	public static boolean isNumber(String str) {
		if (isEmpty(str)) {
			return false;
		}
		return NUMBER.matcher(str).matches();
	}

	/**
	 * Null-safe equals: two nulls are equal, null and a string are not.
	 */
	public static boolean isEqual(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}
		return s1.equals(s2);
	}

	/**
	 * Turns half-width characters into full-width ones (DBC, double byte): the space becomes
	 * U+3000 and '!'..'~' move to U+FF01..U+FF5E. Every other character is kept, so the length
	 * and the indexes of the text stay the same.
	 */
	public static String toDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * Next sequence number as exactly 6 digits, "000001" to "999999", then it wraps to
	 * "000000". SocketData appends it to a 10-character timestamp to fill 16 bytes.
	 */
	public static synchronized String getSeqNum() {
		seqNum = (seqNum + 1) % 1000000;
		return String.format(Locale.US, "%06d", seqNum);
	}
}
