/*
 * Supplies programme rows that show a title and a picture loaded through Volley's ImageLoader. The
 * constructor also attaches an image cache to the given ImageFetcher, passing the activity's
 * support FragmentManager. Each row's ViewCache keeps the pending image request, so a recycled row
 * can cancel it before asking for its new picture.
 */
package com.dalravel.tv.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dalravel.image.ImageCache;
import com.dalravel.image.ImageFetcher;
import com.dalravel.tv.R;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.ui.ZhaduiApplication;

import java.util.List;

public class ProgramsAdapter extends ArrayAdapter<ListViewData> {

	private Activity activity;

	private ImageFetcher mImageFetcher;
	private ImageLoader mImageLoader;

	/**
	 * Name of the directory handed to ImageCacheParams for the fetcher's cache.
	 */
	private static final String IMAGE_CACHE_DIR = "images";

	private ZhaduiApplication mApp;
	
	public ProgramsAdapter(Activity activity, List<ListViewData> objects,ImageFetcher fetcher,ImageLoader loader) {
		
		super(activity, 0, objects);
		this.activity = activity;
		mImageFetcher=fetcher;
		mImageLoader=loader;

		final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity,
				IMAGE_CACHE_DIR);

		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(activity, 0.25f);
		// The cast throws ClassCastException for any Activity that is not a FragmentActivity.
		mImageFetcher.addImageCache(
				((FragmentActivity) activity).getSupportFragmentManager(),
				cacheParams);
		mImageFetcher.setImageFadeIn(true);
		mApp = (ZhaduiApplication) activity.getApplication();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.programs_item, null);

			// cache view fields into the holder
			viewCache = new ViewCache();
			convertView.setTag(viewCache);

		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ListViewData item = getItem(position);

		// A recycled row keeps its ImageView, and the Volley request is bound to it, so the request of
		// the row's earlier item is cancelled before its new item's picture is asked for.
		viewCache.icon = (ImageView) convertView.findViewById(R.id.icon);
		viewCache.name = (TextView) convertView.findViewById(R.id.name);

		// With 0 as both the default and the error resource, the listener leaves the icon
		// unchanged until a bitmap arrives, and also on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewCache.icon, 0, 0);
		if (viewCache.request != null)
			viewCache.request.cancelRequest();
		// The returned container is kept so that the next bind of this row can cancel it.
		viewCache.request = mImageLoader.get(item.img, listener);
		viewCache.name.setText(item.t);

		return convertView;
	}

	class ViewCache {
		public ImageView icon;
		public TextView name;
		public ImageLoader.ImageContainer request;
	}

}
