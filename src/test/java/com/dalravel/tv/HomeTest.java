/*
 * Tests the home screen's weather line and its update check by booting the app through Device and
 * reading widgets by id name. The city test picks a zone and then a city in the weather dialog,
 * reopens the home activity to see that the choice was kept, then picks another city and refreshes
 * from the menu. The update test goes through the offer dialog, the download and the install
 * intent, then the up-to-date case and an unreachable host.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.utils.HttpClientHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	Device d;

	@Before
	public void start() {
		StubServer.start();
		// Device is created only after the stub server has started.
		d = new Device();
	}

	void home() {
		d.boot();
		// Settling after boot lets pending main-thread work run before widgets are read.
		d.settle();
	}

	String weather() {
		return ((TextView) d.find("weather")).getText().toString();
	}

	@Test
	public void cityChoiceChangesTheWeatherLineAndIsSaved() throws Exception {
		home();
		assertEquals("银川   -5~8℃   晴", weather()); // province 29 until one is chosen
		d.click("weather");
		ListView city = (ListView) d.find("city");
		int shown = city.getAdapter().getCount();
		((ListView) d.find("zone")).performItemClick(null, 2, 2);
		// Polls up to 100 times at 50 ms, about five seconds, while Device.working() reports
		// background work.
		for (int i = 0; i < 100 && Device.working(); i++)
			Thread.sleep(50);
		// the zone's cities are in, but the shown list changes only on the main thread
		assertEquals(shown, city.getAdapter().getCount());
		d.settle();
		d.item("city", 1);
		assertEquals("崇明   9~14℃   阴", weather());
		// Opening the home activity again must show the same city, so the choice is kept outside
		// the old activity instance.
		d.open("HomeMainNewActivity", new Intent());
		assertEquals("崇明   9~14℃   阴", weather());
		// another city of the province shown, then a refresh from the menu
		d.click("weather");
		d.item("city", 0);
		d.key(KeyEvent.KEYCODE_MENU);
		d.click("refre_btn");
		d.settle();
		assertEquals("上海   10~16℃   小雨", weather());
	}

	@Test
	public void updateCheckOffersANewerVersionOnlyAndReportsANetworkError() {
		home();
		d.click("update");
		d.settle();
		assertTrue(d.screen().contains("android:message \"新增体育频道与赛事回放首页天气支持更多城市修复播放器进度保存问题\""));
		// Accepting the dialog must download tv.apk to external storage, 40960 bytes, and send it
		// in an intent typed as a package archive.
		d.click("button1");
		d.settle();
		File apk = new File(Environment.getExternalStorageDirectory(), "tv.apk");
		assertTrue(d.screen().contains("sent: file://" + apk + "#Intent;type=application/vnd.android.package-archive"));
		assertEquals(40960, apk.length());
		// the installed version is the one the server offers
		shadowOf(d.app.getPackageManager()).getInternalMutablePackageInfo(Device.PKG).versionCode = 2;
		d.click("update");
		d.settle();
		assertTrue(d.screen().contains("android:message \"已经是最新版本\""));
		// mDomain is static and shared, so the finally block restores DEFAULT_DOMAIN to keep the
		// bad host out of later tests.
		HttpClientHelper.mDomain = "http://unknown-host.example/";
		try {
			d.click("update");
			d.settle();
			assertTrue(d.screen().contains("toast \"网络连接失败，请检查网络\""));
		} finally {
			HttpClientHelper.mDomain = HttpClientHelper.DEFAULT_DOMAIN;
		}
	}
}
