/*
 * Opens the news, hot-programme, TV schedule and filter-result activities directly and checks
 * their content against StubServer. Some tests click a second tab before the first tab's answer
 * has arrived and require that only the last choice's data remains. Others point
 * HttpClientHelper.mDomain at a path without lists or at an unknown host and require the screens
 * to open without an "error:" line from Device; a finally block restores the default domain. The
 * schedule tests compute the programme on air from the current HH:mm, so what they check depends
 * on the time of day.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.FilterBean;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.bean.TVViewData;
import com.dalravel.tv.ui.CategoryNewsActivity;
import com.dalravel.tv.ui.CategoryTVActivity;
import com.dalravel.tv.ui.ProgramDetailActivity;
import com.dalravel.tv.utils.HttpClientHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** The news, hot, TV-schedule and filter-result screens, started by intent as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {

	/**
	 * Rebuilt in start() before every test, after StubServer.start(), so no activity stack carries
	 * over between tests.
	 */
	Device device;

	@Before
	public void start() {
		StubServer.start();
		device = new Device();
	}

	@Test
	public void newsShowsCategoriesHotItemsAndPagesAndPlaysAnItem() throws Exception {
		device.open("CategoryNewsActivity", new Intent());
		String screen = device.screen();
		assertTrue(screen, screen.contains("\"新闻\"") && screen.contains("今日要闻") && screen.contains("环球视野"));
		// "1/2" is the page cursor: the hot items fill two pages.
		assertTrue(screen, screen.contains("\"1/2\"") && screen.contains("长城守望"));
		// Clicking rl1 starts a screen whose intent carries a PlayItemOut under "item"; its name
		// and the tail of its url must match the first news entry.
		device.click("rl1");
		PlayItemOut item = (PlayItemOut) device.top().getIntent().getSerializableExtra("item");
		assertEquals("今日要闻", item.name);
		assertTrue(item.url, item.url.endsWith("/601.mp4"));
	}

	@Test
	public void hotProgramsFillEveryPageAndOpenTheirDetail() throws Exception {
		device.open("CategoryPeopleActivity", new Intent());
		// On open, the hot list is expected to span three pages with the first one shown.
		assertEquals("1/3", ((TextView) device.find("pagecursor")).getText().toString());
		ViewPager pager = (ViewPager) device.find("myviewpager");
		pager.setCurrentItem(1);
		// settle() runs the pager's scroller and page-change listener, which moves the cursor to
		// "2/3".
		device.settle();
		assertEquals("2/3", ((TextView) device.find("pagecursor")).getText().toString());
		// This assumes the pager's children are in page order, so child 1 is the grid of page two;
		// its 12 entries mean that page is full.
		GridView second = (GridView) pager.getChildAt(1);
		ListViewData first = (ListViewData) second.getAdapter().getItem(0);
		assertEquals(12, second.getAdapter().getCount());
		// The click must open ProgramDetailActivity with the same ListViewData id as the grid's
		// first entry.
		second.performItemClick(second, 0, 0);
		device.settle();
		assertTrue(device.top() instanceof ProgramDetailActivity);
		assertEquals(first.id, ((ListViewData) device.top().getIntent().getSerializableExtra("item")).id);
	}

	@Test
	public void scheduleMarksTheProgrammeOnAirAndPlaysAFinishedOne() throws Exception {
		device.open("CategoryTVActivity", new Intent());
		String screen = device.screen();
		assertTrue(screen, screen.contains("\"综合频道\"") && screen.contains("\"少儿频道\""));
		ListView list = (ListView) device.find("listview");
		// Times are compared as zero-padded HH:mm strings, whose text order equals clock order;
		// for example "09:30" is less than "10:00".
		String now = (String) DateFormat.format("HH:mm", System.currentTimeMillis());
		for (int i = 0; i < list.getCount(); i++) {
			TVViewData row = (TVViewData) list.getItemAtPosition(i);
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			// A row counts as on air when now lies strictly between its start and end; only such
			// rows must have a white name.
			boolean onAir = row.stime.compareTo(now) < 0 && now.compareTo(row.etime) < 0;
			// The row's start time is the assertion message, so a failure names the row.
			assertEquals(row.stime, onAir, name.getCurrentTextColor() == Color.WHITE);
		}
		TVViewData early = (TVViewData) list.getItemAtPosition(0);
		// Row 0 is the earliest programme, and choosing it must pass its url on to the next
		// screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		device.settle();
		assertEquals(early.url, ((PlayItemOut) device.top().getIntent().getSerializableExtra("item")).url);
	}

	@Test
	public void newsShowsOnlyTheLastChosenCategoryAndStandsAnswersWithoutLists() throws Exception {
		device.open("CategoryNewsActivity", new Intent());
		CategoryNewsActivity news = (CategoryNewsActivity) device.top();
		// a second tab chosen before the first one's list came
		news.mBtns[1].performClick();
		// The two clicks come with no settle between them, so the answer for tab 1 can arrive
		// after tab 2 was chosen.
		news.mBtns[2].performClick();
		device.settle();
		List<String> both = news.mData.stream().map(r -> r.t).collect(Collectors.toList());
		news.mBtns[2].performClick();
		device.settle();
		// The titles after that race must equal those of choosing tab 2 alone, so a late answer
		// for an earlier tab leaves no rows behind.
		assertEquals(news.mData.stream().map(r -> r.t).collect(Collectors.toList()), both);
		// the server answers without "list": no categories, empty hot items
		HttpClientHelper.mDomain = "http://api.video-portal.example/tv/none/";
		try {
			device.open("CategoryNewsActivity", new Intent());
			String screen = device.screen();
			assertTrue(screen, screen.startsWith("== " + CategoryNewsActivity.class.getName()) && !screen.contains("error:"));
		} finally {
			HttpClientHelper.mDomain = HttpClientHelper.DEFAULT_DOMAIN;
		}
	}

	@Test
	public void hotAndFilterResultScreensOpenEmptyWhenTheServerFails() throws Exception {
		// Every request to this host fails, so both screens must cope with a failed request rather
		// than an empty answer.
		HttpClientHelper.mDomain = "http://unknown-host.example/";
		try {
			device.open("CategoryPeopleActivity", new Intent());
			String screen = device.screen();
			assertTrue(screen, screen.contains("CategoryPeopleActivity") && !screen.contains("error:"));
			FilterBean filter = new FilterBean();
			// Tag, area and year all take "0", the first entry that CategoryTest finds in each
			// filter list.
			filter.tag = filter.area = filter.year = "0";
			device.open("CategoryScanActivity", new Intent().putExtra("typeItem", new CategoryBean(1, "电影")).putExtra("item", filter));
			screen = device.screen();
			assertTrue(screen, screen.contains("CategoryScanActivity") && !screen.contains("error:"));
		} finally {
			HttpClientHelper.mDomain = HttpClientHelper.DEFAULT_DOMAIN;
		}
	}

	@Test
	public void scheduleOfTheLastChosenChannelPlaysTheProgrammeOnAirAndAnyOfAnEarlierDay() throws Exception {
		device.open("CategoryTVActivity", new Intent());
		CategoryTVActivity tv = (CategoryTVActivity) device.top();
		// a second channel chosen before the first one's schedule came
		tv.mBtns[1].performClick();
		// Channel 4 is chosen before channel 1's schedule has come back.
		tv.mBtns[4].performClick();
		// Polls at most 20 times half a second, 10 s in all, until the schedule list is filled.
		for (int k = 0; k < 20 && tv.mData.isEmpty(); k++)
			device.waitFor(0.5);
		List<String> both = tv.mData.stream().map(r -> r.stime + r.name).collect(Collectors.toList());
		tv.mBtns[4].performClick();
		for (int k = 0; k < 20 && tv.mData.isEmpty(); k++)
			device.waitFor(0.5);
		assertEquals(tv.mData.stream().map(r -> r.stime + r.name).collect(Collectors.toList()), both);
		ListView list = (ListView) device.find("listview");
		String now = (String) DateFormat.format("HH:mm", System.currentTimeMillis());
		int onAir = 0;
		// Finds the first row with start <= now < end; the loop relies on the schedule covering
		// the current minute and would run past the list otherwise.
		while (!(tv.mData.get(onAir).stime.compareTo(now) <= 0 && now.compareTo(tv.mData.get(onAir).etime) < 0))
			onAir++;
		// Device.item clicks the row through performItemClick, and the screen it opens must carry
		// that row's url.
		device.item("listview", onAir);
		assertEquals(tv.mData.get(onAir).url, ((PlayItemOut) device.top().getIntent().getSerializableExtra("item")).url);
		// BACK leaves the player; settle() lets the schedule screen resume before the day buttons
		// are used.
		device.key(KeyEvent.KEYCODE_BACK);
		device.settle();
		// two days ago: its last programme has ended too
		tv.mCBtns[0].performClick();
		for (int k = 0; k < 20 && tv.mData.isEmpty(); k++)
			device.waitFor(0.5);
		// The last row of that earlier day must also be playable, which shows finished programmes
		// of another day open the player too.
		int last = list.getCount() - 1;
		device.item("listview", last);
		assertEquals(tv.mData.get(last).url, ((PlayItemOut) device.top().getIntent().getSerializableExtra("item")).url);
	}
}
