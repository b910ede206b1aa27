package com.dalravel.live.player;

public interface OnViewChangeListener {
	/**
	 * FunplayerView calls this after its surface is created.
	 */
	void onCreated();
	void onChange(int arg0, int arg1, int arg2, int arg3);

}
