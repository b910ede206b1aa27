/*
 * Maps known package names to a fixed sort group from 0 to 3. The map is filled once, in a static
 * initializer, when the class loads. get is the only way to read it, and any package not listed
 * has no group.
 */
package com.dalravel.tv.utils;

import java.util.HashMap;
import java.util.Map;

public class SysAppSortPreDef {
	/**
	 * Written only in the static block below; after class loading the shown code only reads it.
	 */
	private static Map<String, Integer> sysAppSortMap = new HashMap<String, Integer>();

	static {
		// Keys must match package names exactly, including case, so
		// "com.android.providers.downloads" and "com.android.providers.downloads.ui" are separate
		// entries.
		sysAppSortMap.put("com.aldiko.android", 0);
		sysAppSortMap.put("com.zte.zapkinstaller", 0);
		sysAppSortMap.put("com.android.zpackageinstaller", 0);
		sysAppSortMap.put("com.google.android.syncadapters.calendar", 0);
		sysAppSortMap.put("com.android.calendar", 0);
		sysAppSortMap.put("com.ebuddy.android", 0);
		sysAppSortMap.put("com.ebuddy.android.xms", 0);
		sysAppSortMap.put("com.evernote", 0);
		sysAppSortMap.put("com.facebook.katana", 0);
		sysAppSortMap.put("com.android.file", 0);
		sysAppSortMap.put("com.jb.gokeyboard", 0);
		sysAppSortMap.put("com.facebook.orca", 0);
		sysAppSortMap.put("com.nqmobile.antivirus20", 0);
		sysAppSortMap.put("softick.android.photoframe", 0);
		sysAppSortMap.put("com.tencent.pad.qq", 0);
		sysAppSortMap.put("com.zte.zquicksearchbox", 0);
		sysAppSortMap.put("com.skype.rover", 0);
		sysAppSortMap.put("com.cootek.smartinput", 0);
		sysAppSortMap.put("com.twitter.android", 0);
		sysAppSortMap.put("com.gallery", 0);
		sysAppSortMap.put("com.zte.funcheck", 0);
		sysAppSortMap.put("com.android.settings", 0);

		sysAppSortMap.put("com.zte.zmusic", 1);

		sysAppSortMap.put("android.rk.RockVideoPlayer", 1);
		sysAppSortMap.put("com.dalravel.tv", 1);
		sysAppSortMap.put("com.kanke.video", 1);
		sysAppSortMap.put("bestv_nba.code_beta", 1);
		sysAppSortMap.put("com.huanqiu.news", 1);
		sysAppSortMap.put("com.amazon.mp3", 1);
		sysAppSortMap.put("com.zhadui.stream", 1);
		sysAppSortMap.put("com.hycstv.android", 1);
		sysAppSortMap.put("com.google.android.youtube", 1);
		// Only three packages fall into group 2.
		sysAppSortMap.put("com.easytime.bgw", 2);
		sysAppSortMap.put("baoshi.playplus.hd", 2);
		sysAppSortMap.put("com.inchstudio.game.routing.android", 2);
		sysAppSortMap.put("com.android.browser", 3);
		sysAppSortMap.put("com.amazon.kindle", 3);
		sysAppSortMap.put("com.android.calculator2", 3);
		sysAppSortMap.put("mobi.mgeek.TunnyBrowser", 3);
		sysAppSortMap.put("com.android.providers.downloads", 3);
		sysAppSortMap.put("com.android.providers.downloads.ui", 3);
		sysAppSortMap.put("com.android.rockchip.mediashare", 3);
		sysAppSortMap.put("com.android.vending.updater", 3);
		sysAppSortMap.put("com.android.email", 3);
		sysAppSortMap.put("com.android.vending", 3);
		sysAppSortMap.put("com.accuweather.android", 3);
		sysAppSortMap.put("com.zte.zweatherwidget", 3);

	}

	/**
	 * @param packageName
	 * @return the predefined sort group of the package, or null if it has none
	 */
	public static Integer get(String packageName) {
		// Returns a boxed Integer, so assigning the result for an unlisted package to an int
		// throws NullPointerException. For example, "com.android.email" gives 3 and
		// "com.android.settings" gives 0.
		return SysAppSortPreDef.sysAppSortMap.get(packageName);
	}
}
