/*
 * Binds ApplicationInfo entries to grid cells. A recycled cell from the grid is reused as is;
 * otherwise application_boxed is inflated with the parent supplying layout params. The text and
 * the top drawable are overwritten on every bind, so nothing stale carries over.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.ApplicationInfo;

import java.util.List;

/**
 * One page of the app grid: each item is a TextView with the app's icon above its title.
 */
public class AllAppsAdapter extends ArrayAdapter<ApplicationInfo> {

	private LayoutInflater mInflater;

	public AllAppsAdapter(Context context, List<ApplicationInfo> apps) {
		super(context, 0, apps);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the grid adds the returned view itself, and an
			// AdapterView does not accept addView.
			convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
		}
		ApplicationInfo info = getItem(position);
		// The cast requires the root of application_boxed to be a TextView.
		TextView textView = (TextView) convertView;
		// The icon stays null when ApplicationInfo's lookup failed, which leaves the top slot
		// empty.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null, null);
		textView.setText(info.title);
		return convertView;
	}
}
