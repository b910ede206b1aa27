/*
 * Robolectric tests drive AllAppsActivity through a Device helper. They install packages, open the
 * activity, send keys and broadcasts, and check the text rendering of the screen and the grid
 * adapters. Each cell appears as "[index] label", and index 0 is expected to be the launcher's own
 * entry.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;

import com.dalravel.tv.ui.AllAppsActivity;
import com.dalravel.tv.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllAppsTest {
	Device d = new Device();

	@After
	public void forgetLoadedApps() {
		// isLoaded is static, so without this reset a loaded list would carry into the next test.
		AllAppsActivity.isLoaded = false;
	}

	GridView page() {
		return (GridView) d.find("GridView");
	}

	@Test
	public void installedLaunchableAppsShowAndAnAddedPackageJoinsThem() throws Exception {
		d.install("com.example.chess", "象棋");
		d.open("AllAppsActivity", new Intent());
		String s = d.screen();
		// With one app installed, the launcher entry sits at 0, chess at 1, and nothing at 2.
		assertTrue(s, s.contains("[0] TV桌面\n") && s.contains("[1] 象棋\n") && !s.contains("[2]"));
		d.install("com.example.notes", "记事本");
		s = d.screen();
		assertTrue(s, s.contains("[1] 象棋\n") && s.contains("[2] 记事本\n"));
	}

	@Test
	public void arrowsAtTheGridEdgesTurnPagesOfTwelveAndEnterLaunchesTheApp() throws Exception {
		// Twelve apps plus the launcher entry make 13 cells, so a page of twelve leaves 应用12 alone
		// on the second page.
		for (int i = 1; i <= 12; i++)
			d.install("com.example.app" + i, "应用" + i);
		d.open("AllAppsActivity", new Intent());
		for (int i = 0; i < 6; i++)
			d.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, page().getCount());
		assertTrue(d.screen().contains("* [0] 应用12\n"));
		// Turning back restores the full first page. Enter launches the focused cell, expected to
		// be app5, with FLAG_ACTIVITY_NEW_TASK (0x10000000).
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(12, page().getCount());
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(d.screen().contains("sent: #Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.example.app5/.MainActivity;end"));
	}

	@Test
	public void theShownPagesStayWhileAChangedPackageReloadsTheApps() throws Exception {
		d.install("com.example.chess", "象棋");
		d.open("AllAppsActivity", new Intent());
		d.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.chess")));
		for (int k = 0; k < 2; k++) { // the receiver's update, then the grid's reload thread
			shadowOf(Looper.getMainLooper()).idle();
			// Sleeps in 200 ms steps until no background work is reported, and only then idles the
			// looper for the next round.
			do
				Thread.sleep(200);
			while (Device.working());
		}
		// The reloaded adapter holds the launcher entry plus chess.
		assertEquals(2, page().getAdapter().getCount());
		d.settle();
		assertTrue(d.screen().contains("[1] 象棋\n"));
	}

	@Test
	public void longPressOffersUninstallAndAPackageRemovedLeavesTheList() throws Exception {
		d.install("com.example.chess", "象棋");
		d.open("AllAppsActivity", new Intent());
		// Cell 1 is chess, since cell 0 is the launcher entry.
		d.longClick("GridView", 1);
		assertTrue(d.screen().contains("my_apps_dialog_name \"象棋\""));
		d.click("my_apps_dialog_uninstall");
		assertTrue(d.screen().contains("sent: package:com.example.chess#Intent;action=android.intent.action.DELETE;end"));
		// The package is dropped before the broadcast, so the reload it triggers no longer finds
		// it.
		shadowOf(d.app.getPackageManager()).deletePackage("com.example.chess");
		d.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
		d.settle();
		assertEquals(1, page().getCount());
	}

	@Test
	public void inDesktopPickModeAnAppIsAddedOnce() throws Exception {
		d.install("com.example.chess", "象棋");
		// The same pick is made twice. The second toast shows the first add was remembered across
		// opens.
		for (String toast : new String[] { "已添加到桌面", "桌面上已有此应用" }) {
			d.open("AllAppsActivity", new Intent().putExtra("table", true));
			d.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			d.key(KeyEvent.KEYCODE_DPAD_CENTER);
			assertTrue(d.screen().contains("toast \"" + toast + "\""));
			assertTrue(d.top() == null || !(d.top() instanceof AllAppsActivity));
		}
	}

	@Test
	public void bootOpensTheLauncher() {
		d.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// BootReceiver starts WelcomeActivity only for ACTION_BOOT_COMPLETED, and this reads that
		// started intent back.
		assertEquals(WelcomeActivity.class.getName(), shadowOf(d.app).getNextStartedActivity().getComponent().getClassName());
	}
}
