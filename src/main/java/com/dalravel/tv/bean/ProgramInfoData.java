/*
 * Holds one program's details and builds them from a JSON object split into nested info, picture,
 * stat and cate objects, plus the top-level url and state. The id is not read from the JSON but
 * passed in by the caller.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ProgramInfoData implements Serializable {
	private static final long serialVersionUID = 1029410532862017813L;

	public int id;
	public String t; // Title
	public String pic; // Poster
	public String thumb;
	public String descinfo; // Summary
	public String director;
	public String actor;
	public int play;
	public int cnt;
	public int state;
	public String url;
	public int cid;
	
	public ProgramInfoData(int id, String t, String pic, String thumb, String descinfo, String director, String actor, int play, int cnt, int state, String url, int cid) {
		this.id = id;
		this.t = t;
		this.pic = pic;
		this.thumb = thumb;
		this.descinfo = descinfo;
		this.cnt = cnt;
		this.state = state;
		this.url = url;
		this.actor = actor;
		this.director = director;
		this.play = play;
		this.cid = cid;
	}
	
	public static ProgramInfoData parse(JSONObject jo, int id) {
		ProgramInfoData data = null;
		if (jo != null) {
			JSONObject info = jo.optJSONObject("info");
			JSONObject pic = jo.optJSONObject("picture");
			JSONObject stat = jo.optJSONObject("stat");
			JSONObject cate = jo.optJSONObject("cate");
			// All four nested objects must be present. If one is missing, optJSONObject gives null
			// and the first call on it throws.
			int play = stat.optInt("play");
			String t = info.optString("title");
			String director = info.optString("director");
			String actor = info.optString("actor");
			// The pic field gets picture.poster, and cnt gets stat.length.
			String poster = pic.optString("poster");
			String thumb = pic.optString("thumb");
			String descinfo = info.optString("summary");
			String url = jo.optString("url");
			int cnt = stat.optInt("length");
			// A missing state or cid gives 0, and a missing url gives an empty string.
			int state = jo.optInt("state");
			int cid = cate.optInt("cid");
			data = new ProgramInfoData(id, t, poster, thumb, descinfo, director, actor, play, cnt, state, url, cid);
		}
		return data;
	}
}
