/*
 * Wraps a JSON response's integer "msg" code and "info" text, together with one or two named
 * result values read as strings.
 */
package com.dalravel.tv.bean;

import org.json.JSONObject;

public class HttpResult {
	public int msg;
	public String info;
	public String result;
	public String result2;
	
	public HttpResult(int msg, String info, String result) {
		this.msg = msg;
		this.info = info;
		this.result = result;
	}
	
	public static HttpResult getHttpResultFromJson(JSONObject rsp, String resultName) {
		int msg = rsp.optInt("msg");
		String info = rsp.optString("info");
		// resultName picks the key. A missing key gives an empty string, and a nested object or
		// array comes back as its JSON text.
		String result = rsp.optString(resultName);
		return new HttpResult(msg, info, result);
	}
	
	public static HttpResult getHttpResultFromJson(JSONObject rsp, String resultName, String resultName2) {
		int msg = rsp.optInt("msg");
		String info = rsp.optString("info");
		String result = rsp.optString(resultName);
		String result2 = rsp.optString(resultName2);
		HttpResult hr = new HttpResult(msg, info, result);
		hr.result2 = result2;
		return hr;
	}
	
	public static HttpResult getHttpResultFromJson(JSONObject rsp) {
		int msg = rsp.optInt("msg");
		String info = rsp.optString("info");
		// With no result key, result is an empty string and result2 stays null.
		return new HttpResult(msg, info, "");
	}
}
