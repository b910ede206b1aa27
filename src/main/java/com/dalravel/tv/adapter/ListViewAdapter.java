/*
 * Supplies text rows of ListViewData titles using programs_news_item. A recycled row brings its
 * ViewCache tag, whose name view is looked up once and then reused.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.ListViewData;

import java.util.List;

public class ListViewAdapter extends ArrayAdapter<ListViewData> {

	private Context mCtx;
	private String[] urls;
	private List<ListViewData> mList;

	public ListViewAdapter(Context context, List<ListViewData> list) {
		super(context, 0, list);
		mCtx = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewData item = getItem(position);
		ViewCache viewCache;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.programs_news_item, null);

			// cache view fields into the holder
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);

		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		TextView name = viewCache.getTextView();
		name.setText(item.t);

		return convertView;
	}

	class ViewCache {

		private View baseView;
		public TextView name;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		/**
		 * Finds the name view on first use and returns the stored reference afterwards; the
		 * reference stays valid because each holder belongs to exactly one inflated row.
		 */
		public TextView getTextView() {
			if (name == null) {
				name = (TextView) baseView.findViewById(R.id.name);
			}
			return name;
		}

	}

}
