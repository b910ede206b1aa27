/*
 * Shows a list of EliteBean items as rows, each with an image loaded from the item's picture URL
 * and the item's title.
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
import com.dalravel.tv.bean.EliteBean;
import com.dalravel.tv.utils.ImageDownloader2;

import java.util.List;

public class Tab2Adapter extends ArrayAdapter<EliteBean> {
	
	public Tab2Adapter(Context context, List<EliteBean> objects) {
		super(context, 0, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every position.
		View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_tab2_item, null);
		EliteBean item = getItem(position);
		
		ImageView iv = (ImageView)v.findViewById(R.id.tab2_item_iv);
		// A null pic skips loading and leaves the image view as inflated. Otherwise a fresh
		// ImageDownloader2 is made for each row and given the image view to fill.
		if (item.pic != null) {
			ImageDownloader2 downloader = new ImageDownloader2();
			downloader.download(item.pic, iv);
		}
		TextView tv = (TextView)v.findViewById(R.id.tab2_item_tv);
		tv.setText(item.title);
		
		return v;
	}
}
