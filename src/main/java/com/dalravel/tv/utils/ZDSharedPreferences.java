/*
 * Wraps one private SharedPreferences file, named "set" unless another name is given, with typed
 * getters and setters. Every write commits synchronously, and writes with a null key are skipped.
 */
package com.dalravel.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ZDSharedPreferences {
	private final static String DEFAULT_NAME = "set";
	SharedPreferences mSP;

	public ZDSharedPreferences(Context context) {
		mSP = context.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
	}

	public ZDSharedPreferences(Context context, String name) {
		mSP = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void clean() {
		if (mSP != null) {
			mSP.edit().clear().commit();
		}
	}

	public void remove(String key) {
		if (key != null) {
			mSP.edit().remove(key).commit();
		}
	}

	public void putValue(String key, String value) {
		// A null value is ignored; it does not remove the key.
		if (key != null && value != null) {
			mSP.edit().putString(key, value).commit();
		}
	}

	public String getValue(String key) {
		return mSP.getString(key, null);
	}

	public String getValue(String key, String defaultV) {
		return mSP.getString(key, defaultV);
	}

	public void putIntValue(String key, int value) {
		if (key != null) {
			mSP.edit().putInt(key, value).commit();
		}
	}

	public int getIntValue(String key) {
		// -1 marks a missing key, so a stored -1 cannot be told apart from a missing one.
		return mSP.getInt(key, -1);
	}

	public boolean getBooleanValue(String key) {
		return mSP.getBoolean(key, false);
	}

	public void putLongValue(String key, Long value) {
		if (key != null) {
			// value is unboxed, so a null Long throws NullPointerException.
			mSP.edit().putLong(key, value).commit();
		}
	}

	public void putBooleanValue(String key, boolean value) {
		if (key != null) {
			mSP.edit().putBoolean(key, value).commit();
		}
	}

	public Long getLongValue(String key) {
		// A missing key gives -1, boxed into the returned Long.
		return mSP.getLong(key, -1);
	}

}
