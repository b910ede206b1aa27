/*
 * Serializable title-and-URL pair for one playable item, which can be wrapped in a Bundle under
 * the key "PlayItemInfo" to pass between components.
 */
package com.dalravel.live.player;

import android.os.Bundle;

import java.io.Serializable;

public class PlayItemInfo implements  Serializable{
	private static final long serialVersionUID = -9161753227334835786L;
	String mTitle ;
	String mUrl ;
	public PlayItemInfo( String title, String playUrl )
	{
		mTitle = title;
		mUrl = playUrl;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * A URL counts as valid only if it is non-null and longer than five characters, so both "" and
	 * "abcde" fail.
	 */
	public boolean isValid()
	{
		return mUrl != null && mUrl.length() > 5;
	}
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("PlayItemInfo", this);
		return bundle;
	}
	
	
	
}
