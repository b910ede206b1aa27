/*
 * Tests the program detail screen: title, actors and episode grid, starting the player with the
 * right episode and resume point, episode ranges fetched page by page, and opening related
 * programs by key and by touch. detail opens the screen with an id and a titlePath. played reads
 * the PlayItemOut that the player was started with and finishes the player so the detail is on top
 * again.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.player.ActFullOsplayer;
import com.dalravel.tv.ui.ProgramDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailTest {
	Device d = new Device();

	@Before
	public void start() {
		StubServer.start();
	}

	void detail(int id) throws Exception {
		d.open("ProgramDetailActivity", new Intent().putExtra("id", id).putExtra("titlePath", "电视剧"));
	}

	void keys(int... codes) {
		for (int c : codes)
			d.key(c);
	}

	/** The episode the player was started with, the player then closed as BACK would. */
	PlayItemOut played() {
		assertTrue(d.top() instanceof ActFullOsplayer);
		// The episode is read from the serializable extra "item" of the player's intent.
		PlayItemOut po = (PlayItemOut) d.top().getIntent().getSerializableExtra("item");
		d.top().finish();
		d.settle();
		assertTrue(d.top() instanceof ProgramDetailActivity);
		return po;
	}

	@Test
	public void detailShowsTheProgramAndItsEpisodes() throws Exception {
		detail(201);
		String s = d.screen();
		assertTrue(s, s.contains("program_title \"大明风云\"") && s.contains("program_actor \"演员：陈道 / 刘婷\""));
		d.click("play_btn");
		s = d.screen();
		// The first range shows episodes 1 to 10, and range tabs reach "31~40"; the screen must
		// contain no "41".
		assertTrue(s, s.contains("* [0] 1\n") && s.contains("[9] 10\n") && s.contains("\"31~40\"") && !s.contains("41"));
	}

	@Test
	public void enterPlaysTheChosenEpisodeOnceAndResumesOnlyTheEpisodeSaved() throws Exception {
		// Saves "3_5000" under the program title in the play preferences; the asserts below take
		// it as episode 3 at time 5000.
		d.app.getSharedPreferences("play", 0).edit().putString("大明风云", "3_5000").commit();
		detail(201);
		d.click("play_btn");
		// Two RIGHT presses from episode 1 select episode 3, the saved one, so the player starts
		// at 5000.
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		PlayItemOut po = played();
		assertTrue(po.url, po.url.endsWith("/v/201/3.mp4"));
		assertEquals(3, po.num);
		assertEquals(5000, po.time);
		// One more RIGHT selects episode 4, which has no saved entry, so its time is 0.
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		po = played();
		assertTrue(po.url, po.url.endsWith("/v/201/4.mp4"));
		assertEquals(0, po.time);
	}

	@Test
	public void pagedEpisodesComeFromTheServerPageByPage() throws Exception {
		detail(301);
		d.click("play_btn");
		// Six RIGHT presses on program 301 reach the range "51~58", whose eight episodes come from
		// the server.
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		String s = d.screen();
		assertTrue(s, s.contains("* \"51~58\"") && s.contains("[0] 51\n") && s.contains("[7] 58\n") && !s.contains("[8]"));
		// UP then CENTER plays episode 51, the first of that range.
		keys(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		PlayItemOut po = played();
		assertTrue(po.url, po.url.endsWith("/v/301/51.mp4"));
	}

	@Test
	public void relatedProgramReplacesTheDetail() throws Exception {
		detail(201);
		keys(KeyEvent.KEYCODE_DPAD_DOWN);
		String s = d.screen();
		assertTrue(s, s.contains("tv \"宫墙柳\""));
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		// Opening a related program replaces the detail instead of stacking a new activity, so the
		// stack keeps one entry.
		assertEquals(1, d.stack.size());
		assertTrue(d.screen().contains("program_title \"宫墙柳\""));
		// a tap on the first related program: the touch alone opens nothing, the lift opens it once
		int[] at = new int[2];
		d.find("rl").getLocationInWindow(at);
		// Sends DOWN, MOVE and UP at 80,100 inside rl; the title is checked before each event, so
		// only the lift may change it.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			assertTrue(d.screen().contains("program_title \"宫墙柳\""));
			d.top().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 80, at[1] + 100, 0));
			d.settle();
		}
		assertEquals(1, d.stack.size());
		assertTrue(d.screen().contains("program_title \"大明风云\""));
	}
}
