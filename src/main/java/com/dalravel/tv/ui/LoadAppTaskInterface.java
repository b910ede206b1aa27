/*
 * Declares one callback that receives a list of ApplicationInfo entries.
 */
package com.dalravel.tv.ui;

import com.dalravel.tv.bean.ApplicationInfo;

import java.util.ArrayList;

public interface LoadAppTaskInterface {
	void bindAllApps(ArrayList<ApplicationInfo> apps) ;
}
