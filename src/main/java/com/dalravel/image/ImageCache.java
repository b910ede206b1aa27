package com.dalravel.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of bitmaps by key, least recently used first out, its size in bytes set by
 * ImageCacheParams.
 */
public class ImageCache extends LruCache<String, Bitmap> {

	ImageCache(ImageCacheParams cacheParams) {
		super(cacheParams.memCacheSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static class ImageCacheParams {
		int memCacheSize = 5 * 1024 * 1024;

		/**
		 * uniqueName names the cache; only a memory cache is kept, so no directory is made.
		 */
		public ImageCacheParams(Context context, String uniqueName) {
		}

		/**
		 * Sizes the cache to this share (0 to 1) of the memory class of the device, in bytes.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024 * 1024);
		}
	}
}
