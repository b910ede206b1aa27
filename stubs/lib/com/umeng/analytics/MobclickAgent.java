/*
 * Stand-in for the Umeng analytics agent, which no registry serves with these calls:
 * it sends nothing anywhere and only writes each call to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event, String value) {
		Log.d(TAG, "onEvent " + event + "=" + value);
	}

	public static void onEventBegin(Context context, String event, String value) {
		Log.d(TAG, "onEventBegin " + event + "=" + value);
	}

	public static void onEventEnd(Context context, String event, String value) {
		Log.d(TAG, "onEventEnd " + event + "=" + value);
	}
}
