/*
 * Pairs a page's ProgramSerialBean list with the GridAdapter that displays it, keeping both
 * references for one pager item.
 */
package com.dalravel.tv.bean;

import com.dalravel.tv.adapter.GridAdapter;

import java.util.ArrayList;

public class TVGridPagerItem {
	public ArrayList<ProgramSerialBean> mGData = null;
	public GridAdapter mAdapter = null;
	
	public TVGridPagerItem(ArrayList<ProgramSerialBean> gData, GridAdapter adapter){
		this.mGData = gData;
		this.mAdapter = adapter;
	}
}
