/*
 * Supplies filter choice cells from ChooseItem and inflates fliter_item anew for every position.
 * Each label is drawn at size 30, in yellow when its item is chosen and in white otherwise.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.ChooseItem;

import java.util.List;

public class FilterAdapter extends ArrayAdapter<ChooseItem> {
	private Context mCtx;

	public FilterAdapter(Context context, List<ChooseItem> objects) {
		super(context, 0, objects);
		mCtx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChooseItem item = getItem(position);

		LayoutInflater inflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid_item = inflater.inflate(R.layout.fliter_item, null);
		TextView _tv = (TextView) grid_item.findViewById(R.id.btn);

		_tv.setTextSize(30);
		_tv.setText(showTag(item.txt));

		if (item.isChoose) {
			_tv.setTextColor(Color.YELLOW);
		} else {
			_tv.setTextColor(Color.WHITE);
		}
		return grid_item;
	}

	/**
	 * Codes "0" and "1" map to two fixed labels, and any other code, for example "2010" or "", is
	 * shown as it is.
	 */
	String showTag(String code) { // 根据code确定显示文本[全部，其他]
		String retStr = "";
		if (code.equals("0")) {
			retStr = "全部";
		} else if (code.equals("1")) {
			retStr = "其他";
		}
		if (retStr.equals("")) {
			retStr = code;
		}
		return retStr;
	}

}
