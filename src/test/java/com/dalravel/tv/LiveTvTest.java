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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

	Device d;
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
		assertEquals(channels.size(), list.getCount());
		for (int i = 0; i < channels.size(); i++) {
			assertEquals(name(i), text(list.getChildAt(i).findViewById(R.id.name)));
		}
		int last = channels.size() - 1;
		d.item("tv_list", last);
		assertShows(last);
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, d.find("left").getVisibility());
		assertFalse(d.top().isFinishing());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertShows(0);
	}

	@Test
	public void barsHideByThemselvesThenUpWrapsToTheLastRightRaisesVolumeAndBackLeaves() throws Exception {
		d.waitFor(8);
		assertEquals(View.INVISIBLE, d.find("bottom").getVisibility());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertShows(channels.size() - 1);
		AudioManager audio = (AudioManager) d.app.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, d.find("voice").getVisibility());
		Activity player = d.top();
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(player.isFinishing());
	}

	/** The channel at pos plays (its loading title gone with the first picture) with its number and the stand-in's now/next. */
	void assertShows(int pos) throws Exception {
		JsonObject s = post("tv_schedule", "cid=" + channels.get(pos).getAsJsonObject().get("cid").getAsInt());
		String now = s.getAsJsonObject("just").get("title").getAsString();
		await(() -> now.equals(text(d.find("now"))) && d.find("loading").getVisibility() == View.GONE);
		assertEquals("正在加载：" + name(pos), text(d.find("tv")));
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

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Lets the main looper run until done holds (the afinal stand-in answers from its own thread). */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Device.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static JsonObject post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.livetv.example/tv/" + path + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
		}
	}
}
