/*
 * Drives the favourites and history screens through the shared Device helper and checks the text
 * dump of each screen after clicks, keys and lifecycle changes. Each test either opens a program
 * detail or writes rows straight into the local databases, then opens FavActivity or
 * HistoryActivity and asserts on d.screen(). The helpers open, click and keys each act first and
 * then return the screen string, so one assertion can follow each step.
 */
package com.dalravel.tv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalravel.stub.StubServer;
import com.dalravel.tv.utils.LocalFavDBHelper;
import com.dalravel.tv.utils.LocalHistoryDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavHistoryTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Device.
	 */
	Device d = new Device();

	@Before
	public void start() {
		// The stub server starts before every test so that the app's network calls get answers.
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

	/**
	 * Keys are sent in order, and only the screen after the last key is returned.
	 */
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
		// CENTER on the favourites list opens that program's detail, and the detail must still
		// show the removal label on fav_btn.
		s = keys(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(s, s.contains("program_title \"长城守望\"") && s.contains("fav_btn \"取消收藏\""));
		assertTrue(click("fav_btn").contains("fav_btn \"收藏\""));
		assertFalse(open("FavActivity").contains("长城守望"));
	}

	@Test
	public void historyListsAPlayedProgramUntilCleared() throws Exception {
		d.open("ProgramDetailActivity", new Intent().putExtra("id", 101));
		// Playing from the detail and then leaving with BACK is the step expected to write the
		// history row.
		click("play_btn");
		keys(KeyEvent.KEYCODE_BACK);
		String s = open("HistoryActivity");
		assertTrue(s, s.contains("title \"播放历史\"") && s.contains("[0] 长城守望\n"));
		// Clicking btn must clear the list at once, and reopening the screen confirms that the
		// rows are gone from storage too.
		assertFalse(click("btn").contains("长城守望"));
		assertFalse(open("HistoryActivity").contains("长城守望"));
	}

	@Test
	public void favouritesComeInPagesOfTwelve() throws Exception {
		// Writes 13 favourites with ids 101 to 113, one more than a page of twelve, so the second
		// page holds only the thirteenth.
		LocalFavDBHelper db = new LocalFavDBHelper(d.app);
		for (int i = 1; i <= 13; i++)
			db.insert(100 + i, 1, "收藏" + i, "http://img.video-portal.example/p/" + (100 + i) + ".jpg", null);
		String s = open("FavActivity");
		assertTrue(s, s.contains("pagecursor \"1/2\"") && s.contains("[11] 收藏12\n") && !s.contains("收藏13"));
		// Five RIGHT presses here and a sixth on the next line; the page is checked only after the
		// sixth, which must show page 2/2 with the thirteenth favourite as its only row.
		keys(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		s = keys(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(s, s.contains("pagecursor \"2/2\"") && s.contains("* [0] 收藏13\n") && !s.contains("收藏12"));
		// The title checked here comes from the server's data for id 113, not from the name stored
		// in the database row.
		assertTrue(keys(KeyEvent.KEYCODE_DPAD_CENTER).contains("program_title \"海边的信\""));
		keys(KeyEvent.KEYCODE_BACK);
		s = keys(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(s, s.contains("pagecursor \"1/2\"") && s.contains("[0] 收藏1\n"));
	}

	@Test
	public void flingsTurnOnlyToFavouritePagesThatExist() throws Exception {
		new LocalFavDBHelper(d.app).insert(101, 1, "收藏1", "http://img.video-portal.example/p/101.jpg", null);
		open("FavActivity");
		Fragment f = ((FragmentActivity) d.top()).getSupportFragmentManager().findFragmentById(R.id.frame);
		// Reads the fragment's private field gesture by reflection and calls onFling on it
		// directly, instead of sending a real swipe.
		GestureDetector.OnGestureListener g = ReflectionHelpers.getField(f, "gesture");
		// Only one favourite exists, so there is a single page; flings from x=400 to 100 (velocity
		// -3000) and to 700 (velocity 3000) must both leave the cursor at 1/1.
		for (float to : new float[] { 100, 700 }) {
			g.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0), MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 100, 0), (to - 400) * 10, 0);
			d.settle();
			String s = d.screen();
			assertTrue(s, s.contains("pagecursor \"1/1\""));
		}
	}

	@Test
	public void favouritesAndHistoryShowAgainWhenTheirViewOrActivityIsMadeAgain() throws Exception {
		new LocalFavDBHelper(d.app).insert(101, 1, "收藏1", "http://img.video-portal.example/p/101.jpg", null);
		new LocalHistoryDBHelper(d.app).insert(102, 1, "历史1", "http://img.video-portal.example/p/102.jpg", null);
		for (String screen : new String[] { "FavActivity", "HistoryActivity" }) {
			String row = screen.startsWith("Fav") ? "[0] 收藏1\n" : "[0] 历史1\n";
			open(screen);
			FragmentManager fm = ((FragmentActivity) d.top()).getSupportFragmentManager();
			Fragment f = fm.findFragmentById(R.id.frame);
			// Detach then attach tears down and rebuilds the fragment's view while the same
			// fragment instance stays, so the list must be filled again when the view is made.
			fm.beginTransaction().detach(f).commit();
			d.settle();
			fm.beginTransaction().attach(f).commit();
			d.settle();
			String s = d.screen();
			assertTrue(s, s.contains("pagecursor \"1/1\"") && s.contains(row));
			// recreate() on the activity at the top of the stack rebuilds the whole activity; the
			// row must show again and the screen must not contain "error".
			d.stack.get(d.stack.size() - 1).c.recreate();
			d.settle();
			s = d.screen();
			assertTrue(s, s.contains("pagecursor \"1/1\"") && s.contains(row) && !s.contains("error"));
		}
	}
}
