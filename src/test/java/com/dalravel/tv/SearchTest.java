package com.dalravel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	JsonObject data;
	SearchMainActivity main;
	SearchEndActivity end;

	@Before
	public void start() throws Exception {
		StubServer.start();
		data = JsonParser.parseReader(new FileReader("stubs/server/data.json", java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		main = Robolectric.buildActivity(SearchMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchMainActivity.class)).setup().get();
		GridView hot = (GridView) main.findViewById(R.id.hot_search_gridview);
		LiveTvTest.await(() -> hot.getCount() == data.getAsJsonArray("hotkeys").size());
	}

	@Test
	public void typedKeyShowsOnlyMatchingTitlesAndEmptyKeyShowsSearchNull() {
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(main.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		String key = "的";
		((EditText) main.findViewById(R.id.edit)).setText(key);
		main.findViewById(R.id.btn_search).performClick();
		List<String> expected = new ArrayList<String>();
		for (JsonElement p : data.getAsJsonArray("programs")) {
			String t = p.getAsJsonObject().get("title").getAsString();
			if (t.contains(key)) {
				expected.add(t);
			}
		}
		assertEquals(expected, titles(results(key)));
	}

	@Test
	public void hotKeyOpensItsResultsAndAResultOpensItsDetail() {
		GridView hot = (GridView) main.findViewById(R.id.hot_search_gridview);
		String key = data.getAsJsonArray("hotkeys").get(0).getAsString();
		hot.performItemClick(null, 0, 0);
		GridView page = results(key);
		page.performItemClick(null, 0, 0);
		Intent detail = shadowOf(end).getNextStartedActivity();
		assertEquals(ProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(titles(page).get(0), ((ListViewData) detail.getSerializableExtra("item")).t);
	}

	GridView results(String key) {
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchEndActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(key, sent.getStringExtra("key"));
		end = Robolectric.buildActivity(SearchEndActivity.class, sent).setup().get();
		android.view.ViewGroup flipper = (android.view.ViewGroup) end.findViewById(R.id.myviewpager);
		LiveTvTest.await(() -> flipper.getChildCount() > 1 && ((GridView) flipper.getChildAt(0)).getChildCount() > 0);
		assertEquals("1/1", ((TextView) end.findViewById(R.id.pagecursor)).getText().toString());
		return (GridView) flipper.getChildAt(0);
	}

	List<String> titles(GridView page) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < page.getChildCount(); i++) {
			shown.add(((TextView) page.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return shown;
	}
}
