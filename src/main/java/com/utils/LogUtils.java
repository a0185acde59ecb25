/*
 * Formats timestamped log lines and writes them to an app-private file, and can show a value as
 * the title of a dismissible alert. logFile builds the line with toInfo and passes it to saveFile,
 * skipping only the NONE level.
 */
package com.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * @info 日志工具类
 */
public class LogUtils {

	/**
	 * Levels run from VERBOSE 1 to ERROR 5, and NONE 0 turns file logging off in logFile.
	 */
	public static final int VERBOSE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int NONE = 0;
	private static final String LOG_TAG_DEFAULT = "--->";
	private static String log_tag = LOG_TAG_DEFAULT;
	public static final boolean NOLOG = false;
	private static String log_file = "";

	public static void dialog(Context context, Object obj) {
		new AlertDialog.Builder(context).setCancelable(true)
				.setTitle(obj.toString()).setNegativeButton("ok", null).show();

	}

	/**
	 * Any level other than NONE is written, and the level appears in the line as its number.
	 */
	public static void logFile(Context context, Object obj, int levele) {

		if (levele != NONE) {
			saveFile(context, log_file, toInfo(obj, levele));
		}
	}

	/**
	 * obj must be non-null; for example ERROR with "x" gives "time:" plus the current yyyy-MM-dd
	 * HH:mm:ss time, then "-levele:5-info:x" and a newline.
	 */
	private static String toInfo(Object obj, int levele) {
		StringBuffer sb = new StringBuffer();
		sb.append("time:");
		sb.append(new DateUtils().getString("yyyy-MM-dd HH:mm:ss"));
		sb.append("-");
		sb.append("levele:");
		sb.append(levele);
		sb.append("-");
		sb.append("info:");
		sb.append(obj.toString());
		sb.append("\n");
		return sb.toString();

	}

	/**
	 * MODE_PRIVATE truncates, so each call replaces the file with only this string rather than
	 * appending, and write errors are silently dropped.
	 */
	public static void saveFile(Context context, String fileName,
			String fileString) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(fileString.getBytes());

		} catch (Exception e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}

}
