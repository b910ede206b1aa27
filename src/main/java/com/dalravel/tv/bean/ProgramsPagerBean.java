/*
 * Pairs a list of ListViewData rows with the ProgramsAdapter that displays them, so one pager page
 * keeps both together.
 */
package com.dalravel.tv.bean;

import com.dalravel.tv.adapter.ProgramsAdapter;

import java.util.ArrayList;

public class ProgramsPagerBean {
	
	public ArrayList<ListViewData> mGData = null;
	public ProgramsAdapter mAdapter = null;
	
	public ProgramsPagerBean(ArrayList<ListViewData> gData, ProgramsAdapter adapter){
		this.mGData = gData;
		this.mAdapter = adapter;
	}

}
