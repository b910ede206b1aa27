/*
 * Single-method callback that receives the view that was clicked.
 */
package com.dalravel.live.player;

import android.view.View;

public interface ViewClickListener {
	public void onClick(View v);
}
