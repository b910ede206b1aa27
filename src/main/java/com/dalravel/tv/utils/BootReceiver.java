package com.dalravel.tv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by ZhaduiApplication beside AppBroadcastReceiver, which keeps the app database;
 * no boot work exists in the app, so this only logs what it hears.
 */
public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive intent=" + intent);
	}
}
