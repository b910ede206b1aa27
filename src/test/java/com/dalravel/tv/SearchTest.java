/*
 * Tests the search screens and derives every expected title from the same data.json that
 * StubServer answers from, so the assertions follow that file rather than fixed strings. Setup
 * opens the search screen and checks that the hot-key grid lists the file's hotkeys in order. The
 * tests then search by typing, by hot key and by swiping, and results checks each time that the
 * first result page holds exactly the matching titles.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.ui.ProgramDetailActivity;
import com.dalravel.tv.ui.SearchEndActivity;
import com.dalravel.tv.ui.SearchMainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	JsonObject data;
	Device d;

	@Before
	public void start() throws Exception {
		StubServer.start();
		// The path is relative, so the tests must run with the project root as the working
		// directory, just as StubServer does when it loads the file.
		data = JsonParser.parseReader(new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)).getAsJsonObject();
		d = new Device();
		d.open("SearchMainActivity", new Intent());
		List<String> hot = new ArrayList<String>();
		data.getAsJsonArray("hotkeys").forEach(k -> hot.add(k.getAsString()));
		// Only the cells the grid has laid out are compared, not the adapter's full count.
		assertEquals(hot, texts((GridView) d.find("hot_search_gridview"), R.id.search_hot_text));
	}

	@Test
	public void typedKeyShowsOnlyMatchingTitlesAndEmptyKeyShowsSearchNull() {
		d.click("btn_search");
		d.settle();
		// An empty key yields the search_null toast and keeps the search screen on top.
		assertEquals(d.app.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
		assertEquals(SearchMainActivity.class, d.top().getClass());
		d.type("edit", "的");
		d.click("btn_search");
		d.settle();
		results("的");
	}

	@Test
	public void hotKeyOpensItsResultsAndAResultOpensItsDetail() {
		// The fifth hot key. Its results are matched by title substring, just as typed keys are.
		String key = data.getAsJsonArray("hotkeys").get(4).getAsString();
		d.item("hot_search_gridview", 4);
		d.settle();
		String title = results(key).get(0);
		d.key(KeyEvent.KEYCODE_DPAD_CENTER);
		d.settle();
		assertEquals(ProgramDetailActivity.class, d.top().getClass());
		// The detail screen receives the first result's title, so the centre key opened the top
		// result.
		assertEquals(title, ((ListViewData) d.top().getIntent().getSerializableExtra("item")).t);
	}

	@Test
	public void swipesPastTheEndsKeepTheResultPageAndARecreatedScreenShowsItAgain() {
		d.type("edit", "的");
		d.click("btn_search");
		d.settle();
		// one page of results: a swipe either way stays on it
		ViewFlipper pages = (ViewFlipper) d.find("myviewpager");
		// Each pair gives the start and end x of one swipe: 200 to 600 moves right, 600 to 200
		// moves left. With only one page, both must leave child 0 displayed.
		for (float[] way : new float[][] { { 200, 600 }, { 600, 200 } }) {
			swipe(pages.getChildAt(0), way[0], way[1]);
			assertEquals(0, pages.getDisplayedChild());
			results("的");
		}
		// the screen made anew, as after a configuration change
		d.stack.get(d.stack.size() - 1).c.recreate();
		d.settle();
		results("的");
	}

	static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// One gesture as three events on a single timeline: down at the start x, a move to the
		// midpoint 50 ms later, and up at the end x after 100 ms, all at y 100 with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
	}

	/** The first result page shows exactly the stand-in's titles that contain key. */
	List<String> results(String key) {
		assertEquals(SearchEndActivity.class, d.top().getClass());
		List<String> expected = new ArrayList<String>();
		// StubServer's search keeps programs whose title contains the key, in file order, and this
		// loop rebuilds the same list.
		for (JsonElement p : data.getAsJsonArray("programs")) {
			String t = p.getAsJsonObject().get("title").getAsString();
			if (t.contains(key)) {
				expected.add(t);
			}
		}
		List<String> shown = texts((GridView) ((ViewGroup) d.find("myviewpager")).getChildAt(0), R.id.name);
		assertEquals(expected, shown);
		// Every match is expected to fit on one page, shown as "1/1".
		assertEquals("1/1", LiveTvTest.text(d.find("pagecursor")));
		return shown;
	}

	static List<String> texts(GridView grid, int id) {
		List<String> shown = new ArrayList<String>();
		// getChildCount counts only the attached cells, so a grid that has not laid out yet yields
		// an empty list.
		for (int i = 0; i < grid.getChildCount(); i++) {
			shown.add(LiveTvTest.text(grid.getChildAt(i).findViewById(id)));
		}
		return shown;
	}
}
