/*
 * Holds one comment's author name, icon, date and text, parsed from JSON.
 */
package com.dalravel.tv.bean;

import org.json.JSONObject;

public class CommentBean {
	public String name;
	public String icon;
	public String date;
	public String info;
	
	public CommentBean(String name, String icon, String date, String info) {
		this.name = name;
		this.icon = icon;
		this.date = date;
		this.info = info;
	}
	
	public static CommentBean parse(JSONObject jo) {
		CommentBean b = null;
		// Null input returns null, and absent keys become empty strings.
		if (jo != null) {
			String name = jo.optString("name");
			String icon = jo.optString("icon");
			String date = jo.optString("date");
			String info = jo.optString("info");
			b = new CommentBean(name, icon, date, info);
		}
		return b;
	}
}
