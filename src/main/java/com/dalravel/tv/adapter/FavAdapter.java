/*
 * Supplies list rows from ListViewData, showing the title t and loading the picture at img into
 * the row's icon through ImageDownloader2. A row is inflated from programs_item only when no
 * recycled view is given, and its ViewCache tag travels with the recycled row.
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
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.utils.ImageDownloader2;

import java.util.List;

public class FavAdapter extends ArrayAdapter<ListViewData> {

	private Context mCtx;

	public FavAdapter(Context context, List<ListViewData> objects) {
		super(context, 0, objects);
		mCtx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.programs_item, null);

			// cache view fields into the holder
			viewCache = new ViewCache();
			convertView.setTag(viewCache);

		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ListViewData item = getItem(position);

		// Both views are looked up again on each bind, so the holder never points at another row's
		// views.
		viewCache.name = (TextView) convertView.findViewById(R.id.name);
		viewCache.icon = (ImageView) convertView.findViewById(R.id.icon);

		// A new downloader is made for each bound row, and the adapter keeps no reference to it.
		ImageDownloader2 downloader = new ImageDownloader2();
		downloader.download(item.img, viewCache.icon);

		viewCache.name.setText(item.t);

		return convertView;
	}

	class ViewCache {
		public ImageView icon;
		public TextView name;
	}

}
