/*
 * Holds a category id and name parsed from JSON, with slots for a view and a fragment that a
 * caller attaches.
 */
package com.dalravel.tv.bean;

import android.support.v4.app.Fragment;
import android.view.View;

import java.io.Serializable;

import org.json.JSONObject;

public class CategoryBean implements Serializable {
	private static final long serialVersionUID = 5526412516814240820L;
	public int id;
	public String name;
	public View view;
	public Fragment fragment;
	public CategoryBean(int id, String name) {
		this.id = id;
		this.name = name;
	}
	public static CategoryBean parse(JSONObject jo) {
		CategoryBean bean = null;
		if (jo != null) {
			// The id comes from the "cid" key; a null object yields null.
			int id = jo.optInt("cid");
			String name = jo.optString("name");
			bean = new CategoryBean(id, name);
		} 
		return bean;
	}
}
