/*
 * Callback that receives a view's new bounds and a notice when the view is created.
 */
package com.dalravel.tv.utils;

public interface OnViewChangeListener {
	public void onChange(int left, int top, int right, int bottom);

	public void onCreated();
}
