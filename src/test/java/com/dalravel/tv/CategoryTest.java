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

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalravel.stub.StubServer;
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

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Test
	public void subCategoryShowsItsFirstPageAndPagingTheNext() throws Exception {
		Device d = open();
		keys(d, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals(asList("长城守望", "追风行动", "钢铁洪流", "夜行侠客", "深海救援", "雪域狙击"), page(d));
		// its only page: RIGHT off the last column goes nowhere
		keys(d, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertEquals("1/1", text(d, "pagecursor"));
		// "全部" covers the whole film category: 15 programs, 12 a page
		keys(d, KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN);
		assertEquals("1/2", text(d, "pagecursor"));
		assertEquals(asList("长城守望", "开心假期", "春天的约定"), asList(page(d).get(0), page(d).get(6), page(d).get(11)));
		keys(d, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
		assertEquals("2/2", text(d, "pagecursor"));
		assertEquals(asList("海边的信", "时光恋人", "雨中漫步"), page(d));
		keys(d, KEYCODE_DPAD_LEFT);
		assertEquals("1/2", text(d, "pagecursor"));
		keys(d, KEYCODE_DPAD_CENTER);
		assertEquals(ProgramDetailActivity.class, d.top().getClass());
		assertEquals("雪域狙击", ((ListViewData) d.top().getIntent().getSerializableExtra("item")).t);
	}

	@Test
	public void filterOfTheCategoryChoosesTheTitlesShown() throws Exception {
		Device d = open();
		keys(d, KEYCODE_MENU);
		d.click("scan_btn");
		d.settle();
		assertEquals(asList("0", "冒险", "剧情", "悬疑", "科幻"), choices(d, "type"));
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

	static Device open() throws Exception {
		StubServer.start();
		Device d = new Device();
		d.open("CategoryMainNewActivity", new Intent());
		return d;
	}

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
