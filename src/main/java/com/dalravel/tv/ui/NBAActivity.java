/*
 * Shows two feeds: a grid of on-demand videos fetched page by page, and a list of live games with
 * their state. AsyncTasks call mApp.mHCH off the UI thread for each feed and copy the JSON into
 * the lists the adapters wrap. Scrolling to the end of the grid drives its paging: mFlag blocks a
 * second load while one runs, and mCurrentPage names the next 1-based page to request. Icons load
 * through a Volley ImageLoader on one RequestQueue, created in onCreate and stopped in onDestroy.
 * Grid taps play the video in ActFullOsplayer; list taps depend on the verify value from the
 * schedule response and on each game's state.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class NBAActivity extends StatisticsActivity {
	private ListView mListView;
	private MyListViewAdapter mListViewAdapter;
	private List<NBAVODItem> mVodList;
	private List<NBALiveItem> mLiveList;
	private GridView mGridView;
	private MyGridViewAdapter mGridViewAdapter;
	private int mFlag;
	private LayoutInflater mInflater;
	private int mCurrentPage;
	private int mTotalPage;
	private ZhaduiApplication mApp;
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	private TextView tv_tip;
	/**
	 * Stays 0 until the schedule response arrives, so a tap before then takes the verify == 0
	 * path.
	 */
	private int verify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nba);
		mApp = (ZhaduiApplication) getApplication();
		mVodList = new ArrayList<NBAVODItem>();
		mLiveList = new ArrayList<NBALiveItem>();
		// Pages are 1-based, and this always holds the page the next GetGridListAsyncTask will
		// request.
		mCurrentPage = 1;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		bindWidget();
		setupListView();
		setupGridView();

		// The grid and the list load independently and can finish in either order.
		new GetGridListAsyncTask().execute();
		new GetListAsyncTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}

	private void setupGridView() {
		mGridViewAdapter = new MyGridViewAdapter(mVodList);
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mVodList is the adapter's backing list, so the click position indexes it
				// directly.
				NBAVODItem item = mVodList.get(position);
				Intent intent = new Intent(NBAActivity.this,
						ActFullOsplayer.class);
				// Only the item's title and url come from the item; the other PlayItemOut
				// arguments are fixed.
				intent.putExtra("item", new PlayItemOut(0, item.title,
						item.url, null, null, 0, 0, -1, -1, 0));
				startActivity(intent);
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load the next page when the end of the grid is reached
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& mFlag == 0) {
					// mTotalPage is 0 until the first page arrives, so no scroll load starts
					// before then. With a total of 3, pages 1 to 3 load, and then mCurrentPage
					// reaches 4 and requests stop.
					if (mCurrentPage <= mTotalPage) {
						new GetGridListAsyncTask().execute();
					}
				}
			}
		});
	}

	private void setupListView() {
		mListViewAdapter = new MyListViewAdapter(mLiveList);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBALiveItem item = mLiveList.get(position);
				// A verify of 0 sends the user to UserCenterActivity; any value other than 0 or 1
				// makes the tap do nothing.
				if (verify == 0) {
					Intent intent = new Intent(NBAActivity.this,
							UserCenterActivity.class);
					startActivity(intent);
				} else if (verify == 1) {
					// Only state 2 starts playback. States 1 and 3 show a long toast, and any
					// other state does nothing.
					int state = NBALiveItem.getState(item);
					switch (state) {
					case 2:
						Intent intent = new Intent(NBAActivity.this,
								ActFullOsplayer.class);
						intent.putExtra(
								"item",
								new PlayItemOut(0, item.vName + "vs"
										+ item.hName, item.hUrl, null, null, 0,
										0, -1, -1, 0));
						intent.putExtra("live", 1);
						startActivity(intent);
						break;
					case 1:
						Toast.makeText(NBAActivity.this, "比赛尚未开始，请耐心等待",
								Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(NBAActivity.this, "比赛已经结束，请收看其他比赛",
								Toast.LENGTH_LONG).show();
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

	private void getJSONByVolley() {
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		String JSONDataUrl = "http://api.vendor.example/tv/fb_vod/len/9";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDataUrl, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {

						System.out.println("response=" + response);

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
					}
				});
		requestQueue.add(jsonObjectRequest);

	}

	class GetGridListAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		@Override
		protected void onPreExecute() {
			// Set on the UI thread before the request runs, which blocks further scroll-triggered
			// loads.
			mFlag = 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// Advanced only on success, so a failed page is requested again on the next scroll
				// to the end.
				mCurrentPage++;
				// Replaced from the "total" of every successful response.
				mTotalPage = json.optInt("total");
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					NBAVODItem item = NBAVODItem.parse(jo);
					mVodList.add(item);
				}
				mGridViewAdapter.notifyDataSetChanged();
			}
			// Cleared whether or not the request succeeded, which re-enables scroll loading.
			mFlag = 0;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.nbaVod(mCurrentPage);
			if (json != null) {
				return 0;
			}
			return 2;
		}
	}

	class GetListAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				// Overwritten on every successful schedule load.
				verify = json.optInt("verify");
				parseJa(ja, mLiveList);
				mListViewAdapter.notifyDataSetChanged();
				// An empty schedule hides the list and shows tv_tip in its place.
				if (ja.length() == 0) {
					mListView.setVisibility(View.GONE);
					tv_tip.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Appends into the list the adapter wraps, so the following notifyDataSetChanged shows the
		 * new rows.
		 */
		private void parseJa(JSONArray ja, List<NBALiveItem> list) {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				NBALiveItem item = NBALiveItem.parse(jo);
				list.add(item);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.nbaSchedule();
			// A null response maps to 2, which onPostExecute ignores, leaving the list empty and
			// verify unchanged.
			if (json != null)
				return 0;
			return 2;
		}
	}

	class MyListViewAdapter extends ArrayAdapter<NBALiveItem> {

		public MyListViewAdapter(List<NBALiveItem> objects) {
			super(NBAActivity.this, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call.
			View view = mInflater.inflate(R.layout.nba_live_item, null);
			NBALiveItem item = getItem(position);
			ImageView vIcon = (ImageView) view.findViewById(R.id.v_icon);
			TextView vName = (TextView) view.findViewById(R.id.v_name);
			ImageView hIcon = (ImageView) view.findViewById(R.id.h_icon);
			TextView hName = (TextView) view.findViewById(R.id.h_name);

			// Passing 0 for both the default and the error image sets no placeholder, so an icon
			// appears only once Volley delivers it.
			ImageLoader.ImageListener vlistener = ImageLoader.getImageListener(vIcon,
					0, 0);
			mImageLoader.get(item.vIcon, vlistener);

			ImageLoader.ImageListener hlistener = ImageLoader.getImageListener(hIcon,
					0, 0);
			mImageLoader.get(item.hIcon, hlistener);

			vName.setText(item.vName);
			hName.setText(item.hName);

			ImageView state = (ImageView) view.findViewById(R.id.live_state);
			TextView score = (TextView) view.findViewById(R.id.live_score);
            int s=NBALiveItem.getState(item);
			// State 3 shows the score. State 2 shows only the live_state1 badge. State 1 shows the
			// live_state2 badge with the time from NBALiveItem.getTime.
			if (s==3) {
				state.setBackgroundResource(R.drawable.live_state3);
				score.setVisibility(View.VISIBLE);
				score.setText(item.score);
			} else if (s==2) {
				state.setBackgroundResource(R.drawable.live_state1);
			} else if (s==1) {
				String time = NBALiveItem.getTime(item);
				state.setBackgroundResource(R.drawable.live_state2);
				score.setVisibility(View.VISIBLE);
				score.setText(time);
			}
			return view;
		}

	}

	class MyGridViewAdapter extends ArrayAdapter<NBAVODItem> {

		public MyGridViewAdapter(List<NBAVODItem> objects) {
			super(NBAActivity.this, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is built new, and its icon loads through the shared ImageLoader with no
			// placeholder.
			View view = mInflater.inflate(R.layout.nba_vod_item, null);
			NBAVODItem item = getItem(position);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(item.title);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv,
					0, 0);
			mImageLoader.get(item.icon, listener);
			return view;
		}
	}
}
