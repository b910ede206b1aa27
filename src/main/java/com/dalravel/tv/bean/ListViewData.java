/*
 * Holds one list entry (an id, the values c, t and g, an image URL and a link) parsed from JSON.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ListViewData implements Serializable {
	private static final long serialVersionUID = 8947979026369371344L;

	public int id;
	public int c;
	public String t; 
	public String g;
	public String img;
	public String url;
	
	/**
	 * This constructor leaves url null.
	 */
	public ListViewData(int id, int c, String img, String t, String g) {
		this.id = id;
		this.c = c;
		this.t = t;
		this.g = g;
		this.img = img;
	}
	
	public ListViewData(int id, int c, String img, String t, String g, String url) {
		this.id = id;
		this.c = c;
		this.t = t;
		this.g = g;
		this.img = img;
		this.url = url;
	}

	public static ListViewData getListViewData(JSONObject jo) {
		int c = jo.optInt("c");
		int id = jo.optInt("id");
		// A missing or zero "id" falls back to "vid", so {"vid": 12} yields id 12.
		if (id == 0) {
			id = jo.optInt("vid");
		}
		String t = jo.optString("t");
		String g = jo.optString("g");
		// img is read from the "pic" key.
		String img = jo.optString("pic");
		String url = jo.optString("url");
		return new ListViewData(id, c, img, t, g, url);
	}
}
