/*
 * Pairs a list of favorites with the FavAdapter showing them, so one pager page keeps both
 * together.
 */
package com.dalravel.tv.bean;

import com.dalravel.tv.adapter.FavAdapter;

import java.util.ArrayList;

public class FavPagerBean {
	public ArrayList<ListViewData> mGData;
	public FavAdapter mAdapter;
	
	public FavPagerBean(ArrayList<ListViewData> mGData, FavAdapter mAdapter) {
		this.mGData = mGData;
		this.mAdapter = mAdapter;
	}
}
