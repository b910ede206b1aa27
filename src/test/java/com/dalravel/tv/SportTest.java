/*
 * Covers the NBA and football screens against StubServer: the live schedule list, the paged replay
 * grid, and where a tap sends the user depending on billing state. It also provides waitFor and
 * text, which PurchaseTest imports. Screens load asynchronously, so every test polls with waitFor
 * until the list counts match the data before it asserts. The @After reset returns billing to
 * unpaid, since setPaid writes a JVM-wide property.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.player.ActFullOsplayer;
import com.dalravel.tv.ui.BarclaysActivity;
import com.dalravel.tv.ui.BuyListDialog;
import com.dalravel.tv.ui.NBAActivity;
import com.dalravel.tv.ui.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SportTest {

	@Before
	public void server() {
		StubServer.start();
	}

	@After
	public void unpaid() {
		StubServer.setPaid(false);
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, about 10 s at most, and idles the main looper after
	 * each sleep so that answers posted to it are delivered. A timeout does not fail the test; the
	 * assertions that follow do, which is why counts are asserted again afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	static String text(View row, int id) {
		TextView tv = row.findViewById(id);
		// A hidden or gone view yields null rather than its text, so assertions can tell an empty
		// field from an absent one.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	@Test
	public void nbaShowsScheduleAndAllVodPagesPlaysAVodAndSendsAnUnpaidLiveTapToTheUserCentre() throws Exception {
		NBAActivity a = Robolectric.buildActivity(NBAActivity.class).setup().get();
		ListView live = a.findViewById(R.id.listview);
		GridView vod = a.findViewById(R.id.gridview);
		// 12 replays: page 1 holds 9, and reaching the end of the grid loads the last page's 3
		waitFor(() -> live.getCount() == 5 && vod.getCount() == 12);
		// Repeated because waitFor returns silently on timeout.
		assertEquals(12, vod.getCount());
		View game = live.getAdapter().getView(0, null, live);
		assertEquals("凯尔特人 湖人", text(game, R.id.v_name) + " " + text(game, R.id.h_name));
		// The first game shows no score: the score view is not visible.
		assertNull(text(game, R.id.live_score));
		assertEquals("101:98", text(live.getAdapter().getView(1, null, live), R.id.live_score));
		assertEquals("湖人vs凯尔特人 全场回放", text(vod.getAdapter().getView(0, null, vod), R.id.name));
		assertEquals("年度最佳防守", text(vod.getAdapter().getView(11, null, vod), R.id.name));

		// Row 11 is the twelfth replay. StubServer numbers replays from 1, so its URL ends in
		// 12.mp4.
		shadowOf(vod).performItemClick(11);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(ActFullOsplayer.class.getName(), play.getComponent().getClassName());
		assertEquals("http://vod.video-portal.example/nba/12.mp4", ((PlayItemOut) play.getSerializableExtra("item")).url);

		// With billing unpaid, a live tap on the NBA screen leads to the user centre.
		shadowOf(live).performItemClick(0);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLiveTapPlaysOnlyARunningGameWhenPaidAndFootballSendsTheUnpaidToTheBuyList() throws Exception {
		Activity fb = Robolectric.buildActivity(BarclaysActivity.class).setup().get();
		ListView fbLive = fb.findViewById(R.id.listview);
		GridView fbVod = fb.findViewById(R.id.gridview);
		waitFor(() -> fbLive.getCount() == 4 && fbVod.getCount() == 11);
		assertEquals("英超第11轮综述", text(fbVod.getAdapter().getView(9, null, fbVod), R.id.name));
		shadowOf(fbLive).performItemClick(0);
		// Football differs from NBA here: an unpaid live tap opens the buy list instead.
		assertEquals(BuyListDialog.class.getName(), shadowOf(fb).getNextStartedActivity().getComponent().getClassName());

		// Set before the NBA screen is built, so its schedule answer reports verify 1.
		StubServer.setPaid(true);
		NBAActivity a = Robolectric.buildActivity(NBAActivity.class).setup().get();
		ListView live = a.findViewById(R.id.listview);
		waitFor(() -> live.getCount() == 5);
		shadowOf(live).performItemClick(0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(ActFullOsplayer.class.getName(), play.getComponent().getClassName());
		// Live playback is marked with the "live" extra set to 1, which replays do not get.
		assertEquals(1, play.getIntExtra("live", 0));
		PlayItemOut item = (PlayItemOut) play.getSerializableExtra("item");
		assertEquals("凯尔特人vs湖人 http://live.livetv.example/nba/1.m3u8", item.name + " " + item.url);
		shadowOf(live).performItemClick(1);
		// Game 1 has ended and game 2 has not yet started. StubServer places games relative to the
		// hour it started, so these states hold whenever the tests run.
		assertEquals("比赛已经结束，请收看其他比赛", ShadowToast.getTextOfLatestToast());
		shadowOf(live).performItemClick(2);
		assertEquals("比赛尚未开始，请耐心等待", ShadowToast.getTextOfLatestToast());
		// Neither refused tap started an activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
