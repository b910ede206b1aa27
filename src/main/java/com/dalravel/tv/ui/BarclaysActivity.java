/*
 * Shows a football screen with two data sources: a live-match schedule in a list and a paged
 * on-demand grid that grows as the user scrolls to its end. onCreate builds one Volley queue and
 * image loader, then starts both background tasks at once. Each task appends parsed items to a
 * list that backs an adapter and then notifies that adapter. Tapping a grid item plays its video.
 * Tapping a match uses the schedule's verify value and the match state to open the buy screen,
 * show a toast or start live playback.
 */
package com.dalravel.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;
import com.dalravel.tv.bean.NBALiveItem;
import com.dalravel.tv.bean.NBAVODItem;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.player.ActFullOsplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarclaysActivity extends StatisticsActivity {

	private ZhaduiApplication mApp;
	private LayoutInflater mInflater;
	private ListView mListView;

	/**
	 * Next grid page to request; it starts at 1 and advances only after a page has been parsed.
	 */
	private int mCurrentPage = 1;
	/**
	 * Page count from the "total" field; it is 0 until the first page arrives, so scrolling cannot
	 * start a load before then.
	 */
	private int mTotalPage;
	/**
	 * Set to 1 while a grid task is running and back to 0 when it finishes, so only one page load
	 * runs at a time.
	 */
	private int mFlag;

	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	private GridView mGridView;
	private MyListViewAdapter mListViewAdapter;
	private MyGridViewAdapter mGridViewAdapter;
	private TextView tv_tip;

	/**
	 * Copied from the schedule's "verify" field: 0 opens the buy screen on a match tap, 1 allows
	 * the state checks, and any other value makes a tap do nothing.
	 */
	private int verify;
	/**
	 * Backing lists for the two adapters; the tasks append to them in place, so the adapters see
	 * new rows after notifyDataSetChanged.
	 */
	private List<NBALiveItem> mLiveList = new ArrayList<NBALiveItem>();
	private List<NBAVODItem> mVodList = new ArrayList<NBAVODItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barclays);

		mApp = (ZhaduiApplication) getApplication();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());

		bindWidget();
		setupListView();
		setupGridView();

		// Both loads start together: the grid task fetches page 1 and the list task fetches the
		// schedule.
		new GetGridListAsyncTask().execute();
		new GetListAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers that image loading runs on once the screen is gone.
		mRequestQueue.stop();
	}

	private void setupGridView() {
		mGridViewAdapter = new MyGridViewAdapter(mVodList);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBAVODItem item = mVodList.get(position);
				Intent intent = new Intent(BarclaysActivity.this, ActFullOsplayer.class);
				// Only the title and url come from the item; the other constructor arguments are
				// fixed values.
				intent.putExtra("item", new PlayItemOut(0, item.title, item.url, null, null, 0, 0, -1, -1, 0));
				startActivity(intent);
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 如果不是正在加载
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && mFlag == 0
						&& mCurrentPage <= mTotalPage) {
					new GetGridListAsyncTask().execute();
				}
			}
		});
	}

	private void setupListView() {
		mListViewAdapter = new MyListViewAdapter(mLiveList);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBALiveItem item = mLiveList.get(position);
				// Not verified yet: offer the purchase options
				if (verify == 0) {
					Intent intent = new Intent(BarclaysActivity.this, BuyListDialog.class);
					startActivity(intent);
				} else if (verify == 1) {
					// State 1 shows a "not started yet" toast, 2 starts live playback, 3 shows a
					// "match finished" toast, and any other value does nothing.
					int state = NBALiveItem.getState(item);
					switch (state) {
					case 1:
						Toast.makeText(BarclaysActivity.this, "比赛尚未开始，请耐心等待", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Intent intent = new Intent(BarclaysActivity.this, ActFullOsplayer.class);
						// The title joins the two team names, for example "A" and "B" give "AvsB".
						// The stream address is hUrl, and the extra "live" = 1 marks the playback
						// as live.
						intent.putExtra("item", new PlayItemOut(0, item.vName + "vs" + item.hName, item.hUrl, null, null, 0,
								0, -1, -1, 0));
						intent.putExtra("live", 1);
						startActivity(intent);
						break;
					case 3:
						Toast.makeText(BarclaysActivity.this, "比赛已经结束，请收看其他比赛", Toast.LENGTH_LONG).show();
						break;
					}
				}

			}
		});
	}

	private void bindWidget() {
		mGridView = (GridView) findViewById(R.id.gridview);
		mListView = (ListView) findViewById(R.id.listview);
		tv_tip = (TextView) findViewById(R.id.tv);

	}

	/**
	 * Builds one schedule row from an NBALiveItem: both team icons and names, a state badge, and
	 * either the score or the start time.
	 */
	class MyListViewAdapter extends ArrayAdapter<NBALiveItem> {

		public MyListViewAdapter(List<NBALiveItem> objects) {
			super(BarclaysActivity.this, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored.
			View view = mInflater.inflate(R.layout.nba_live_item, null);

			NBALiveItem item = getItem(position);
			ImageView vIcon = (ImageView) view.findViewById(R.id.v_icon);
			TextView vName = (TextView) view.findViewById(R.id.v_name);
			ImageView hIcon = (ImageView) view.findViewById(R.id.h_icon);
			TextView hName = (TextView) view.findViewById(R.id.h_name);

			// Passing 0 for the default and error resources means no placeholder image is set
			// while the icon loads or if it fails.
			ImageLoader.ImageListener vlistener = ImageLoader.getImageListener(vIcon, 0, 0);
			mImageLoader.get(item.vIcon, vlistener);

			ImageLoader.ImageListener hlistener = ImageLoader.getImageListener(hIcon, 0, 0);
			mImageLoader.get(item.hIcon, hlistener);

			vName.setText(item.vName);
			hName.setText(item.hName);

			ImageView state = (ImageView) view.findViewById(R.id.live_state);
			TextView score = (TextView) view.findViewById(R.id.live_score);

			int s = NBALiveItem.getState(item);

			// 3: finished, 2: live, 1: not started yet
			if (s == 3) {
				state.setBackgroundResource(R.drawable.live_state3);
				score.setVisibility(View.VISIBLE);
				score.setText(item.score);
			} else if (s == 2) {
				state.setBackgroundResource(R.drawable.live_state1);

			} else if (s == 1) {

				String time = NBALiveItem.getTime(item);

				state.setBackgroundResource(R.drawable.live_state2);
				score.setVisibility(View.VISIBLE);
				score.setText(time);

			}

			return view;
		}
	}

	/**
	 * Builds one grid cell from an NBAVODItem with its title and an icon loaded through the shared
	 * image loader.
	 */
	class MyGridViewAdapter extends ArrayAdapter<NBAVODItem> {

		public MyGridViewAdapter(List<NBAVODItem> objects) {
			super(BarclaysActivity.this, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = mInflater.inflate(R.layout.nba_vod_item, null);

			NBAVODItem item = getItem(position);

			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv = (TextView) view.findViewById(R.id.name);

			tv.setText(item.title);

			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv, 0, 0);
			mImageLoader.get(item.icon, listener);

			return view;
		}
	}

	/**
	 * Loads grid page mCurrentPage in the background and appends its items on the UI thread.
	 */
	class GetGridListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		JSONObject json;

		@Override
		protected Integer doInBackground(Integer... params) {

			json = mApp.mHCH.fbVod(mCurrentPage);

			// 0 means a response arrived and 2 means none did; onPostExecute parses only on 0.
			return (json != null) ? 0 : 2;
		}

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before the background work, so the guard is already set
			// when the next scroll event arrives.
			mFlag = 1;
		}

		@Override
		protected void onPostExecute(Integer i) {

			if (0 == i) {

				// On failure the page number is not advanced, so the next scroll to the end
				// requests the same page again.
				mCurrentPage++;
				mTotalPage = json.optInt("total");

				JSONArray ja = json.optJSONArray("list");

				for (int j = 0; j < ja.length(); j++) {

					JSONObject jo = ja.optJSONObject(j);

					NBAVODItem item = NBAVODItem.parse(jo);
					mVodList.add(item);
				}

				mGridViewAdapter.notifyDataSetChanged();
			}
			// The guard is cleared on success and on failure alike, which re-enables scroll
			// loading.
			mFlag = 0;
		}
	}

	/**
	 * Fetches the match schedule once and fills the list together with the verify value.
	 */
	class GetListAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		JSONObject json;

		@Override
		protected Integer doInBackground(Integer... params) {

			json = mApp.mHCH.fbSchedule();

			return (json != null) ? 0 : 2;
		}

		@Override
		protected void onPostExecute(Integer i) {

			if (0 == i) {

				JSONArray ja = json.optJSONArray("list");

				verify = json.optInt("verify");

				// Items are appended to mLiveList. Only onCreate starts this task, so the list is
				// filled once per screen.
				parseJa(ja, mLiveList);

				mListViewAdapter.notifyDataSetChanged();

				// With an empty schedule the list is hidden and the tip text is shown in its
				// place.
				if (ja.length() == 0) {
					mListView.setVisibility(View.GONE);
					tv_tip.setVisibility(View.VISIBLE);
				}
			}
		}

		private void parseJa(JSONArray ja, List<NBALiveItem> list) {
			for (int j = 0; j < ja.length(); j++) {
				JSONObject jo = ja.optJSONObject(j);
				NBALiveItem item = NBALiveItem.parse(jo);
				list.add(item);
			}
		}
	}

}
