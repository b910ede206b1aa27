/*
 * Holds an app-store category id and name parsed from JSON, plus a view slot that a caller can
 * attach.
 */
package com.dalravel.tv.bean;

import android.view.View;

import java.io.Serializable;

import org.json.JSONObject;

public class AppsStoreTypeBean implements Serializable {
	private static final long serialVersionUID = 5526412516814240820L;
	public int id;
	public String name;
	/**
	 * Neither the constructor nor parse sets this; it stays null until a caller assigns it.
	 */
	public View view;
	public AppsStoreTypeBean(int id, String name) {
		this.id = id;
		this.name = name;
	}
	public static AppsStoreTypeBean parse(JSONObject jo) {
		AppsStoreTypeBean bean = null;
		// A null object returns null instead of a bean.
		if (jo != null) {
			int id = jo.optInt("id");
			String name = jo.optString("name");
			bean = new AppsStoreTypeBean(id, name);
		} 
		return bean;
	}
}
