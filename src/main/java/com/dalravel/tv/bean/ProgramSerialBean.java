/*
 * Holds one program entry's id, index and URL, and builds it from a JSON object, returning null
 * when no object is given.
 */
package com.dalravel.tv.bean;

import org.json.JSONObject;

public class ProgramSerialBean {
	public int nid;  //节目id
	public int no;   //标记索引
	public String url;  //方案节目地址

	public ProgramSerialBean(int nid, int no, String url){
		this.nid = nid;
		this.no = no;
		this.url = url;

	}
	/**
	 * Keys that are absent leave nid and no at 0, because optInt is used.
	 */
	public static ProgramSerialBean parse(JSONObject json) {
		ProgramSerialBean bean = null;
		if (json != null) {
			int nid = json.optInt("nid");
			int no = json.optInt("no");
			String url = json.optString("url");
			bean = new ProgramSerialBean(nid, no, url) ;
		}
		return bean;
	}
}
