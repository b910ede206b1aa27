package com.dalravel.tv.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity of the app list: its component, label and icon as the package manager
 * gives them, with the sort tab and desktop flag stored in the app database.
 */
public class ApplicationInfo {
	public ComponentName componentName;
	public CharSequence title;
	public Drawable icon;
	public int appType;
	public int isDesktop;

	public ApplicationInfo(Context context, String packageName, String className, int appType, int desktop) {
		this.componentName = new ComponentName(packageName, className);
		this.appType = appType;
		this.isDesktop = desktop;
		PackageManager pm = context.getPackageManager();
		try {
			ActivityInfo info = pm.getActivityInfo(componentName, 0);
			title = info.loadLabel(pm);
			icon = info.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
