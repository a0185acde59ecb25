package com.android.localphotodemo.bean;

import java.io.Serializable;

/**
 * One picture on the phone that the user picked in SelectPhotoActivity: its path in the file
 * system (for BitmapFactory) and the same as a file:// address (for the image loader).
 */
public class PhotoInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path_absolute;
	private String path_file;

	public PhotoInfo(String path_absolute) {
		this.path_absolute = path_absolute;
		this.path_file = "file://" + path_absolute;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}
}
