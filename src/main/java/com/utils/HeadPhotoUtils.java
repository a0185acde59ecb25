/*
 * Runs a three-step avatar pick for one Activity. makeDialog starts the camera or the gallery. The
 * Activity forwards its onActivityResult to makePoto, which launches a square crop, and then to
 * result, which takes the cropped Bitmap. The three request codes route each result to the right
 * step, and photoUri carries the chosen image from the first step to the crop.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.miaomiaojy.MyApplication;

import java.io.File;

public class HeadPhotoUtils {
   public static final int IMAGE_REQUEST_CODE = 2009; 
	public static final int CAMERA_REQUEST_CODE = 2010;
	public static final int RESULT_REQUEST_CODE = 2011;
	Activity activity;
	private static final String[] items = new String[] { "通过相机","通过相册"};
	public Uri photoUri;
	public String path = MyApplication.SDCARD_PATH + "IMAGE_CAPTURE.jpg";
	public int trueWidth = 350;
	public int trueHeight = 350;
	public HeadPhotoUtils(Activity activity) {
		this.activity = activity;
	}

	public void makeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("选择头像");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					// The camera writes its full-size image to this file. makePoto reuses this
					// photoUri for the crop because it does not read the camera's result Intent.
					photoUri = Uri.fromFile(new File(path));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
					break;
				case 1:
					Intent getImage = new Intent("android.intent.action.GET_CONTENT");
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/*");
					activity.startActivityForResult(getImage, IMAGE_REQUEST_CODE);
					break;
				}
				dialog.dismiss();

			}
		});

		builder.show();
	}

	public void makePoto(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == IMAGE_REQUEST_CODE) {
				// For the gallery, the URI of the picked image comes from the result Intent
				// instead.
				photoUri = data.getData();
				toCut();
			} else if (requestCode == CAMERA_REQUEST_CODE) {
				toCut();
			}
		}
	}

	public Bitmap result(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap =null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_REQUEST_CODE) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bitmap = (Bitmap) bundle.getParcelable("data");
					}
				}
			}
		}
		return bitmap;
	}

	public void toCut() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The crop uses a 1:1 aspect with a 350x350 output by default; trueWidth and trueHeight
		// can be changed before toCut runs.
		intent.putExtra("outputX", trueWidth);
		intent.putExtra("outputY", trueHeight);
		// return-data asks the crop activity to put the Bitmap in the result extras under "data",
		// which result() reads.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
}
