/*
 * Supplies the home tab's grid cells from a list of CategoryBean and inflates home_tab0_item for
 * every position. Positions 0 to 3 are fixed entries that only set an icon background, and their
 * category names are not shown. From position 4 on, the second image and the text view are made
 * visible and the text shows the item's name.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.bean.CategoryBean;

import java.util.List;

/**
 * 主页Tab[应用中心]的Grid项数据加载器
 */
public class HomeTab0Adapter extends BaseAdapter {
	private Context mCtx;

	private List<CategoryBean> mList;

	public HomeTab0Adapter(Context ctx, List<CategoryBean> list) {
		mCtx = ctx;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CategoryBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.home_tab0_item, null);
		ImageView _iv1 = (ImageView) view.findViewById(R.id.tab0_item_iv);
		ImageView _iv2 = (ImageView) view.findViewById(R.id.tab0_item_iv2);
		TextView _tv = (TextView) view.findViewById(R.id.tab0_item_tv);

		CategoryBean item = getItem(position);
		// The icon depends on the position rather than the item, so the list must keep the four
		// fixed entries first.
		switch (position) {
		case 0:// 应用仓库
			_iv1.setBackgroundResource(R.drawable.icon_appstore);
			break;
		case 1:// Web浏览器
			_iv1.setBackgroundResource(R.drawable.icon_browser);
			break;
		case 2:// 我的频道
			_iv1.setBackgroundResource(R.drawable.icon_fav);
			break;
		case 3:// 本地收藏
			_iv1.setBackgroundResource(R.drawable.icon_local);
			break;
		default:
			_iv2.setVisibility(View.VISIBLE);
			_tv.setVisibility(View.VISIBLE);
			_tv.setText(item.name);
			break;
		}

		return view;
	}

}
