/*
 * Shows popular programs as a pager of four-column grids, one grid per server page. onCreate first
 * fetches page 1 only to learn the total. setupGridViews then builds that many empty grids, wires
 * the ViewPager and loads page index 0, and every other page loads the first time it is selected.
 * mPagerItem and mGridViews are kept at matching indexes, and GetListTask fills the data of the
 * page it was created for. Left and right keys at grid edges flip pages, and a click opens
 * ProgramDetailActivity.
 */
package com.dalravel.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import com.dalravel.image.ImageFetcher;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;
import com.dalravel.tv.adapter.ProgramsAdapter;
import com.dalravel.tv.adapter.TVViewPagerAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.bean.ProgramsPagerBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryPeopleActivity extends StatisticsFragmentActivity {

	private ZhaduiApplication mApp;

	private CategoryBean mItem;

	private ViewPager mViewPager;
	private TextView mPageCursor;

	private List<View> mGridViews;
	private List<ProgramsPagerBean> mPagerItem;

	private TVViewPagerAdapter mTVViewPagerAdapter;
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;

	private int mTotalPage;

	/**
	 * The request queue exists only if the grids were set up, hence the null check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null)
			mRequestQueue.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_people);

		mApp = (ZhaduiApplication) getApplication();

		mItem = (CategoryBean) getIntent().getSerializableExtra("item");
		mViewPager = (ViewPager) findViewById(R.id.myviewpager);

		// The first page is fetched off the main thread only for its total. If the total is 0, or
		// the request fails, no grids or pager are set up.
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				return mApp.mHCH.programHot(1);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				mTotalPage = json != null ? json.optInt("total") : 0;
				if (mTotalPage != 0) {
					mPageCursor = (TextView) findViewById(R.id.pagecursor);
					setupGridViews();
					mPageCursor.setText(1 + "/" + mTotalPage);
				}
			}
		}.execute();
	}

	/**
	 * The queue and image loader must exist before initGridView, because each adapter receives
	 * mImageLoader. The grids must exist before setupViewPager hands them to the pager adapter.
	 * Page 1 is then fetched again, since the first response was used only for its total.
	 */
	private void setupGridViews() {
		mPagerItem = new ArrayList<ProgramsPagerBean>();
		mGridViews = new ArrayList<View>();
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());

		for (int i = 0; i < mTotalPage; i++) {
			initGridView();
		}

		setupViewPager();

		new GetListTask(0).execute();
	}

	private void initGridView() {

		GridView gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setVerticalSpacing(5);
		gv.setHorizontalSpacing(5);
		gv.setSelector(R.drawable.transparent);
		gv.setPadding(5, 0, 5, 0);
		gv.setSelection(0);
		gv.requestFocus();

		// The value 4 matches setNumColumns(4), so edge detection uses the same column count as
		// the layout.
		gv.setOnKeyListener(new OnFlipKeyListener(4));

		final ArrayList<ListViewData> data = new ArrayList<ListViewData>();
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The clicked program is looked up by position in this grid's own list.
				final ListViewData item = data.get(arg2);
				startActivity(new Intent(CategoryPeopleActivity.this,
						ProgramDetailActivity.class).putExtra("item", item)
						.putExtra("titlePath", "人气"));

			}
		});

		ProgramsAdapter adapter = new ProgramsAdapter(this, data, new ImageFetcher(this, 0), mImageLoader);
		gv.setAdapter(adapter);
		mPagerItem.add(new ProgramsPagerBean(data, adapter));
		mGridViews.add(gv);
	}

	private void setupViewPager() {

		mTVViewPagerAdapter = new TVViewPagerAdapter(this, mGridViews);
		mViewPager.setAdapter(mTVViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			// Updates the cursor and fetches the page only if its list is still empty, so a page
			// already loaded is not fetched again. For example, selecting index 2 shows "3/N" and
			// requests page 3.
			@Override
			public void onPageSelected(int arg0) {

				mPageCursor.setText((arg0 + 1) + "/" + mTotalPage);

				if (mPagerItem.get(arg0).mGData == null
						|| mPagerItem.get(arg0).mGData.size() == 0) {
					new GetListTask(arg0).execute();
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	class OnFlipKeyListener implements OnKeyListener {

		int column;

		public OnFlipKeyListener(int column) {
			this.column = column;
		}

		/**
		 * With 4 columns, right on positions 3, 7, 11… moves the pager forward, and left on
		 * positions 0, 4, 8… moves it back if not on the first page. Both are consumed. Right on
		 * the last item of a partial row is consumed on key-down and key-up, so focus does not
		 * jump out of the grid.
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			GridView gridView = (GridView) v;
			int position = gridView.getSelectedItemPosition();
			int sumCount = gridView.getCount();

			int y = 0;
			if (sumCount % column == 0)
				y = sumCount / column;
			else
				y = (sumCount / column) + 1;

			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (position % column == column - 1) {
						if (mViewPager.getCurrentItem() < mTotalPage) {
							mViewPager.setCurrentItem(
									mViewPager.getCurrentItem() + 1, true);
						}
						return true;
					} else if (sumCount == position + 1)
						return true;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (position % column == 0) {
						if (mViewPager.getCurrentItem() > 0) {
							mViewPager.setCurrentItem(
									mViewPager.getCurrentItem() - 1, true);
						}
						return true;
					}
					break;
				default:
					break;
				}
			} else {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:

					if (sumCount == (position + 1)) {
						return true;
					}
					break;

				default:
					break;
				}
			}
			return false;
		}
	}

	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {

		JSONObject json;
		int index;
		ProgramsPagerBean mTVPagerItem;

		public GetListTask(int i) {
			index = i;
			// The target page is fixed at construction on the main thread, so results go to the
			// page that requested them.
			mTVPagerItem = mPagerItem.get(i);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					ListViewData data = ListViewData.getListViewData(jo);
					mTVPagerItem.mGData.add(data);
				}
				// The total is refreshed from each page response, and the page's adapter is
				// notified so its grid redraws.
				mTotalPage = json.optInt("total");
				mTVPagerItem.mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// The zero-based page index becomes the one-based page number in the request.
			json = mApp.mHCH.programHot(index + 1);

			return json != null ? 0 : 2;
		}
	}
}
