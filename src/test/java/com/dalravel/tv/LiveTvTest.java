/*
 * Tests the full-screen live player against the server's tv_list and tv_schedule endpoints. start
 * fetches the channel list itself with post, opens the player and waits in assertShows until
 * channel 0 plays; the tests then press keys or pick list items and compare the player's views
 * with what post returns for the same channel. await pumps the main looper because replies arrive
 * on another thread. The failure test breaks both endpoints on the stub server, and its finally
 * block resets them.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
import com.dorvivel.live.ApiCallBack;
import com.dorvivel.live.LiveListApi;
import com.dorvivel.live.ScheduleApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

	Device d;
	/**
	 * The channel list is fetched separately from the app, so expected names, cids and urls come
	 * from the same server data.
	 */
	JsonArray channels;

	@Before
	public void start() throws Exception {
		StubServer.start();
		channels = post("tv_list", "").getAsJsonArray("list");
		d = new Device();
		d.open("live.player.ActFullOsplayer", new Intent());
		assertShows(0);
	}

	@Test
	public void listShowsTheChannelsAndDownFromTheLastWrapsToTheFirst() throws Exception {
		ListView list = (ListView) d.find("tv_list");
		// Each row child must carry the name of the channel at the same position, so every row is
		// expected to be laid out as a child.
		assertEquals(channels.size(), list.getCount());
		for (int i = 0; i < channels.size(); i++) {
			assertEquals(name(i), text(list.getChildAt(i).findViewById(R.id.name)));
		}
		// a channel whose address the player cannot take leaves it loading, and another can be chosen
		ShadowMediaPlayer.addException(DataSource.toDataSource(channels.get(1).getAsJsonObject().get("url").getAsString()), new IOException("bad address"));
		d.item("tv_list", 1);
		assertEquals(View.VISIBLE, d.find("loading").getVisibility());
		int last = channels.size() - 1;
		d.item("tv_list", last);
		assertShows(last);
		press(KeyEvent.KEYCODE_BACK);
		// BACK while the side list is shown hides it and keeps the player open; DOWN from the last
		// channel then wraps to channel 0.
		assertEquals(View.INVISIBLE, d.find("left").getVisibility());
		assertFalse(d.top().isFinishing());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertShows(0);
	}

	@Test
	public void barsHideByThemselvesThenUpWrapsToTheLastRightRaisesVolumeAndBackLeaves() throws Exception {
		AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
		press(KeyEvent.KEYCODE_ENTER);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		press(KeyEvent.KEYCODE_DPAD_RIGHT); // bars shown: one step a press too
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// After eight seconds of device time, the bottom bar must have hidden itself.
		d.waitFor(8);
		assertEquals(View.INVISIBLE, d.find("bottom").getVisibility());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertShows(channels.size() - 1);
		volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, d.find("voice").getVisibility());
		Activity player = d.top();
		// Counts threads named with the Timer- prefix that java.util.Timer uses; after the player
		// finishes, the count must drop, so its timer has stopped.
		long timers = timers();
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
		await(() -> timers() < timers); // its ticking ends with it
	}

	@Test
	public void failedRepliesReachTheFailureHookAndKeysWaitForTheList() throws Exception {
		List<String> heard = new ArrayList<String>();
		ApiCallBack hook = new ApiCallBack() {
			@Override
			public void onSuccess(Object t) {
				heard.add("success");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				heard.add("failure");
			}
		};
		try {
			// Code 500 gives an error status and code 200 an empty body; each pass fires both APIs
			// and waits for two callbacks, four failures in all and no success.
			for (int code : new int[] { 500, 200 }) { // an error status, then an empty body
				StubServer.setBroken("tv_list", code);
				StubServer.setBroken("tv_schedule", code);
				int before = heard.size();
				new LiveListApi(hook).execute();
				new ScheduleApi(hook).setParams(channels.get(0).getAsJsonObject().get("cid").getAsInt()).execute();
				await(() -> heard.size() == before + 2);
			}
			assertEquals(Collections.nCopies(4, "failure"), heard);
			// Both endpoints are still broken here, so UP and DOWN, before and after eight
			// seconds, must not finish the player even though there is no channel list.
			d.open("live.player.ActFullOsplayer", new Intent());
			press(KeyEvent.KEYCODE_DPAD_UP);
			press(KeyEvent.KEYCODE_DPAD_DOWN);
			d.waitFor(8);
			press(KeyEvent.KEYCODE_DPAD_UP);
			press(KeyEvent.KEYCODE_DPAD_DOWN);
			assertFalse(d.top().isFinishing());
		} finally {
			StubServer.setBroken("tv_list", 0);
			StubServer.setBroken("tv_schedule", 0);
		}
	}

	/** The channel at pos plays (its loading title gone with the first picture) with its number and the stand-in's now/next. */
	void assertShows(int pos) throws Exception {
		// Asks the server for the channel's schedule; "just" holds the current programme and
		// "next" the following one.
		JsonObject s = post("tv_schedule", "cid=" + channels.get(pos).getAsJsonObject().get("cid").getAsInt());
		String now = s.getAsJsonObject("just").get("title").getAsString();
		// Waits until the now view shows that title and the loading view is GONE.
		await(() -> now.equals(text(d.find("now"))) && d.find("loading").getVisibility() == View.GONE);
		assertEquals("正在加载：" + name(pos), text(d.find("tv")));
		// num is 1-based, so position 0 shows "1"; the next line must end with a tab and the next
		// title.
		assertEquals(String.valueOf(pos + 1), text(d.find("num")));
		assertTrue(text(d.find("next")).endsWith("\t" + s.getAsJsonObject("next").get("title").getAsString()));
	}

	void press(int key) {
		d.key(key);
		d.settle();
	}

	String name(int pos) {
		return channels.get(pos).getAsJsonObject().get("name").getAsString();
	}

	static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Lets the main looper run until done holds (the afinal stand-in answers from its own thread). */
	static void await(BooleanSupplier done) {
		// Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds; the
		// final assert fails the test if done never holds.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Device.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static JsonObject post(String path, String body) throws Exception {
		// Posts body as UTF-8 to the given path under the live TV API.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.livetv.example/tv/" + path + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes next() return the whole reply as one token; an empty reply
			// makes next() throw.
			return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
		}
	}
}
