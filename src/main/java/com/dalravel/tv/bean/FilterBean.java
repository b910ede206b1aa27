/*
 * Holds the chosen tag, area and year, plus a list of selectable options for each. The lists start
 * empty, not null.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterBean implements Serializable {
	private static final long serialVersionUID = 8632364862324283866L;
	
	public String tag;
	public String area;
	public String year;
	public ArrayList<ChooseItem> tagList = new ArrayList<ChooseItem>();
	public ArrayList<ChooseItem> areaList  = new ArrayList<ChooseItem>();
	public ArrayList<ChooseItem> yearList  = new ArrayList<ChooseItem>();
}
