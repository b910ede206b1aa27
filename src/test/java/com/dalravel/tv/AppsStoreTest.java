/*
 * Drives the app store screens through Device against StubServer, using the apps array of
 * stubs/server/data.json as the expected catalogue. One test walks grid, detail and download and
 * compares the saved APK byte for byte with what the server sends. Another installs a listed
 * package, launches it and opens a recommendation. The others point the API domain at a path
 * without a list, or every connection at an unreachable port, and require the screens to stay up
 * and a failed download to be retried. Static state changed in HttpClientHelper, ProxySelector and
 * FileApkUtil is put back in finally blocks.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.utils.FileApkUtil;
import com.dalravel.tv.utils.HttpClientHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AppsStoreTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own Device and
	 * activity stack.
	 */
	Device d = new Device();

	/**
	 * Parsed again on each call from a path relative to the working directory; entry k of the
	 * array is expected as row k of the store grid.
	 */
	static JsonArray apps() throws Exception {
		return JsonParser.parseReader(new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("apps");
	}

	@Test
	public void storeGridShowsTheStandInAppsAndDownloadEndsInTheInstallIntent() throws Exception {
		StubServer.start();
		d.open("AppsStoreActivity", new Intent());
		String s = d.screen();
		int k = 0;
		// Each app must appear as its own grid row "[k] name" ending in a newline, in file order;
		// for example the second entry must be row "[1] ...".
		for (JsonElement e : apps())
			assertTrue(s, s.contains("[" + k++ + "] " + e.getAsJsonObject().get("name").getAsString() + "\n"));
		JsonObject a = apps().get(1).getAsJsonObject();
		// RIGHT moves focus from row 0 to row 1 and CENTER opens its detail, which is why
		// apps().get(1) is the expected detail.
		d.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		s = d.screen();
		assertTrue(s, s.contains("store_detail_name \"" + a.get("name").getAsString() + "\"") && s.contains("store_detail_version \"" + a.get("version").getAsString() + "\""));
		d.click("store_detail_btn");
		s = d.screen();
		// The install intent targets another package, so Device reports it as a "sent:" line;
		// group 1 captures the file URI of the downloaded APK.
		Matcher m = Pattern.compile("sent: (file:\\S+\\.apk)#Intent;type=application/vnd.android.package-archive;").matcher(s);
		assertTrue(s, m.find());
		byte[] served;
		// Fetching the same APK straight from the stub's download path for the app's pak gives the
		// bytes the app should have written to that file.
		try (InputStream in = new URL("http://dl.video-portal.example/apk/" + a.get("pak").getAsString() + ".apk").openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(new File(Uri.parse(m.group(1)).getPath()).toPath()));
	}

	@Test
	public void anInstalledAppOpensAndARecommendationShowsItsDetail() throws Exception {
		StubServer.start();
		JsonObject a = apps().get(0).getAsJsonObject();
		d.install(a.get("pak").getAsString(), a.get("name").getAsString());
		d.open("AppsStoreActivity", new Intent());
		// CENTER on row 0 opens the installed app's detail, where the detail button launches the
		// app instead of downloading it.
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		d.click("store_detail_btn");
		String s = d.screen();
		// launchFlags 0x10000000 is FLAG_ACTIVITY_NEW_TASK; the launch leaves the app, so Device
		// reports it as sent and keeps another app in front until BACK.
		assertTrue(s, s.contains("sent: #Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10000000;package=" + a.get("pak").getAsString()));
		d.key(KeyEvent.KEYCODE_BACK);
		s = d.screen();
		// After BACK the detail screen is in front again; the first word of row [2]'s texts, which
		// Device joins with " | ", is the name the recommended app's detail must show.
		Matcher m = Pattern.compile("\\[2\\] (\\S+) \\|").matcher(s);
		assertTrue(s, m.find());
		d.item("store_recommend_gridview", 2);
		s = d.screen();
		assertTrue(s, s.contains("store_detail_name \"" + m.group(1) + "\""));
	}

	@Test
	public void anAnswerWithoutAListAndAnInstalledAppWithoutAScreenLeaveTheStoreStanding() throws Exception {
		StubServer.start();
		// A package is registered with no activity, so it counts as installed but has nothing to
		// launch; pressing the detail button must not end in an error line.
		PackageInfo pi = new PackageInfo();
		pi.packageName = apps().get(0).getAsJsonObject().get("pak").getAsString();
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(d.app.getPackageManager()).installPackage(pi);
		d.open("AppsStoreDetailActivity", new Intent().putExtra("aid", 1));
		d.click("store_detail_btn");
		String s = d.screen();
		assertTrue(s, s.startsWith("== com.dalravel.tv.ui.AppsStoreDetailActivity\n") && !s.contains("error"));
		String domain = HttpClientHelper.mDomain;
		HttpClientHelper.mDomain = "http://api.video-portal.example/tv/none/"; // answers {} (not found)
		try {
			d.open("AppsStoreActivity", new Intent());
		} finally {
			HttpClientHelper.mDomain = domain;
		}
		s = d.screen();
		assertTrue(s, s.startsWith("== com.dalravel.tv.ui.AppsStoreActivity\n") && !s.contains("error"));
	}

	@Test
	public void aDownloadThatFailedOnTheCardIsDownloadedAgain() throws Exception {
		StubServer.start();
		// The card is reported mounted with enough free blocks, so the download is written to
		// external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ReflectionHelpers.setStaticField(FileApkUtil.class, "instance", null); // it keeps the first screen's storage
		ProxySelector direct = ProxySelector.getDefault();
		try {
			d.open("AppsStoreDetailActivity", new Intent().putExtra("aid", 2));
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 1))); // no connection
			// While the proxy points at port 1, this first attempt fails; restoring the direct
			// selector before the second click lets that attempt download, and only its install
			// intent satisfies the assertion.
			d.click("store_detail_btn");
			ProxySelector.setDefault(direct);
			d.screen();
			d.click("store_detail_btn");
			String s = d.screen();
			assertTrue(s, s.contains(".apk#Intent;type=application/vnd.android.package-archive;"));
		} finally {
			ProxySelector.setDefault(direct);
			// Cleared again so that later tests in the same JVM build FileApkUtil against their
			// own storage state.
			ReflectionHelpers.setStaticField(FileApkUtil.class, "instance", null);
		}
	}
}
