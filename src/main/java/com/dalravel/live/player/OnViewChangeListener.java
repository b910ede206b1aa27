/*
 * Callback for the video view; FunplayerView calls onCreated once its surface has been created.
 */
package com.dalravel.live.player;

public interface OnViewChangeListener {
	void onCreated();
	void onChange(int left, int top, int right, int bottom);

}
