/*
 * Sets up the shared Universal Image Loader singleton, unless
 * UniversalImageLoadTool.checkImageLoader() returns true. The config uses MD5 file names, a disk
 * cache in the app's cache directory whose files expire after an age limit, one in-memory size per
 * image, and last-in-first-out loading.
 */
package com.android.localphotodemo.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	/**
	 * Maximum disk-cache file age in seconds, as LimitedAgeDiscCache expects: 15*24*60*60 =
	 * 1,296,000 seconds, which is 15 days.
	 */
	private final static long discCacheLimitTime=15*24*60*60L;
	
	/**
	 * 创建配置ImageLoader
	 * 
	 * @param context
	 */
	public static void checkImageLoaderConfiguration(Context context) {

		// A true result skips the whole block, so init is not called again on the singleton.
		if (!UniversalImageLoadTool.checkImageLoader()) {

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(5)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())

					.discCache(
							new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), new Md5FileNameGenerator(), discCacheLimitTime))// 保存过期时间

					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}

	}
}
