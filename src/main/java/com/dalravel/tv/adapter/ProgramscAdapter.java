/*
 * Supplies programme rows from ListViewData, showing a title, a grade text g and a picture at img
 * loaded through ImageDownloader2, using programs_citem. A recycled row keeps its ViewCache tag,
 * but all three views are looked up again on each bind.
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

public class ProgramscAdapter extends ArrayAdapter<ListViewData> {

	private Context mCtx;

	public ProgramscAdapter(Context context, List<ListViewData> objects) {
		super(context, 0, objects);
		mCtx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.programs_citem, null);

			// cache view fields into the holder
			viewCache = new ViewCache();
			convertView.setTag(viewCache);

		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ListViewData item = getItem(position);

		viewCache.name = (TextView) convertView.findViewById(R.id.name);
		viewCache.icon = (ImageView) convertView.findViewById(R.id.icon);
		viewCache.grade = (TextView) convertView.findViewById(R.id.grade);

		// A new downloader is made for each bound row, and the adapter keeps no reference to it.
		ImageDownloader2 downloader = new ImageDownloader2();
		downloader.download(item.img, viewCache.icon);

		viewCache.name.setText(item.t);
		viewCache.grade.setText(item.g);

		return convertView;
	}

	class ViewCache {

		public ImageView icon;
		public TextView grade;
		public TextView name;
	}

}
