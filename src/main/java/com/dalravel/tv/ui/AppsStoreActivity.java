/*
 * Loads the store's app list on a background task and shows it as pages of up to 12 apps, each
 * page a GridView in the flipper with a matching dot in pageCursor. setupGridView builds the pages
 * and dots and resets currentPage. nextPageApp and previousPageApp then move currentPage while
 * swapping the highlighted dot; both need setupGridView to have run, since the dot list is indexed
 * by currentPage - 1. Pages turn from the arrow images or from D-pad left/right at the edge of a
 * grid row, handled in gridKey, and choosing an app opens AppsStoreDetailActivity with its id.
 */
package com.dalravel.tv.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravel.tv.R;
import com.dalravel.tv.adapter.AppsStoreAdapter;
import com.dalravel.tv.bean.AppsStoreBean;
import com.dalravel.tv.utils.ZViewFlipper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsStoreActivity extends StatisticsActivity {

	private LinearLayout pageCursor;
	private ZViewFlipper mViewFlipper;
	private LayoutInflater mInflater;
	/**
	 * Number of pages, recomputed by setupGridView; it stays 1 until the list arrives.
	 */
	private int sumPage = 1;
	// 当前分页第几页
	private int currentPage = 1;
	/**
	 * One dot per page, in page order; the dot at index currentPage - 1 is the highlighted one.
	 */
	private ArrayList<TextView> appCursorList = new ArrayList<TextView>();
	private ImageView nextImage, previousImage;
	private ZhaduiApplication mApp;
	private ProgressDialog pd;
	/**
	 * Apps per page, used both for the page count and for the sublist bounds of each page.
	 */
	private int pageNum = 12;
	private int sumNums = 0;
	/**
	 * After setupGridView this refers only to the adapter of the last page built.
	 */
	private AppsStoreAdapter mAppsStoreAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_store);

		mApp = (ZhaduiApplication) this.getApplication();
		mInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		initView();
		new GetListTask().execute();
	}

	private void initView() {
		mViewFlipper = (ZViewFlipper) findViewById(R.id.my_apps_scroll);
		pageCursor = (LinearLayout) findViewById(R.id.my_apps_cousor);
		nextImage = (ImageView) findViewById(R.id.iv_nextpage);
		previousImage = (ImageView) findViewById(R.id.iv_prevpage);
		nextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextPageApp();
			}
		});
		previousImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousPageApp();
			}
		});

	}

	// 有焦点时翻到下一页
	private void nextPageApp() {
		// Does nothing on the last page. Otherwise the dot of the page being left is reset to the
		// plain drawable before currentPage advances, and the new page's dot then gets the
		// highlighted one.
		if (currentPage < sumPage) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left));
			mViewFlipper.showNext();

			appCursorList.get(currentPage - 1).setBackgroundResource(
					R.drawable.my_apps_dot);
			currentPage++;
			if (currentPage >= sumPage)
				currentPage = sumPage;

			appCursorList.get(currentPage - 1).setBackgroundResource(
					R.drawable.my_apps_dot4);

			// Focus goes to the first cell of the newly shown page so that D-pad input continues
			// there.
			GridView v = (GridView) mViewFlipper.getCurrentView();
			if (v != null) {
				v.setSelection(0);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
			}
		}
	}

	// 有焦点时翻到上一页
	private void previousPageApp() {
		if (currentPage > 1) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_left));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right));
			mViewFlipper.showPrevious();

			appCursorList.get(currentPage - 1).setBackgroundResource(
					R.drawable.my_apps_dot);
			currentPage--;
			if (currentPage <= 1)
				currentPage = 1;

			appCursorList.get(currentPage - 1).setBackgroundResource(
					R.drawable.my_apps_dot4);

			GridView v = (GridView) mViewFlipper.getCurrentView();
			if (v != null) {
				// Lands on index 5, which gridKey's index % 6 == 5 test treats as the right end of
				// the first row, so arriving from the next page puts focus on that row's right
				// edge.
				v.setSelection(5);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
			}
		}
	}

	// 初始化gridview
	private void setupGridView(ArrayList<AppsStoreBean> mTypeData) {
		if (mTypeData != null) {
			mViewFlipper.removeAllViews();
			pageCursor.removeAllViews();
			appCursorList.clear();
			// The page count rounds up. For example, 30 apps give 30 % 12 = 6, so there are 30 /
			// 12 + 1 = 3 pages and the last one holds subList(24, 30); 24 apps give exactly 2
			// pages; an empty list gives 0 pages and no grids.
			sumNums = mTypeData.size();
			sumPage = (sumNums % pageNum == 0) ? (sumNums / pageNum)
					: (sumNums / pageNum + 1);
			currentPage = 1;
			for (int i = 0; i < sumPage; i++) {
				GridView gv = (GridView) mInflater.inflate(
						R.layout.appstore_grid, null, false);

				int start = i * pageNum;
				// end is clamped so the last page takes only the remaining items.
				int end = start + pageNum;
				if (end > sumNums)
					end = sumNums;

				mAppsStoreAdapter = new AppsStoreAdapter(AppsStoreActivity.this,
						mTypeData.subList(start, end));
				gv.setAdapter(mAppsStoreAdapter);
				gv.setOnKeyListener(gridKey);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> gv, View v,
							int index, long id) {
						AppsStoreBean data = (AppsStoreBean) gv
								.getItemAtPosition(index);
						// Moves focus and selection to the clicked cell of the shown grid before
						// the detail screen opens.
						GridView gv1 = (GridView) mViewFlipper
								.getCurrentView();
						if (gv1 != null) {
							gv1.setFocusable(true);
							gv1.setFocusableInTouchMode(true);
							gv1.requestFocusFromTouch();
							gv1.setSelection(index);
						}
						v.setSelected(true);
						Intent intent = new Intent();
						// The detail screen reads this id as "aid".
						intent.putExtra("aid", data.id);
						intent.setClass(AppsStoreActivity.this,
								AppsStoreDetailActivity.class);
						AppsStoreActivity.this.startActivity(intent);
					}
				});

				// 将每页gridview的第一个选中
				gv.setSelection(0);
				gv.setFocusable(true);
				gv.setFocusableInTouchMode(true);
				gv.requestFocus();

				mViewFlipper.addView(gv);
				TextView appCursor = (TextView) mInflater.inflate(
						R.layout.app_cursor, null, false);
				pageCursor.addView(appCursor);
				appCursorList.add(appCursor);
			}

			// Skipped for an empty list, where there is no dot at index 0 to highlight.
			if (sumNums > 0) {
				mViewFlipper.setDisplayedChild(currentPage - 1);
				appCursorList.get(currentPage - 1).setBackgroundResource(
						R.drawable.my_apps_dot4);
			}
			// The arrows are shown only when there is more than one page to move between.
			if (sumPage <= 1) {
				nextImage.setVisibility(View.GONE);
				previousImage.setVisibility(View.GONE);
			} else {
				nextImage.setVisibility(View.VISIBLE);
				previousImage.setVisibility(View.VISIBLE);
			}
		} else {
			nextImage.setVisibility(View.GONE);
			previousImage.setVisibility(View.GONE);
		}
	}

	// 获取应用列表
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {
		private JSONObject json;

		@Override
		protected Integer doInBackground(Integer... params) {
			// 0 means a response arrived and 2 means none; onPostExecute acts only on 0.
			json = mApp.mHCH.appList(null, null, 0);
			return json != null ? 0 : 2;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AppsStoreActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			// Cancelling the dialog cancels the task, so onPostExecute does not run and the grid
			// stays as it was.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result == 0) {
				ArrayList<AppsStoreBean> mTypeData = new ArrayList<AppsStoreBean>();
				// A missing "list" array leaves the list empty, which setupGridView turns into no
				// pages and hidden arrows.
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject job = ja.optJSONObject(i);
					AppsStoreBean data = AppsStoreBean.getAppsStoreBean(job);
					mTypeData.add(data);
				}
				setupGridView(mTypeData);
				if (mAppsStoreAdapter != null) {
					mAppsStoreAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 监听事件
	View.OnKeyListener gridKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning true consumes the key; false lets the GridView move its own selection.
			boolean flag = true;
			GridView gv = (GridView) v;
			// On the last cell of the last page, RIGHT skips the block below and returns true with
			// nothing done, so focus cannot leave the grid.
			int index = gv.getSelectedItemPosition();
			// 尾页最后一个按右键时直接消费事件
			if ((index != (gv.getCount() - 1) || currentPage != sumPage)
					|| KeyEvent.KEYCODE_DPAD_RIGHT != keyCode) {
				flag = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// Pages turn only at the edges of six-wide rows. For example, index 11 on
						// page 1 of 3 gives 11 % 6 = 5, so RIGHT turns to page 2; on the last page
						// nextPageApp does nothing, but the key is still consumed.
						if (index % 6 == 5) {
							nextPageApp();
							flag = true;
						}
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (index % 6 == 0) {
							previousPageApp();
							flag = true;
						}
						break;
					}
				}
			}
			return flag;
		}
	};

}
