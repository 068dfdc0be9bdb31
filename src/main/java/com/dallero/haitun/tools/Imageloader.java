/*
 * Returns the process-wide Universal Image Loader, configuring it only on the first call with
 * placeholder images and memory and disk caching.
 */
package com.dallero.haitun.tools;

import android.content.Context;

import com.dallero.haitun.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class Imageloader {
	/**
	 * 返回配置好的ImageLoader：加载中或地址为空显示默认图片，失败显示加载失败图片，
	 * 磁盘缓存在应用缓存目录下的folder中（首次配置时确定）。
	 */
	public static ImageLoader initImageLoader(Context context, ImageLoader imageLoader, String folder) {
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.morentupian)
					.showImageForEmptyUri(R.drawable.morentupian)
					.showImageOnFail(R.drawable.loaddefeat)
					.cacheInMemory(true).cacheOnDisk(true).build();
			// The singleton keeps the application context rather than the calling activity;
			// UnlimitedDiskCache evicts nothing by size, so the folder grows with every cached
			// image.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.diskCache(new UnlimitedDiskCache(new File(context.getCacheDir(), folder)))
					.defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
		return imageLoader;
	}
}
