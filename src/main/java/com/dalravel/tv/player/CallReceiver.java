/*
 * Forwards every broadcast it receives to the single static callListener, which all instances
 * share; while that field is null the broadcast is dropped.
 */
package com.dalravel.tv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallReceiver extends BroadcastReceiver {
	public static CallListener callListener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callListener != null)
			callListener.onReceive(context, intent);
	}
}
