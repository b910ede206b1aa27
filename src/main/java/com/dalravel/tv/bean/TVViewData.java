/*
 * Holds one guide entry's start time, end time, name and image URL, and is Serializable so it can
 * be passed in serialized form; getTVViewData builds it from a JSON object.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

//电视指南节目bean
public class TVViewData implements Serializable{
	/**
	 *序列化
	 */
	private static final long serialVersionUID = 8947979026369371344L;
	public String stime;      //开始时间
	public String etime;      //结束时间
	public String name;       //节目名称
	public String url;        //节目图片地址
	
	public TVViewData(String stime, String etime, String name, String url){
		this.stime = stime;
		this.etime = etime;
		this.name = name;
		this.url = url;
	}
	
	/**
	 * The argument must be non-null because optString is called on it directly; absent keys take
	 * optString's fallback instead of throwing.
	 */
	public static TVViewData getTVViewData(JSONObject tvProgram){	
		String stime = tvProgram.optString("stime");
		String etime = tvProgram.optString("etime");
		String name = tvProgram.optString("name");
		String url = tvProgram.optString("url");
		return new TVViewData(stime, etime, name, url);
	}
}
