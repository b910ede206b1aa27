/*
 * Checks, inside a Robolectric sandbox, the first start of the app. The package's MAIN/LAUNCHER
 * intent must resolve first to WelcomeActivity, and setting that activity up must leave the
 * appSort.db database file on disk. The user_wait string resource must also resolve to its
 * expected text.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalravel.tv.ui.WelcomeActivity;
import com.dalravel.tv.ui.ZhaduiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherActivityStartsWithTheApplicationAndItsDatabase() {
		ZhaduiApplication app = (ZhaduiApplication) RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// Only the first resolved match is compared, so the order PackageManager returns matters
		// here.
		assertEquals(WelcomeActivity.class.getName(), found.get(0).activityInfo.name);
		// setup() runs create, start and resume, and the database file is only checked after all
		// three.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(app.getDatabasePath("appSort.db").exists());
		assertEquals("请稍候…", app.getString(R.string.user_wait));
	}
}
