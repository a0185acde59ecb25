/*
 * Recursively measures or empties the files under a path, and formats byte counts as B/K/M/G
 * strings with two decimals.
 */
package com.utils;

import java.io.File;
import java.text.DecimalFormat;

public class Fileutils {

	/**
	 * 获取文件或目录的大小（字节）
	 * 
	 * @param f
	 *            文件或目录
	 * @return long值的大小
	 */
	public static long getFileSize(File f) {
		long size = 0;
		if (!f.exists()) {
			return 0;
		}
		if (f.isDirectory()) {
			File[] flist = f.listFiles();
			// listFiles returns null for an unreadable directory or an I/O error, and the null
			// check treats that case as empty.
			for (int i = 0; flist != null && i < flist.length; i++) {
				size = size + getFileSize(flist[i]);
			}
		} else {
			size = f.length();
		}

		return size;
	}

	/**
	 * 
	 * 清空指定目录下的所有文件
	 */
	public static void deleteFiles(File f) {

		if (!f.exists()) {
			return;
		}
		// Only regular files are deleted; the directory tree itself is left in place.
		if (f.isDirectory()) {
			File[] flist = f.listFiles();
			for (int i = 0; flist != null && i < flist.length; i++) {
				deleteFiles(flist[i]);
			}
		} else {
			f.delete();
		}

	}

	/**
	 *  将文件大小转换成对应的B、K、M、G大小的字符串
	 * 
	 * @param sizeDouble
	 *            {@link #getFileSize(java.io.File)}获取到的文件大小
	 * @return B、K、M、G大小的字符串
	 */
	public static String formetFileSize(long sizeDouble) {
		String result = null;
		// The pattern "#.00" keeps two decimals; for example, 1536 gives 1.50K and 512 gives
		// 512.00B. Sizes of 1024^3 bytes and up are shown in G.
		DecimalFormat df = new DecimalFormat("#.00");
		if (sizeDouble == 0) {
			result = "0B";
		} else if (sizeDouble < 1024) {
			result = df.format(sizeDouble) + "B";
		} else if (sizeDouble < 1048576) {
			result = df.format(sizeDouble / 1024.0) + "K";
		} else if (sizeDouble < 1048576 * 1024) {
			result = df.format(sizeDouble / 1048576.0) + "M";
		} else {
			result = df.format(sizeDouble / (1048576.0 * 1024)) + "G";
		}
		return result;
	}
}
