package com.dalravel.image;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Holds the image size, the memory cache and the fade-in choice of a screen's image loads.
 */
public class ImageFetcher {

	private Context mContext;
	private int mImageSize;
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	/**
	 * Replaces the fetcher's memory cache with a new one sized by cacheParams.
	 */
	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}
}
