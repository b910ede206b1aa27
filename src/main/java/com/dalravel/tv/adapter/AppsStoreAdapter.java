/*
 * Binds AppsStoreBean items to grid cells. The child views found on first inflation are kept in a
 * ViewCache tag, so a recycled cell skips findViewById. Each bind sets the name at once and starts
 * an image fetch for item.img into the cell's picture.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.AppsStoreBean;
import com.dalravel.tv.utils.ImageDownloader2;

import java.util.List;

/**
 * One page of the app store grid: picture and name of each app.
 */
public class AppsStoreAdapter extends ArrayAdapter<AppsStoreBean> {

	private LayoutInflater mInflater;
	/**
	 * There is no reflection view, and the downloader is shared by every cell; each download call
	 * runs its own task.
	 */
	private ImageDownloader2 mDownloader = new ImageDownloader2();

	public AppsStoreAdapter(Context context, List<AppsStoreBean> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.apps_store_item, null);
			viewCache = new ViewCache();
			viewCache.img = (ImageView) convertView.findViewById(R.id.store_item_img);
			viewCache.name = (TextView) convertView.findViewById(R.id.store_item_name);
			convertView.setTag(viewCache);
		} else {
			// Only views made in the branch above reach this adapter as convertView, so their tag
			// is always a ViewCache.
			viewCache = (ViewCache) convertView.getTag();
		}

		AppsStoreBean item = getItem(position);
		// The picture keeps whatever bitmap it had until the fetch finishes. A failed fetch leaves
		// it unchanged.
		mDownloader.download(item.img, viewCache.img);
		viewCache.name.setText(item.name);
		return convertView;
	}

	/**
	 * Holds the cell's child views and is stored as the cell's tag.
	 */
	class ViewCache {
		public ImageView img;
		public TextView name;
	}
}
