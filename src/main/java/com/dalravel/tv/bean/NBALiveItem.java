/*
 * Holds one live game's names, icons, link, score and start and end times, parsed from JSON, and
 * derives a state and a display date from the times. sTime and eTime are strings holding Unix
 * seconds. getState compares them with the current time in seconds, and getTime formats sTime as
 * month-day hour:minute in the default time zone.
 */
package com.dalravel.tv.bean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NBALiveItem {
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_NOT_START = 1;
	public static final int STATE_IS_DOING = 2;
	public static final int STATE_END = 3;
	
	public int pid;
	public String hIcon;
	public String vIcon;
	public String hName;
	public String vName;
	public String hUrl;
	public String score;
	public String sTime;
	public String eTime;
	public NBALiveItem(int pid, String hIcon, String vIcon, String hName, String vName, String hUrl, String score, String sTime, String eTime) {
		this.pid = pid;
		this.hIcon = hIcon;
		this.vIcon = vIcon;
		this.hName = hName;
		this.vName = vName;
		this.hUrl = hUrl;
		this.score = score;
		this.sTime = sTime;
		this.eTime = eTime;
	}
	
	public static int getState(NBALiveItem item) {
		int state = STATE_UNKNOWN;
		// Without a start time the state is STATE_UNKNOWN.
		if (item == null || item.sTime == null || item.sTime.length() == 0) {
			return state;
		}
		// With sTime "1000" and eTime "2000", now 1500 gives STATE_IS_DOING and now 2000 gives
		// STATE_END. A non-numeric time makes parseLong throw, since nothing here catches it.
		long now = System.currentTimeMillis() / 1000;
		long bgn = Long.parseLong(item.sTime);
		if (now < bgn) {
			state = STATE_NOT_START;
			return state;
		}
		// A missing or zero end time means the game is still running
		if (item.eTime == null || item.eTime.length() == 0 || Long.parseLong(item.eTime) == 0 || now < Long.parseLong(item.eTime)) {
			state = STATE_IS_DOING;
			return state;
		}
		return STATE_END;
	}
	
	public static String getTime(NBALiveItem item) {
		String date = null;
		if (item != null && item.sTime != null && item.sTime.length() != 0) {
			try {
				DateFormat fm = new SimpleDateFormat("MM-dd HH:mm");
				// Seconds are multiplied by 1000 to get milliseconds. A failure is printed and
				// leaves date null.
				date = fm.format(Long.parseLong(item.sTime) * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	public static NBALiveItem parse(JSONObject jo) {
		NBALiveItem item = null;
		// Null input gives null. Absent time keys become empty strings, which getState treats as
		// an unknown start or an open end.
		if (jo != null) {
			int pid = jo.optInt("pid");
			String hIcon = jo.optString("hIcon");
			String vIcon = jo.optString("vIcon");
			String hName = jo.optString("hName");
			String vName = jo.optString("vName");
			String hUrl = jo.optString("hUrl");
			String score = jo.optString("score");
			String sTime = jo.optString("sTime");
			String eTime = jo.optString("eTime");
			item = new NBALiveItem(pid, hIcon, vIcon, hName, vName, hUrl, score, sTime, eTime);
		}
		return item;
	}
}
