/*
 * Shows the programs of one category, filtered by tag, area and year, as a paged grid driven by
 * remote-control keys. onCreate reads the category and filter from the intent and asks the server
 * for the page count in the background. It then builds one empty grid per page, hands the grids to
 * a ViewPager, and loads each page's data through GetListTask when that page is first shown.
 * mGridViews and mPagerItem stay index-aligned, so page i's view and its data share position i.
 */
package com.dalravel.tv.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.image.ImageFetcher;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;
import com.dalravel.tv.adapter.FilterAdapter;
import com.dalravel.tv.adapter.ProgramsAdapter;
import com.dalravel.tv.adapter.TVViewPagerAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.FilterBean;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.bean.ProgramsPagerBean;
import com.dalravel.tv.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryScanActivity extends FragmentActivity {

	private Dialog scanDialog;
	private FilterBean mFilterBean;
	private CategoryBean mItem;
	/**
	 * Page count from the server's "total" field; set in onCreate and refresh, and overwritten
	 * after every page load.
	 */
	private int mTotalPage;
	private ZhaduiApplication mApp;
	private Button mReScan;
	private TextView mTag;
	private TextView mArea;
	private TextView mYear;
	private TextView mPageCursor;
	private MyGridView mTypeGV;
	private ViewPager mViewPager;
	/**
	 * Per-page data lists and adapters, index-aligned with mGridViews; GetListTask(i) appends into
	 * entry i.
	 */
	private List<ProgramsPagerBean> mPagerItem;
	private List<View> mGridViews;
	private TVViewPagerAdapter mTVViewPagerAdapter;
	private FilterAdapter mTypeAdapter;
	private FilterAdapter mAreaAdapter;
	private FilterAdapter mYearAdapter;
	private MyGridView mAreaGV;
	private MyGridView mYearGV;
	private ImageLoader mImageLoader;
	/**
	 * Created lazily by initGridView with the first page and shared by all pages; it stays null if
	 * no page is built, so onDestroy checks it before stopping.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null)
			mRequestQueue.stop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan);
		mTag = (TextView) findViewById(R.id.scan_tag);
		mArea = (TextView) findViewById(R.id.scan_area);
		mYear = (TextView) findViewById(R.id.scan_year);
		mApp = (ZhaduiApplication) getApplication();
		mPageCursor = (TextView) findViewById(R.id.pagecursor);
		
		mPagerItem = new ArrayList<ProgramsPagerBean>();
		mGridViews = new ArrayList<View>();
		// Both extras are cast without a null check; the category id and filter fields go into
		// every list request.
		mItem = (CategoryBean) getIntent().getSerializableExtra("typeItem");
		mFilterBean = (FilterBean) getIntent().getSerializableExtra("item");
		
		mViewPager = (ViewPager) findViewById(R.id.myviewpager);
		mReScan = (Button) findViewById(R.id.rescan);
		mReScan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		new AsyncTask<Integer, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Integer... params) {
				// Requests page 0 off the main thread only to read "total", which is used as the
				// number of pages: the cursor shows "1/total" and one grid page is built per unit.
				return mApp.mHCH.programList(mItem.id, mFilterBean.tag,
						mFilterBean.area, mFilterBean.year, 0, 0);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				mTotalPage = json != null ? json.optInt("total") : 0;
				// With zero pages, or no answer, nothing is built, so the pager, titles and page
				// arrows stay unset.
				if (mTotalPage != 0) {
					mPageCursor.setText("1/" + mTotalPage);
					setupTitle();
					setupGridViews();
					setupPageCursor();
				}
			}
		}.execute();
	}
	
	/**
	 * Each arrow moves the pager by one page; ViewPager clamps out-of-range indices, so pressing
	 * previous on page 0 stays on page 0.
	 */
	public void setupPageCursor(){
		ImageView pre=(ImageView) findViewById(R.id.iv_prevpage);
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
			}
		});
		ImageView next=(ImageView) findViewById(R.id.iv_nextpage);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
			}
		});
	}

	/**
	 * Maps the codes "0" and "1" to display labels and returns any other value unchanged; s must
	 * not be null because equals is called on it.
	 */
	String showTag(String s) {
		if (s.equals("0")) {
			s = "全部";
		} else if (s.equals("1")) {
			s = "其他";
		}
		return s;
	}

	private void setupTitle() {
		mTag.setText(showTag(mFilterBean.tag));
		mArea.setText(showTag(mFilterBean.area));
		mYear.setText(showTag(mFilterBean.year));
		mPageCursor.setText("1/"+mTotalPage);
	}
	
	/**
	 * Re-queries the page count synchronously with the current filter; with zero results it shows
	 * a toast and keeps the existing pages.
	 */
	protected void refresh() {
		mTotalPage = mApp.mHCH.programList(mItem.id, mFilterBean.tag,
				mFilterBean.area, mFilterBean.year, 0, 0).optInt("total");
		System.out.println("mTotalPage:"+mTotalPage);
		if (mTotalPage == 0) {
			Toast.makeText(this, "没有筛选到视频", Toast.LENGTH_SHORT).show();
		} else {
			// Both lists are cleared before rebuilding so they stay index-aligned with the new
			// page count; otherwise new pages would be appended after the old ones.
			mViewPager.removeAllViews();
			mPagerItem.clear();
			mGridViews.clear();
			setupGridViews();
		}
	}

	private void setupGridViews() {
		// One empty grid per page: with a total of 3, the pager gets three views and each list
		// gets three entries.
		for (int i = 0; i < mTotalPage; i++) {
			initGridView();
		}
		// The pager adapter is built from mGridViews, so it is set only after all grids exist;
		// page 0 is then loaded explicitly because onPageSelected does not fire for the initial
		// page.
		setupViewPager();
		// 初始化第一页
		new GetListTask(0).execute();

	}
	
	/**
	 * Builds one empty page and its data list; GetListTask fills the page when it is first shown.
	 */
	private void initGridView() {
		if (mImageLoader == null) {
			mRequestQueue = Volley.newRequestQueue(this);
			mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		}
		GridView gv = (GridView) getLayoutInflater().inflate(R.layout.all_program_grid, null);
		// The key listener treats every 6 items as one row when deciding which cells sit on a row
		// edge.
		gv.setOnKeyListener(new OnFlipKeyListener(6));
		// Declared final so the click listener reads the same list the adapter shows; arg2 is the
		// clicked position in it.
		final ArrayList<ListViewData> data = new ArrayList<ListViewData>();
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(new Intent(CategoryScanActivity.this, ProgramDetailActivity.class)
						.putExtra("item", data.get(arg2)).putExtra("titlePath", mItem.name));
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
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The cursor is 1-based: selecting index 2 of 5 shows "3/5".
				mPageCursor.setText(new StringBuilder().append(arg0 + 1).append("/")
						.append(mTotalPage));
				// An empty list marks a page that has never loaded, so revisiting a loaded page
				// sends no new request; a page whose load failed or is still running can be
				// requested again.
				if (mPagerItem.get(arg0).mGData == null
						|| mPagerItem.get(arg0).mGData.size() == 0) {
					// 第一次进入，需要读取数据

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

	/**
	 * Handles D-pad keys on a grid: up from the top row moves focus to the rescan button, and left
	 * or right at a row edge flips the pager.
	 */
	class OnFlipKeyListener implements View.OnKeyListener {
		int column;

		public OnFlipKeyListener(int column) {
			this.column = column;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			GridView gridView = (GridView) v;
			int position = gridView.getSelectedItemPosition();
			int sumCount = gridView.getCount();
			int r;
			if (sumCount % column == 0)
				r = sumCount / column;
			else
				r = sumCount / column + 1;

			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// Positions 0 to column-1 form the top row; with 6 columns, pressing up on
					// position 4 jumps to the rescan button.
					if (position < column) {
						mReScan.requestFocus();
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// position % column == 0 marks the left-most cell, e.g. position 6 starts row
					// two; the key is consumed even on page 0, so focus does not leave the grid.
					if (position % column == 0) {
						if (mViewPager.getCurrentItem() > 0)
							mViewPager.setCurrentItem(
									mViewPager.getCurrentItem() - 1, true);
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// The right-most cell has position % column equal to column-1, e.g. 5 or 11;
					// on the last item of a shorter final row the key is also consumed, so focus
					// stays put.
					if (position % column == column - 1) {
						if (mViewPager.getCurrentItem() < mTotalPage)
							mViewPager.setCurrentItem(
									mViewPager.getCurrentItem() + 1, true);
						return true;
					} else if (sumCount == position + 1) {
						return true;
					}
					break;
				}

			} else {
				// The key-up of right on the last item is consumed as well, matching the key-down
				// handling.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (sumCount == position + 1) {
						return true;
					}
					break;
				}

			}

			return false;
		}

	}

	/**
	 * Loads one page into its pager entry, requesting server page index + 1; the result code is 0
	 * when a reply arrives and 2 when none does.
	 */
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {
		ProgramsPagerBean mTVPagerItem;
		JSONObject json;
		int index;

		public GetListTask(int i) {
			index = i;
			// The pager entry is captured at construction, so mPagerItem must already hold an
			// entry for i.
			mTVPagerItem = mPagerItem.get(i);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so appending to the adapter's list and notifying happen
			// together; code 2 leaves the page empty and eligible for reloading.
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					ListViewData data = ListViewData.getListViewData(jo);
					mTVPagerItem.mGData.add(data);
				}
				// Refreshes the count that the page cursor and the right-key bound read.
				mTotalPage = json.optInt("total");
				mTVPagerItem.mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.programList(mItem.id, mFilterBean.tag,
					mFilterBean.area, mFilterBean.year, 0, index + 1);
			if (json == null)
				return 2;
			else
				return 0;

		}

	}
}
