/*
 * Shows a news screen for a TV remote: a row of category tabs, a paged list of items for the
 * selected category, and three featured tiles. onCreate starts two independent background loads.
 * The category load builds the tab buttons and then loads the first category's list, while the
 * featured load fills the three tiles. Tab clicks, and D-pad presses at the top or bottom of the
 * list, reload the list through GetListTask, which shares mCurrentPage, mTotalPage and mData with
 * the key handlers. Choosing a list item or a tile starts ActFullOsplayer with a PlayItemOut.
 */
package com.dalravel.tv.ui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravel.tv.R;
import com.dalravel.tv.adapter.ListViewAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.bean.NewsBean;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.player.ActFullOsplayer;
import com.dalravel.tv.utils.ImageDownloader2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryNewsActivity extends ActivityGroup {

	private ZhaduiApplication mApp;
	ProgressDialog pd;

	public ArrayList<ListViewData> mData;

	private ListView mListView;
	private ListViewAdapter mAdapter;

	/**
	 * Zero-based page index: it is shown as mCurrentPage + 1 and requested as page mCurrentPage +
	 * 1.
	 */
	private int mCurrentPage;
	/**
	 * Taken from the "total" field of the latest list response that has a list; it bounds paging
	 * down.
	 */
	private int mTotalPage;
	private TextView mPageCursor;

	private ImageDownloader2 mImageDownloader2;

	public List<CategoryBean> mCategoryList;
	public Button[] mBtns;

	public ImageView img1, img2, img3;
	private TextView tv1, tv2, tv3;
	public RelativeLayout rl1, rl2, rl3;

	/**
	 * The three featured entries, written by GetHotTask and read by setupHot and the tile click
	 * listeners.
	 */
	private int news_id1, news_id2, news_id3;
	private String news_img1, news_img2, news_img3;
	private String news_tv1, news_tv2, news_tv3;
	private String news_url1, news_url2, news_url3;

	private ProgressBar pgb;
	/**
	 * The most recently started list request, so that the next one can cancel it.
	 */
	private GetListTask mListTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_news);

		mApp = (ZhaduiApplication) getApplication();

		mImageDownloader2 = new ImageDownloader2();
		mCategoryList = new ArrayList<CategoryBean>();

		// init and setupKey must run before the tasks start, because setupHot and the key
		// listeners use rl1, rl2, rl3 and the tile views.
		pgb = (ProgressBar) findViewById(R.id.pgb);
		mPageCursor = (TextView) findViewById(R.id.pagecursor);
		init();
		setupKey();

		// The two tasks run independently, so either may finish first.
		new GetCategoryMainTask().execute();

		new GetHotTask().execute();
	}

	/**
	 * Runs only once the category list is non-empty. It adds one button per category to hsv_ll and
	 * tags each with its index as a string, so a click can find its category.
	 */
	private void setupHSV() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout btnItem = (LinearLayout) findViewById(R.id.hsv_ll);
		mBtns = new Button[mCategoryList.size()];
		LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Every button after the first gets a top margin and weight 1 through the shared lp; the
		// first keeps its inflated layout.
		lp.setMargins(0, 20, 0, 0);

		// Tab按钮组
		for (int i = 0; i < mCategoryList.size(); i++) {

			BtnClickListener listener = new BtnClickListener(i);

			mBtns[i] = (Button) inflater.inflate(R.layout.hsv_btn_news, null);
			mBtns[i].setOnClickListener(listener);
			mBtns[i].setBackgroundResource(R.drawable.selector_news_title);
			mBtns[i].setTag(String.valueOf(i));
			mBtns[i].setText(mCategoryList.get(i).name);
			mBtns[i].setTextColor(Color.WHITE);

			// 设置Tab按钮的排列方式
			if (i > 0) {
				mBtns[i].setLayoutParams(lp);
			}
			btnItem.addView(mBtns[i]);
		}
		// 设定初始主播页面
		mBtns[0].requestFocus();
		mBtns[0].setBackgroundResource(R.drawable.newstype);
		mBtns[0].setTextColor(Color.BLACK);

		setupListView(mCategoryList.get(0).id);
	}

	private void init() {
		img1 = (ImageView) findViewById(R.id.news_img1);
		img2 = (ImageView) findViewById(R.id.news_img2);
		img3 = (ImageView) findViewById(R.id.news_img3);
		tv1 = (TextView) findViewById(R.id.news_tv1);
		tv2 = (TextView) findViewById(R.id.news_tv2);
		tv3 = (TextView) findViewById(R.id.news_tv3);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
	}

	/**
	 * Links the tiles for the D-pad: down from rl1 goes to rl2, and from rl2 up goes to rl1 and
	 * right goes to rl3. Handled keys return true so the default focus search does not also move
	 * focus. Up on rl1 is consumed and keeps focus where it is.
	 */
	private void setupKey() {
		rl1.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						rl2.requestFocus();
						rl2.setFocusable(true);
						rl2.setFocusableInTouchMode(true);
						break;
					default:
						return false;
					}
					return true;
				}
				return false;
			}
		});
		rl2.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						rl1.requestFocus();
						rl1.setFocusable(true);
						rl1.setFocusableInTouchMode(true);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						rl3.requestFocus();
						rl3.setFocusable(true);
						rl3.setFocusableInTouchMode(true);
						break;
					default:
						return false;
					}
					return true;
				}
				return false;
			}
		});
	}

	class BtnClickListener implements OnClickListener {
		int index;

		public BtnClickListener(int i) {
			index = i;
		}

		/**
		 * The index comes from the view's tag. Every button is reset to the unselected look before
		 * the chosen one is highlighted. The page is reset to 0 so a new category starts at page
		 * 1.
		 */
		public void onClick(View v) {
			int nTag = Integer.valueOf((String) v.getTag()).intValue();

			for (int i = 0; i < mBtns.length; i++) {
				mBtns[i].setBackgroundResource(R.drawable.selector_news_title);
				mBtns[i].setTextColor(Color.WHITE);
			}
			mBtns[nTag].setBackgroundResource(R.drawable.newstype);
			mBtns[nTag].setTextColor(Color.BLACK);
			mCurrentPage = 0;
			setupListView(mCategoryList.get(nTag).id);
		}
	}

	/**
	 * Each call makes a fresh mData and adapter, so the old category's items drop out. The key
	 * listener captures id, so paging stays within this category.
	 */
	private void setupListView(final int id) {
		mListView = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<ListViewData>();
		mAdapter = new ListViewAdapter(this, mData);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Parallel title and url arrays are built from the whole current page, and the
				// clicked position arg2 is passed along, so the player receives this page's items
				// and the chosen index.
				String[] urls = new String[mData.size()];
				String[] title = new String[mData.size()];
				for (int i = 0; i < mData.size(); i++) {
					title[i] = mData.get(i).t;
					urls[i] = mData.get(i).url;

				}
				Intent intent = new Intent(CategoryNewsActivity.this,
						ActFullOsplayer.class);
				intent.putExtra("item", new PlayItemOut(mData.get(arg2).id,
						mData.get(arg2).t, mData.get(arg2).url, title, urls, 0,
						arg2, -1, -1, 0));
				startActivity(intent);

			}
		});
		mListView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
						// Up pages back only from the first row when mCurrentPage is at least 1.
						// For example, at index 2 the request becomes page 2 (index 1). On page 0
						// the key falls through to default handling.
						if (mCurrentPage < 1) {
						} else {
							if (mListView.getSelectedItemPosition() - 1 < 0) {
								previousPageApp(id);
								return true;
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						// Down pages forward only from the last row while another page exists. For
						// example, with total 3 at index 1 it moves to index 1 + 1 = 2; at index 2
						// nothing happens.
						if (mCurrentPage < mTotalPage - 1) {
							// 在列表末尾时翻到下一页
							if (mListView.getSelectedItemPosition() + 1 >= mListView
									.getCount()) {
								nextPageApp(id);
								return true;
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// Right always moves focus from the list to the first tile.
						rl1.requestFocus();
						rl1.setFocusable(true);
						rl1.setFocusableInTouchMode(true);
						return true;
					default:
						return false;
					}
				}
				return false;
			}
		});

		new GetListTask(id).execute();
	}

	private void nextPageApp(int id) {
		mCurrentPage++;
		// The list is emptied and the adapter notified before loading, so the old page disappears
		// while the next one loads.
		mData.clear();

		mAdapter.notifyDataSetChanged();
		new GetListTask(id).execute();
	}

	private void previousPageApp(int id) {
		mCurrentPage--;
		mData.clear();
		mAdapter.notifyDataSetChanged();
		new GetListTask(id).execute();
	}

	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {
		private int id;

		public GetListTask(int id) {
			this.id = id;
		}

		JSONObject data;

		@Override
		protected void onPreExecute() {
			// An earlier list request still running is cancelled, so only this one fills the list.
			if (mListTask != null)
				mListTask.cancel(true);
			mListTask = this;
			pgb.setVisibility(View.VISIBLE);
			mData.clear();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 means a response arrived; 2 means the request returned null.
			if (result == 0) {
				pgb.setVisibility(View.GONE);
				JSONArray ja = data.optJSONArray("list");
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						// Entries that getListViewData turns into null are skipped.
						ListViewData item = ListViewData.getListViewData(jo);
						if (item != null) {
							mData.add(item);
						}
					}
					mTotalPage = data.optInt("total");
				}
				mAdapter.notifyDataSetChanged();

				// Example: index 0 with total 4 shows "1/4".
				mPageCursor.setText((mCurrentPage + 1) + "/" + mTotalPage);

				// Focus and selection return to the list's first row, so D-pad paging continues
				// from the top of the new page.
				mListView.setFocusable(true);
				mListView.setFocusableInTouchMode(true);
				mListView.requestFocus();
				mListView.setSelection(0);
			} else if (result == 2) {
				// On failure the previous total stays and an error toast is shown.
				pgb.setVisibility(View.GONE);
				mPageCursor.setText((mCurrentPage + 1) + "/" + mTotalPage);
				Toast.makeText(CategoryNewsActivity.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The page is read when the background work runs, so it reflects the value set before
			// execute.
			data = mApp.mHCH.programList(id, "0", "0", "0", 0,
					mCurrentPage + 1);

			return data != null ? 0 : 2;
		}
	}

	/**
	 * Runs after a successful featured load. The tile click listeners pass null title and url
	 * arrays, so the player receives just the single tapped item.
	 */
	private void setupHot() {

		mImageDownloader2.download(news_img1, img1);
		mImageDownloader2.download(news_img2, img2);
		mImageDownloader2.download(news_img3, img3);

		tv1.setText(news_tv1);
		tv2.setText(news_tv2);
		tv3.setText(news_tv3);
		rl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryNewsActivity.this,
						ActFullOsplayer.class);
				intent.putExtra("item", new PlayItemOut(news_id1, news_tv1,
						news_url1, null, null, 0, 0, -1, -1, 0));
				startActivity(intent);
			}
		});
		rl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryNewsActivity.this,
						ActFullOsplayer.class);
				intent.putExtra("item", new PlayItemOut(news_id2, news_tv2,
						news_url2, null, null, 0, 0, -1, -1, 0));
				startActivity(intent);
			}
		});
		rl3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryNewsActivity.this,
						ActFullOsplayer.class);
				intent.putExtra("item", new PlayItemOut(news_id3, news_tv3,
						news_url3, null, null, 0, 0, -1, -1, 0));
				startActivity(intent);
			}
		});
	}

	protected class GetHotTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// If the load fails, setupHot is not called and the tiles get no text, images or click
			// listeners.
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				// Exactly the first three entries are read. The first slot takes bimg and the
				// other two take simg. A missing entry reads as an empty one.
				for (int i = 0; i < 3; i++) {
					JSONObject jo = ja != null ? ja.optJSONObject(i) : null;
					NewsBean item = NewsBean.parse(jo != null ? jo : new JSONObject());
					if (i == 0) {
						news_id1 = item.id;
						news_img1 = item.bimg;
						news_tv1 = item.name;
						news_url1 = item.url;
					} else if (i == 1) {
						news_id2 = item.id;
						news_img2 = item.simg;
						news_tv2 = item.name;
						news_url2 = item.url;
					} else if (i == 2) {
						news_id3 = item.id;
						news_img3 = item.simg;
						news_tv3 = item.name;
						news_url3 = item.url;
					}
				}
				setupHot();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			json = mApp.mHCH.programElite("6", "3");

			return json != null ? 0 : 2;
		}
	}

	protected class GetCategoryMainTask extends
			AsyncTask<Integer, Integer, Integer> {

		JSONObject json;

		@Override
		protected void onPreExecute() {
			// The dialog blocks the screen while categories load. Cancelling it cancels the task,
			// so onPostExecute does not run and no tabs are built.
			pd = new ProgressDialog(CategoryNewsActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			pd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.categoryList();
			return json != null ? 0 : 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is dismissed before the result is checked, so it closes on success and on
			// failure.
			pd.dismiss();
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				// A missing "list" leaves mCategoryList empty, so no tabs are built and no list is
				// loaded.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					CategoryBean item = CategoryBean.parse(jo);
					mCategoryList.add(item);
				}
				if (mCategoryList.size() > 0)
					setupHSV();
			} else
				Toast.makeText(CategoryNewsActivity.this,
						R.string.msg_error_title, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Back on key-down finishes the activity, and the event is still passed to the default
	 * dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
}
