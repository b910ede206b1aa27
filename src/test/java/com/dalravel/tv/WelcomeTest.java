/*
 * Checks the start-up path: with a network it reaches the home screen showing the first title
 * StubServer serves, and without one it shows the network screen. That screen offers the system
 * settings and goes on to home once the network returns.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.ui.HomeMainNewActivity;
import com.dalravel.tv.ui.WelcomeNetworkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	Device d;

	@Before
	public void start() {
		StubServer.start();
		d = new Device();
	}

	@Test
	public void startReachesHomeShowingThePortalsFirstTitle() {
		d.boot();
		d.settle();
		assertTrue(d.top() instanceof HomeMainNewActivity);
		assertEquals("长城守望", ((TextView) d.find("tv0")).getText().toString());
	}

	@Test
	public void withoutNetworkTheSettingsAreOfferedAndHomeOpensOnceANetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network info is kept so that it can be restored later to simulate the
		// network coming back.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		d.boot();
		d.settle();
		assertTrue(d.top() instanceof WelcomeNetworkActivity);
		d.click("welcome_setting");
		d.settle();
		// The screen listing includes the intent the app started, here the system settings action.
		assertTrue(d.screen().contains("sent: #Intent;action=android.settings.SETTINGS;end"));
		// the user leaves the settings screen with a network
		Device.Entry noNetwork = d.stack.get(0);
		// Stopping and then resuming the bottom screen with the network restored is enough to move
		// on to home.
		noNetwork.stop();
		shadowOf(cm).setActiveNetworkInfo(network);
		noNetwork.resume();
		d.settle();
		assertTrue(d.top() instanceof HomeMainNewActivity);
	}
}
