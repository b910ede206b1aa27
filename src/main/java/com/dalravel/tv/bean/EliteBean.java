/*
 * Holds one featured item (type, id, image URLs, link, package and title) parsed from JSON, plus a
 * bitmap slot that parsing never fills.
 */
package com.dalravel.tv.bean;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class EliteBean {
	public int type;
	public int vid;
	public String pic;
	public String url;
	public String pak;
	public String title;
	public Bitmap bm;
	public String bimg;
	public String spic;
	
	public EliteBean(int type, int vid, String pic, String bimg, String spic, String url, String pak, String title) {
		this.type = type;
		this.vid = vid;
		this.pic = pic;
		this.bimg = bimg;
		this.spic = spic;
		this.url = url;
		this.pak = pak;
		this.title = title;
	}
	
	public static EliteBean parse(JSONObject jo) {
		int type = jo.optInt("type");
		int vid = jo.optInt("vid");
		// A "vid" that is absent or zero falls back to the "id" key, so {"id": 7} gives vid 7.
		if (vid == 0) {
			vid = jo.optInt("id");
		}
		String pic = jo.optString("pic");
		String url = jo.optString("url");
		String pak = jo.optString("pak");
		String title = jo.optString("title");
		String bimg = jo.optString("bimg");
		// The spic field is read from the "simg" key.
		String spic = jo.optString("simg");
		return new EliteBean(type, vid, pic, bimg, spic, url, pak, title);
	}
}
