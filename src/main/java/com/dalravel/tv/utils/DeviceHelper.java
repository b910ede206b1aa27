/*
 * Reads the telephony device id and the Wi-Fi MAC address once, in the constructor. INSTANCE keeps
 * the first object it builds, so later contexts are ignored and the values are never refreshed.
 * Either value may be null.
 */
package com.dalravel.tv.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceHelper {
	public String imei;
	public String mac;
	public static DeviceHelper instance = null;
	
	public DeviceHelper(Context ctx) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		imei = mTelephonyMgr.getDeviceId(); 
		
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		mac = info.getMacAddress();
	}
	
	public static DeviceHelper INSTANCE(Context ctx) {
		if(instance == null) {
			instance = new DeviceHelper(ctx);
		}
		return instance;
	}
}
