/*
 * Supplies list rows that show a comment's name, date and text from a list of CommentBean. A row
 * is inflated from comment_item only when the list offers no recycled view. A ViewCache is
 * attached as the row's tag, so a recycled row carries its holder along.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.CommentBean;

import java.util.List;

public class CommentAdapter extends ArrayAdapter<CommentBean> {

	private Context mCtx;

	public CommentAdapter(Context context, List<CommentBean> objects) {
		super(context, 0, objects);
		mCtx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the list does not apply the layout params
			// declared on the root of comment_item.
			convertView = inflater.inflate(R.layout.comment_item, null);

			// cache view fields into the holder
			viewCache = new ViewCache();
			convertView.setTag(viewCache);

		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		CommentBean item = getItem(position);

		// The three text views are looked up again on every call, so the holder always refers to
		// the current row's views.
		viewCache.name = (TextView) convertView.findViewById(R.id.com_name);
		viewCache.date = (TextView) convertView.findViewById(R.id.com_date);
		viewCache.info = (TextView) convertView.findViewById(R.id.com_info);

		viewCache.name.setText(item.name);
		viewCache.date.setText(item.date);
		viewCache.info.setText(item.info);

		return convertView;
	}

	class ViewCache {

		public TextView info;
		public TextView date;
		public TextView name;

	}

}
