package com.android.localphotodemo.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** Shows pictures through the one shared Universal Image Loader. */
public class UniversalImageLoadTool {

	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}

	/**
	 * Shows url (an http URL, a file:// URI or a plain file path) in imageAware, with
	 * defaultResId while it loads and when it can't be had.
	 */
	public static void disPlay(String url, ImageAware imageAware, int defaultResId) {
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, imageAware, options);
	}
}
