/*
 * Lazily builds one shared instance. The lock stops concurrent first calls from building two, and
 * later calls ignore their context.
 */
package com.dalravel.tv.utils;

import android.content.Context;

/**
 * One instance for the application, made in ZhaduiApplication.onCreate.
 */
public class FileUtil {

	private static FileUtil mInstance;

	private Context mContext;

	private FileUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized FileUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FileUtil(context);
		}
		return mInstance;
	}
}
