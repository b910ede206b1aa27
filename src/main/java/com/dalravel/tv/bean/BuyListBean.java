/*
 * Holds one purchase option's mode, type, text and price strings, built from a JSON object.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BuyListBean implements Serializable {
	private static final long serialVersionUID = -1056248410398882097L;

	public int mode;
	public int otype;
	public String info;
	public String price;
	public String base;
	public String discount;
	/**
	 * Neither the constructor nor parse fills url, so it stays null until assigned.
	 */
	public String url;
	public BuyListBean(int mode, int otype, String info, String price, String base, String discount) {
		this.mode = mode;
		this.otype = otype;
		this.info = info;
		this.price = price;
		this.base = base;
		this.discount = discount;
	}
	public static BuyListBean parse(JSONObject jo) {
		// Null input returns null. Missing keys give 0 for the two integers and empty strings for
		// the rest.
		return (jo != null) ? new BuyListBean(jo.optInt("mode"), jo.optInt("otype"), jo.optString("info"), jo.optString("price"),jo.optString("base"), jo.optString("discount")) : null;
	}
}
