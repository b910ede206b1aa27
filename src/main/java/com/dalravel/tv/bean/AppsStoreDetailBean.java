/*
 * Holds the detail fields of one app-store item, all as strings, and builds them from a JSON
 * object, printing each parsed value to standard output. The grade is read as an integer and then
 * turned into text, so a missing or non-numeric grade becomes "0".
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AppsStoreDetailBean implements Serializable {
	private static final long serialVersionUID = 8947979026369371344L;

	public String name;
	public String pic;
	public String cate;
	public String version;
	public String size;
	public String utime;
	public String descinfo;
	public String url;
	public String grade;
	public String pak;
	
	public AppsStoreDetailBean(String name, String pic, String cate, String version, String size, String utime, String descinfo, String url, String grade, String pak) {
		this.name = name;
		this.pic = pic;
		this.cate = cate;
		this.version = version;
		this.size = size;
		this.utime = utime;
		this.descinfo = descinfo;
		this.url = url;
		this.grade = grade;
		this.pak = pak;
	}

	/**
	 * Absent string keys become empty strings, not null.
	 */
	public static AppsStoreDetailBean getAppsStoreDetailBean(JSONObject jo) {
		String name = jo.optString("name");
		String pic = jo.optString("pic");
		String cate = jo.optString("cate");
		String version = jo.optString("version");
		String size = jo.optString("size");
		String utime = jo.optString("utime");
		String descinfo = jo.optString("descinfo");
		String url = jo.optString("url");
		// optInt truncates a fractional grade, so 4.5 in the JSON is stored as "4".
		int score = jo.optInt("grade");
		String grade = String.valueOf(score);
		String pak = jo.optString("pak");
		
		// Every parsed field is logged before the bean is built.
		System.out.println("name = " + name);
		System.out.println("pic = " + pic);
		System.out.println("cate = " + cate);
		System.out.println("version = " + version);
		System.out.println("size = " + size);
		System.out.println("utime = " + utime);
		System.out.println("descinfo = " + descinfo);
		System.out.println("url = " + url);
		System.out.println("grade = " + grade);
		System.out.println("pak = " + pak);
		
		return new AppsStoreDetailBean(name, pic, cate, version, size, utime, descinfo, url, grade, pak);
	}
}
