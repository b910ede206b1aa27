/*
 * Holds serializable playback data: id, name, link, arrays of titles and resource paths, and the
 * integers time, num, begin, isUp and vid, all set once by the constructor.
 */
package com.dalravel.tv.bean;

import java.io.Serializable;

public class PlayItemOut implements Serializable {
	private static final long serialVersionUID = -4107171729765632761L;

	public int id;
	public String name;
	public String url;
	public String[] title;
	public String[] respath;
	public int time;
	public int num;
	public int begin;
	public int isUp;
	public int vid;
	
	public PlayItemOut(int id, String name, String url, String[] title, String[] respath, int time, int num, int begin, int isUp, int vid) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.title = title;
		this.respath = respath;
		this.time = time;
		this.num = num;
		this.begin = begin;
		this.isUp = isUp;
		this.vid = vid;
	}
}
