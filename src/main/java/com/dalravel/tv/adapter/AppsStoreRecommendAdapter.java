/*
 * Binds AppsStoreRecommendBean items to rows with a picture, a name and an info line. The first
 * inflation looks up the three child views once and stores them in a ViewCache tag, which later
 * binds read back from recycled rows. The picture is fetched asynchronously per bind, while both
 * texts are set immediately.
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
import com.dalravel.tv.bean.AppsStoreRecommendBean;
import com.dalravel.tv.utils.ImageDownloader2;

import java.util.List;

/**
 * Recommended apps under the app store detail: picture, name and subtitle.
 */
public class AppsStoreRecommendAdapter extends ArrayAdapter<AppsStoreRecommendBean> {

	private LayoutInflater mInflater;
	/**
	 * It has no reflection view, so only the row's own ImageView is ever set.
	 */
	private ImageDownloader2 mDownloader = new ImageDownloader2();

	public AppsStoreRecommendAdapter(Context context, List<AppsStoreRecommendBean> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.apps_store_recommend_item, null);
			viewCache = new ViewCache();
			viewCache.img = (ImageView) convertView.findViewById(R.id.store_recommend_item_img);
			viewCache.name = (TextView) convertView.findViewById(R.id.store_recommend_item_name);
			viewCache.info = (TextView) convertView.findViewById(R.id.store_recommend_item_info);
			convertView.setTag(viewCache);
		} else {
			// The tag is always a ViewCache, because recycled rows come only from the inflation
			// branch above.
			viewCache = (ViewCache) convertView.getTag();
		}

		AppsStoreRecommendBean item = getItem(position);
		// The fetch returns at once, and the image appears later from the downloader's main-thread
		// callback.
		mDownloader.download(item.img, viewCache.img);
		viewCache.name.setText(item.name);
		viewCache.info.setText(item.info);
		return convertView;
	}

	/**
	 * The three views of one row, stored as that row's tag.
	 */
	class ViewCache {
		public ImageView img;
		public TextView name;
		public TextView info;
	}
}
