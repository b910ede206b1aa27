/*
 * Pairs a list of app-store entries with the adapter that displays them, so one pager page keeps
 * its data and adapter together.
 */
package com.dalravel.tv.bean;

import com.dalravel.tv.adapter.AppsStoreAdapter;

import java.util.ArrayList;

public class AppsStorePagerBean {
	public ArrayList<AppsStoreBean> mGData;
	public AppsStoreAdapter mAdapter;
	
	public AppsStorePagerBean(ArrayList<AppsStoreBean> mGData, AppsStoreAdapter mAdapter) {
		this.mGData = mGData;
		this.mAdapter = mAdapter;
	}
}
