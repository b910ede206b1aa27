/*
 * Walks the category main screen with remote keys, checking page titles against the stub's film
 * catalogue, the filter lists and the screens reached by CENTER. Two tests use holdTasks() to
 * stall the app's background tasks, so clicks and BACK happen while a request is still pending.
 * They then release the latch and require either a single set of pages with no dialog left, or an
 * empty stack. One test builds ProgramsAdapter directly to check that a reused row keeps the
 * picture of its new item. The static helpers read focus, pages and lists through Device.
 */
package com.dalravel.tv;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.image.ImageFetcher;
import com.dalravel.stub.StubServer;
import com.dalravel.tv.adapter.BitmapCache;
import com.dalravel.tv.adapter.ProgramsAdapter;
import com.dalravel.tv.adapter.TVViewPagerAdapter;
import com.dalravel.tv.bean.ChooseItem;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.ui.CategoryScanActivity;
import com.dalravel.tv.ui.ProgramDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void subCategoryShowsItsFirstPageAndPagingTheNext() throws Exception {
		Device d = open();
		// DOWN enters the sub-category row, RIGHT picks its second entry and CENTER loads it: six
		// titles, all on one page.
		keys(d, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals(asList("长城守望", "追风行动", "钢铁洪流", "夜行侠客", "深海救援", "雪域狙击"), page(d));
		// its only page: RIGHT off the last column goes nowhere
		keys(d, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertEquals("1/1", text(d, "pagecursor"));
		// "全部" covers the whole film category: 15 programs, 12 a page
		keys(d, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
		// The whole category's 15 titles at 12 a page give two pages, and page one holds titles 0
		// to 11.
		assertEquals("1/2", text(d, "pagecursor"));
		// Titles at positions 0, 6 and 11 of page one are sampled.
		assertEquals(asList("长城守望", "开心假期", "春天的约定"), asList(page(d).get(0), page(d).get(6), page(d).get(11)));
		// Six RIGHT presses carry focus past the last column of page one, which turns the pager to
		// page two.
		keys(d, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertEquals("2/2", text(d, "pagecursor"));
		// Page two holds the three titles left over from the 15.
		assertEquals(asList("海边的信", "时光恋人", "雨中漫步"), page(d));
		// LEFT from page two's first column turns back to page one, where CENTER opens the focused
		// title in ProgramDetailActivity with its ListViewData as "item".
		keys(d, KEYCODE_DPAD_LEFT);
		assertEquals("1/2", text(d, "pagecursor"));
		keys(d, KEYCODE_DPAD_CENTER);
		assertEquals(ProgramDetailActivity.class, d.top().getClass());
		assertEquals("雪域狙击", ((ListViewData) d.top().getIntent().getSerializableExtra("item")).t);
	}

	@Test
	public void subCategoryLeftAndReopenedWhileItsPageLoadsShowsEachPageOnce() throws Exception {
		Device d = open();
		ViewGroup subs = (ViewGroup) d.find("hsv_subll");
		// "全部" left and shown again, then left and shown again while its first page is still asked for
		CountDownLatch slow = holdTasks();
		// Children 1 and 0 of hsv_subll are clicked in turn, twice each, idling only the main
		// looper, so no page request can finish in between.
		for (int k : new int[] { 1, 0, 1, 0 }) {
			subs.getChildAt(k).performClick();
			d.main.idle();
		}
		// Releasing the latch lets every queued load run; two pages means the repeated visits did
		// not add the same page more than once.
		slow.countDown();
		d.settle();
		ViewPager vp = (ViewPager) d.find("myviewpager");
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(asList("长城守望", "春天的约定"), asList(page(d).get(0), page(d).get(11)));
		// No wait dialog may be left showing once all the loads have finished.
		assertEquals(null, d.dialog());
	}

	@Test
	public void subCategoryWaitGivenUpThenBackLeavesTheScreen() throws Exception {
		Device d = open();
		Activity a = d.top();
		// BACK on the wait for the sub row, BACK again: the screen is gone before the sub row comes
		CountDownLatch slow = holdTasks();
		((ViewGroup) d.find("hsv_ll")).getChildAt(1).performClick();
		// Cancelling the wait dialog here does what BACK would do to it; the activity itself then
		// gets BACK.
		d.dialog().cancel();
		d.main.idle();
		a.onKeyDown(KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KEYCODE_BACK));
		// pump() takes the finishing activity off the stack while the held task has still not run.
		d.pump();
		slow.countDown();
		d.settle();
		// The late answer must neither bring the screen back nor raise an error.
		assertEquals("== (no activity)\n", d.screen());
	}

	@Test
	public void aRecycledRowKeepsThePictureOfItsNewItem() throws Exception {
		Device d = open();
		FragmentActivity a = (FragmentActivity) d.top();
		// A real Volley queue, stopped at the end so its threads do not outlive the test.
		RequestQueue queue = Volley.newRequestQueue(a);
		List<ListViewData> items = asList(new ListViewData(1, 0, "http://img.video-portal.example/p/1.jpg", "a", null),
				new ListViewData(2, 0, "http://img.video-portal.example/p/2.jpg", "b", null));
		ProgramsAdapter adapter = new ProgramsAdapter(a, items, new ImageFetcher(a, 0), new ImageLoader(queue, new BitmapCache()));
		GridView grid = new GridView(a);
		// Building a view for item 1 and settling loads its picture first, so it can be found
		// later in the caches.
		adapter.getView(1, null, grid);
		d.settle();
		// the row is given item 1, whose picture is at hand, while item 0's is still on its way
		ImageView icon = (ImageView) adapter.getView(1, adapter.getView(0, null, grid), grid).findViewById(R.id.icon);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		d.settle();
		assertSame(shown, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		queue.stop();
	}

	@Test
	public void filterOfTheCategoryChoosesTheTitlesShown() throws Exception {
		Device d = open();
		keys(d, KEYCODE_MENU);
		d.click("scan_btn");
		d.settle();
		assertEquals(asList("0", "冒险", "剧情", "悬疑", "科幻"), choices(d, "type"));
		// DOWN and RIGHT move through the type, area and year lists to one entry in each, and
		// CENTER confirms the choice; the scan screen must show those choices and the titles they
		// select.
		keys(d, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN,
				KEYCODE_DPAD_CENTER);
		assertEquals(CategoryScanActivity.class, d.top().getClass());
		assertEquals(asList("剧情", "内地", "2014", "1/1"),
				asList(text(d, "scan_tag"), text(d, "scan_area"), text(d, "scan_year"), text(d, "pagecursor")));
		assertEquals(asList("开心假期", "海边的信"), page(d));
		// another category has its own lists
		keys(d, KEYCODE_BACK, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_MENU);
		d.click("scan_btn");
		d.settle();
		assertEquals(asList("0", "内地", "韩国", "香港"), choices(d, "area"));
	}

	/**
	 * Every test starts StubServer and opens the category main screen directly, already settled.
	 */
	static Device open() throws Exception {
		StubServer.start();
		Device d = new Device();
		d.open("CategoryMainNewActivity", new Intent());
		return d;
	}

	/** A slow network: the app's tasks, run one at a time, wait until the latch is let go. */
	static CountDownLatch holdTasks() {
		// Returns a latch that stays closed until the test calls countDown().
		CountDownLatch slow = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so every task queued after this runnable
		// waits until the latch is counted down.
		AsyncTask.execute(() -> {
			try {
				// An interrupt simply ends the wait and so releases the queue.
				slow.await();
			} catch (InterruptedException e) {
			}
		});
		return slow;
	}

	/**
	 * Settles after each key, so focus changes and loads are complete before the next key is
	 * pressed.
	 */
	static void keys(Device d, int... codes) {
		for (int code : codes) {
			d.key(code);
			d.settle();
		}
	}

	static String text(Device d, String id) {
		return ((TextView) d.find(id)).getText().toString();
	}

	/** Titles of the pager's current page (what the grid on screen holds). */
	static List<String> page(Device d) {
		ViewPager vp = (ViewPager) d.find("myviewpager");
		// TVViewPagerAdapter's item for the current page is its grid; titles are read through the
		// adapter, so rows that are off screen count too.
		AdapterView<?> grid = (AdapterView<?>) ((TVViewPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
		List<String> out = new ArrayList<String>();
		for (int k = 0; k < grid.getCount(); k++)
			out.add(((ListViewData) grid.getItemAtPosition(k)).t);
		return out;
	}

	static List<String> choices(Device d, String id) {
		AdapterView<?> list = (AdapterView<?>) d.find(id);
		List<String> out = new ArrayList<String>();
		for (int k = 0; k < list.getCount(); k++)
			out.add(((ChooseItem) list.getItemAtPosition(k)).txt);
		return out;
	}
}
