/*
 * Holds one news entry's id, name, two image URLs and link, parsed from JSON.
 */
package com.dalravel.tv.bean;

import org.json.JSONObject;

public class NewsBean {
	public int id;
	public String name;
	public String bimg;
	public String simg;
	public String url;
	
	public NewsBean(int id, String name, String bimg, String simg, String url) {
		this.id = id;
		this.name = name;
		this.bimg = bimg;
		this.simg = simg;
		this.url = url;
	}
	
	public static NewsBean parse(JSONObject jo) {
		// The object must be non-null, because it is read at once. Missing keys give 0 or empty
		// strings.
		int id = jo.optInt("id");
		String name = jo.optString("name");
		String bimg = jo.optString("bimg");
		String simg = jo.optString("simg");
		String url = jo.optString("url");
		return new NewsBean(id, name, bimg, simg, url);
	}
}
