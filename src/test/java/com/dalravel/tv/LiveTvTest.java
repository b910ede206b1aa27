package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravel.live.player.ActFullOsplayer;
import com.dalravel.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

	ActFullOsplayer act;

	@Before
	public void start() {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		act = Robolectric.buildActivity(ActFullOsplayer.class).setup().get();
		await(() -> list().getCount() > 0 && text(R.id.now).length() > 0);
	}

	@Test
	public void listShowsTheChannelsAndDownFromTheLastWrapsToTheFirst() throws Exception {
		JsonArray channels = post("tv_list", "").getAsJsonArray("list");
		assertEquals(channels.size(), list().getCount());
		for (int i = 0; i < channels.size(); i++) {
			assertEquals(name(channels, i), ((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.name)).getText().toString());
		}
		assertShows(channels, 0);
		int last = channels.size() - 1;
		list().performItemClick(null, last, 0);
		assertShows(channels, last);
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(View.INVISIBLE, act.findViewById(R.id.left).getVisibility());
		assertFalse(act.isFinishing());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertShows(channels, 0);
	}

	@Test
	public void barsHideByThemselvesThenUpWrapsToTheLastRightRaisesVolumeAndBackLeaves() throws Exception {
		await(() -> act.findViewById(R.id.bottom).getVisibility() == View.INVISIBLE);
		JsonArray channels = post("tv_list", "").getAsJsonArray("list");
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertShows(channels, channels.size() - 1);
		AudioManager audio = (AudioManager) act.getSystemService(android.content.Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, act.findViewById(R.id.voice).getVisibility());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(act.isFinishing());
	}

	void assertShows(JsonArray channels, int pos) throws Exception {
		JsonObject now = post("tv_schedule", "cid=" + channels.get(pos).getAsJsonObject().get("cid").getAsInt());
		await(() -> text(R.id.now).equals(now.getAsJsonObject("just").get("title").getAsString()));
		assertEquals("正在加载：" + name(channels, pos), text(R.id.tv));
		assertEquals(String.valueOf(pos + 1), text(R.id.num));
		assertTrue(text(R.id.next).endsWith("\t" + now.getAsJsonObject("next").get("title").getAsString()));
	}

	String name(JsonArray channels, int i) {
		return channels.get(i).getAsJsonObject().get("name").getAsString();
	}

	ListView list() {
		return (ListView) act.findViewById(R.id.tv_list);
	}

	String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	void press(int key) {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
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
