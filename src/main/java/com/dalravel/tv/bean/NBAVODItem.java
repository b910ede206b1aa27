/*
 * Holds one recorded game video with its two ids, title, picture, icon and link, parsed from JSON.
 */
package com.dalravel.tv.bean;

import org.json.JSONObject;

public class NBAVODItem {
	public int id;
	public int pid;
	public String title;
	public String pic;
	public String icon;
	public String url;
	public NBAVODItem(int id, int pid, String title, String pic, String icon, String url) {
		this.id = id;
		this.pid = pid;
		this.title = title;
		this.pic = pic;
		this.icon = icon;
		this.url = url;
	}
	
	public static NBAVODItem parse(JSONObject jo) {
		NBAVODItem item = null;
		// Null input returns null. Missing keys give 0 for the ids and empty strings for the text
		// fields.
		if (jo != null) {
			int id = jo.optInt("id");
			int pid = jo.optInt("pid");
			String title = jo.optString("title");
			String pic = jo.optString("pic");
			String icon = jo.optString("icon");
			String url = jo.optString("url");
			item = new NBAVODItem(id, pid, title, pic, icon, url);
		}
		return item;
	}
}
