package com.dalravel.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.utils.LocalFavDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavHistoryTest {
	Device d = new Device();

	@Before
	public void start() {
		StubServer.start();
	}

	String open(String screen) throws Exception {
		d.open(screen, new Intent());
		return d.screen();
	}

	String click(String id) {
		d.click(id);
		return d.screen();
	}

	String keys(int... codes) {
		for (int c : codes)
			d.key(c);
		return d.screen();
	}

	@Test
	public void favouriteAddedShowsOnTheFavouritesPageAndRemovedLeavesIt() throws Exception {
		d.open("ProgramDetailActivity", new Intent().putExtra("id", 101));
		assertTrue(click("fav_btn").contains("fav_btn \"取消收藏\""));
		String s = open("FavActivity");
		assertTrue(s, s.contains("pagecursor \"1/1\"") && s.contains("* [0] 长城守望\n"));
		s = keys(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(s, s.contains("program_title \"长城守望\"") && s.contains("fav_btn \"取消收藏\""));
		assertTrue(click("fav_btn").contains("fav_btn \"收藏\""));
		assertFalse(open("FavActivity").contains("长城守望"));
	}

	@Test
	public void historyListsAPlayedProgramUntilCleared() throws Exception {
		d.open("ProgramDetailActivity", new Intent().putExtra("id", 101));
		click("play_btn");
		keys(KeyEvent.KEYCODE_BACK);
		String s = open("HistoryActivity");
		assertTrue(s, s.contains("title \"播放历史\"") && s.contains("[0] 长城守望\n"));
		assertFalse(click("btn").contains("长城守望"));
		assertFalse(open("HistoryActivity").contains("长城守望"));
	}

	@Test
	public void favouritesComeInPagesOfTwelve() throws Exception {
		LocalFavDBHelper db = new LocalFavDBHelper(d.app);
		for (int i = 1; i <= 13; i++)
			db.insert(100 + i, 1, "收藏" + i, "http://img.video-portal.example/p/" + (100 + i) + ".jpg", null);
		String s = open("FavActivity");
		assertTrue(s, s.contains("pagecursor \"1/2\"") && s.contains("[11] 收藏12\n") && !s.contains("收藏13"));
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		s = keys(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(s, s.contains("pagecursor \"2/2\"") && s.contains("* [0] 收藏13\n") && !s.contains("收藏12"));
		assertTrue(keys(KeyEvent.KEYCODE_DPAD_CENTER).contains("program_title \"海边的信\""));
		keys(KeyEvent.KEYCODE_BACK);
		s = keys(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(s, s.contains("pagecursor \"1/2\"") && s.contains("[0] 收藏1\n"));
	}
}
