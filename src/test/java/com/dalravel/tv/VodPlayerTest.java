/*
 * Tests the full-screen player, reading its private mediaPlayer field and steering Robolectric's
 * ShadowMediaPlayer: media fixes the duration and preparation delay of every source, and sized
 * delivers the video size by hand. The tests cover playing a program from its detail screen,
 * remote-key control, TV-mode episode advance and closing on an error. The saved position is
 * checked in the "play" preferences, keyed by title, with values such as "0_5000".
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.player.ActFullOsplayer;
import com.dalravel.tv.ui.ProgramDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
	static final String VOD = "http://vod.video-portal.example/v/";
	Device d = new Device();

	@Before
	public void start() {
		StubServer.start();
	}

	static void media(int duration, int preparing) {
		// Every data source opened afterwards reports this duration and takes this long to
		// prepare, both in ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, preparing));
	}

	MediaPlayer player() {
		// Reads the player activity's private field, so renaming that field breaks these tests.
		return ReflectionHelpers.getField(d.top(), "mediaPlayer");
	}

	/** The video's size arrives, as a device reports it once the stream is prepared. */
	void sized() {
		MediaPlayer mp = player();
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener")).onVideoSizeChanged(mp, 1280, 720);
		d.settle();
	}

	boolean shows(String s) {
		return d.screen().contains(s);
	}

	@Test
	public void playsTheProgramAndBackSavesEpisodeAndPosition() throws Exception {
		d.open("ProgramDetailActivity", new Intent().putExtra("id", 101));
		d.click("play_btn");
		assertTrue(d.top() instanceof ActFullOsplayer);
		assertEquals(DataSource.toDataSource(VOD + "101.mp4"), shadowOf(player()).getDataSource());
		d.waitFor(2);
		d.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.top() instanceof ProgramDetailActivity);
		String saved = d.app.getSharedPreferences("play", 0).getString("长城守望", "");
		// After the wait, the saved value is "0_" followed by a four-digit position from 2000 to
		// 2999, matching about 2 s of play.
		assertTrue(saved, saved.matches("0_2\\d\\d\\d"));
		d.click("play_btn");
		// Playing again resumes from the saved position: the new item's time equals the stored
		// number.
		assertEquals(saved, "0_" + ((PlayItemOut) d.top().getIntent().getSerializableExtra("item")).time);
	}

	@Test
	public void remoteKeysPauseSeekAndSetTheVolume() throws Exception {
		media(600000, 2000);
		d.open("tv.player.ActFullOsplayer", new Intent().putExtra("item", new PlayItemOut(101, "长城守望", VOD + "101.mp4", null, null, 0, 0, -1, -1, 101)));
		// Preparation takes 2000 ms, so right after opening the status still shows the loading
		// text.
		assertTrue(shows("controlbar_status \"正在加载\""));
		d.waitFor(2.5);
		sized();
		d.waitFor(1.5);
		String s = d.screen();
		// A duration of 600000 ms is 10 minutes, shown as "10:00".
		assertTrue(s, s.contains("controlbar_status \"长城守望\"") && s.contains("controlbar_playtime \"00:0") && s.contains("controlbar_totaltime \"10:00\""));
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(player().isPlaying());
		assertTrue(shows("player_pause"));
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(player().isPlaying());
		d.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		int at = player().getCurrentPosition();
		d.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		d.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		at = player().getCurrentPosition() - at;
		// Two more right presses, plus the time that has played, must move the position by 11 to
		// 14 s.
		assertTrue("moved " + at, at > 11000 && at < 14000);
		at = player().getCurrentPosition();
		d.key(KeyEvent.KEYCODE_DPAD_LEFT);
		// One left press must move back by more than 3 s.
		assertTrue(player().getCurrentPosition() < at - 3000);
		AudioManager am = (AudioManager) d.app.getSystemService("audio");
		// The music stream starts at volume 0, so each up press raises it by one step, from 0 to
		// 2.
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		d.key(KeyEvent.KEYCODE_DPAD_UP);
		d.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		d.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shows("voice_seek 1/15"));
	}

	@Test
	public void tvModeGoesOnToTheNextEpisodeFromItsStartAndClosesAfterTheLast() throws Exception {
		// Each episode lasts 3000 ms and needs no preparation, so the episode changes come
		// quickly.
		media(3000, 0);
		d.open("tv.player.ActFullOsplayer", new Intent().putExtra("isTV", true).putExtra("nid", "39")
				.putExtra("item", new PlayItemOut(201, "大明风云", VOD + "201/39.mp4", null, null, 2000, 39, -1, -1, 201)));
		d.waitFor(1.5);
		// Episode 39 starts at 2000 ms of 3000, so it ends after about 1 s, and by 1.5 s episode
		// 40 is the source, started from its beginning rather than from 2000.
		assertEquals(DataSource.toDataSource(VOD + "201/40.mp4"), shadowOf(player()).getDataSource());
		assertTrue(player().getCurrentPosition() < 2000);
		d.waitFor(3.5);
		// Episode 40 then plays to its end, and the player leaves the top of the stack.
		assertFalse(d.top() instanceof ActFullOsplayer);
	}

	@Test
	public void aPlaybackErrorClosesThePlayerAndKeepsTheSavedPosition() throws Exception {
		// A position is saved first, so the test can check that the error does not overwrite it.
		d.app.getSharedPreferences("play", 0).edit().putString("长城守望", "0_5000").commit();
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
		// Playback starts at 5000 ms, so the error scheduled at 6000 ms fires after about 1 s of
		// play.
		info.scheduleErrorAtOffset(6000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> info);
		d.open("tv.player.ActFullOsplayer", new Intent().putExtra("item", new PlayItemOut(101, "长城守望", VOD + "101.mp4", null, null, 5000, 0, -1, -1, 101)));
		d.waitFor(2.5);
		assertFalse(d.top() instanceof ActFullOsplayer);
		assertEquals("0_5000", d.app.getSharedPreferences("play", 0).getString("长城守望", ""));
	}
}
