package com.android.localphotodemo.imageaware;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

/**
 * Shows a loaded picture in an ImageView turned upright: a local photo (a plain path or a
 * file:// URI) whose EXIF data says the camera was turned is rotated to match. Other pictures
 * are shown as they are.
 */
public class RotateImageViewAware extends ImageViewAware {
	private String path;

	public RotateImageViewAware(ImageView imageView, String path) {
		super(imageView);
		this.path = path;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		int degrees = getDegrees();
		if (bitmap != null && degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return super.setImageBitmap(bitmap);
	}

	private int getDegrees() {
		if (path == null) {
			return 0;
		}
		String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
		if (!file.startsWith("/")) {
			return 0;
		}
		try {
			switch (new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
