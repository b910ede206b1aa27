/*
 * Holds one recommended app-store entry and builds it from JSON whose keys differ from the field
 * names.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class AppsStoreRecommendBean implements Serializable {
	private static final long serialVersionUID = 8947979026369371344L;

	public int id;
	public String img;
	public String name;
	public String info;
	
	public AppsStoreRecommendBean(int id, String img, String name, String info) {
		this.id = id;
		this.img = img;
		this.name = name;
		this.info = info;
	}

	public static AppsStoreRecommendBean getAppsStoreRecommendBean(JSONObject jo) {
		// Keys map aid to id, spic to img and subtitle to info. Missing keys give 0 or an empty
		// string.
		int id = jo.optInt("aid");
		String img = jo.optString("spic");
		String name = jo.optString("name");
		String info = jo.optString("subtitle");
		return new AppsStoreRecommendBean(id, img, name, info);
	}
}
