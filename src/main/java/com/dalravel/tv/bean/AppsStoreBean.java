/*
 * Holds one app-store list entry (id, image URL and name) and builds it from a JSON object whose
 * image key is "pic".
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AppsStoreBean implements Serializable {
	private static final long serialVersionUID = 8947979026369371344L;

	public int id;
	public String img;
	public String name;
	
	public AppsStoreBean(int id, String img, String name) {
		this.id = id;
		this.img = img;
		this.name = name;
	}
	
	public static AppsStoreBean getAppsStoreBean(JSONObject jo) {
		// Missing keys give 0 for id and empty strings for img and name.
		int id = jo.optInt("id");
		String img = jo.optString("pic");
		String name = jo.optString("name");
		return new AppsStoreBean(id, img, name);
	}
}
