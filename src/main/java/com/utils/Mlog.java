/*
 * Wraps android.util.Log so every tag starts with TAG_BASE. The one-argument overloads build the
 * tag from the calling file's name and prefix the message with the caller's line number. The
 * two-argument overloads use the given tag and message unchanged. All output is gated on DEBUG.
 */
package com.utils;

import android.util.Log;

public class Mlog {
	/** 是否调试 */
	public static final boolean DEBUG = true;
	/** 标示 */
	public static final String TAG_BASE = "MMJYBABY| ";
	public static final String T = "";
	public static void v(String msg) {
		// When DEBUG is false, every method returns without logging.
		if (DEBUG)
			Log.v(TAG_BASE + getFileSimpleName(), getLineMethod() + msg);
	}
	public static void v(String TAG, String msg) {
		if (DEBUG)
			Log.v(TAG_BASE + TAG, msg);
	}
	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG_BASE + getFileSimpleName(), getLineMethod() + msg);
	}
	public static void d(String TAG, String msg) {
		if (DEBUG)
			Log.d(TAG_BASE + TAG, msg);
	}
	public static void i(String msg) {
		if (DEBUG)
			Log.i(TAG_BASE + getFileSimpleName(), getLineMethod() + msg);
	}
	public static void i(String TAG, String msg) {
		if (DEBUG)
			Log.i(TAG_BASE + TAG, msg);
	}
	public static void w(String msg) {
		if (DEBUG)
			Log.w(TAG_BASE + getFileSimpleName(), getLineMethod() + msg);
	}
	public static void w(String TAG, String msg) {
		if (DEBUG)
			Log.w(TAG_BASE + TAG, msg);
	}
	public static void e(String msg) {
		if (DEBUG)
			Log.e(TAG_BASE + getFileSimpleName(), getLineMethod() + msg);
	}
	public static void e(String TAG, String msg) {
		if (DEBUG)
			Log.e(TAG_BASE + TAG, msg);
	}
	/** 获取调用处的行号 */
	private static String getLineMethod() {
		// Index 2 skips this method and the Mlog logging method to reach the code that called
		// Mlog. Calling this helper from anywhere else would report the wrong frame.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		StringBuffer toStringBuffer = new StringBuffer("[")
				.append(traceElement.getLineNumber()).append("]");
		return toStringBuffer.toString();
	}
	/** 获取调用处的文件名(不含.java) */
	private static String getFileSimpleName() {
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		// Uses the same frame index as getLineMethod, so the tag and the line number describe the
		// same call site.
		return traceElement.getFileName().replace(T + ".java", T);
	}
}
