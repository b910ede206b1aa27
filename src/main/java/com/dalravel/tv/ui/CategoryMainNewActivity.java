/*
 * Shows a TV screen for browsing programs by category, driven by the remote's D-pad. onCreate
 * starts GetCategoryMainTask, whose result fills the top button row in setupHSV; that row loads
 * the first category's sub list through GetCategorySubTask, and setupSubHSV builds the second row
 * plus one fragment per sub entry before committing the first one. The menu key opens a dialog
 * whose scan button runs GetFilterTask and then shows a type/area/year filter dialog that starts
 * CategoryScanActivity. mCategoryBean is shared state: each row click rewrites its id, and the
 * scan flow sends that id on.
 */
package com.dalravel.tv.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;
import com.dalravel.tv.adapter.FilterAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.ChooseItem;
import com.dalravel.tv.bean.FilterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryMainNewActivity extends StatisticsFragmentActivity {

	/**
	 * Top-level categories in server order; the position of each entry matches the index of its
	 * button in mBtns.
	 */
	private List<CategoryBean> mCategoryList;
	/**
	 * Sub entries of the selected top category, each carrying the fragment built for it in
	 * setupSubHSV; index 0 is the added entry for the whole parent category.
	 */
	private List<CategoryBean> mCategorySubList;
	private ZhaduiApplication mApp;
	public Button[] mBtns;
	/**
	 * Category passed to the filter request and to CategoryScanActivity; it starts with id 1 and
	 * the film label, and every top or sub button click replaces its id.
	 */
	public CategoryBean mCategoryBean;
	public String category_name;
	private FilterAdapter mTypeAdapter;
	private FilterAdapter mAreaAdapter;
	private FilterAdapter mYearAdapter;
	private android.app.Dialog scanDialog;
	/**
	 * Filter lists of the category whose scan dialog is current; GetFilterTask swaps in a cached
	 * bean from mMap when the category changes.
	 */
	public FilterBean mFilterBean = new FilterBean();
	/**
	 * Positions chosen in the type, area and year lists; Enter reads them to fill mFilterBean, and
	 * the arrow keys restore them when focus moves between columns.
	 */
	private int typeSelection, areaSelection, yearSelection;
	private android.app.Dialog menuDialog;
	public View selectedBtn;
	/**
	 * Filter lists keyed by category id, so each category's filters are fetched from the server
	 * only once.
	 */
	private Map<Integer, FilterBean> mMap = new HashMap<Integer, FilterBean>();

	public Button[] mSubBtns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_main);
		mApp = (ZhaduiApplication) this.getApplication();
		mCategoryList = new ArrayList<CategoryBean>();
		mCategorySubList = new ArrayList<CategoryBean>();
		mCategoryBean = new CategoryBean(1, getString(R.string.category_film));
		// Everything else on the screen is built only after this request returns; see
		// GetCategoryMainTask.onPostExecute.
		new GetCategoryMainTask().execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// No state is saved.
	}

	/**
	 * Builds one button per top-level category, highlights and focuses the first, and loads that
	 * category's sub row. It expects mCategoryList to hold at least one entry, since index 0 is
	 * used after the loop.
	 */
	private void setupHSV() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout btnItem = (LinearLayout) this.findViewById(R.id.hsv_ll);
		int size = mCategoryList.size();
		mBtns = new Button[size];
		// Fixed height of 70 with weight 1; the left margin of 5 is given only to buttons after
		// the first, so the row starts flush.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 70, 1);
		lp.setMargins(5, 0, 0, 0);
		for (int i = 0; i < size; i++) {
			BtnClickListener listener = new BtnClickListener(i);
			mBtns[i] = (Button) inflater.inflate(R.layout.hsv_btn, null);
			mBtns[i].setOnClickListener(listener);
			mBtns[i].setBackgroundResource(R.drawable.selector_choose);
			// The tag holds the position as text, which BtnClickListener parses back to find the
			// chosen category.
			mBtns[i].setTag(String.valueOf(i));
			mBtns[i].setPadding(15, 10, 15, 10);
			mBtns[i].setTextSize(25);
			mBtns[i].setText(mCategoryList.get(i).name);
			mBtns[i].setTextColor(0xff7aa4c1);

			// Keep focus from leaving the first button to the left
			mBtns[0].setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
				}
			});
			// The last button consumes D-pad right, for any key action, so focus cannot run past
			// the end of the row.
			if (i == size - 1) {
				mBtns[i].setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
					}
				});
			}
			if (i > 0)
				mBtns[i].setLayoutParams(lp);
			btnItem.addView(mBtns[i]);
		}
		// White text marks the selected button; clicks reset every button to the blue-grey colour
		// before whitening the new one.
		mBtns[0].requestFocus();
		mBtns[0].setTextColor(0xffffffff);
		new GetCategorySubTask(0).execute();
	}

	/**
	 * Shows the fragment that setupSubHSV stored on the sub entry at this index in the frame
	 * container; it must only run after that method has filled every entry's fragment.
	 */
	private void commitFragment(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame, mCategorySubList.get(index).fragment);
		ft.commit();
	}

	private void copyList(List list, List another) {
		list.clear();
		for (int i = 0; i < another.size(); i++)
			list.add(another.get(i));
	}

	/**
	 * Progress dialog shared by both list-loading tasks; each task replaces it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	ProgressDialog pd;

	/**
	 * The queue of the sub row's image loader. It is stopped when the row is rebuilt and at destroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onDestroy() {
		// Closes any wait dialog still shown, so it does not outlive the activity's window.
		if (pd != null)
			pd.dismiss();
		if (mRequestQueue != null)
			mRequestQueue.stop();
		super.onDestroy();
	}

	/**
	 * Handles a top-row click: repaints the row, points mCategoryBean at the chosen category and
	 * reloads the sub row for it.
	 */
	class BtnClickListener implements View.OnClickListener {
		int index;

		public BtnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// The position comes from the button's tag, not from the constructor argument.
			int index = Integer.valueOf((String) v.getTag());

			for (int i = 0; i < mBtns.length; i++) {
				mBtns[i].setBackgroundResource(R.drawable.selector_choose);
				mBtns[i].setTextColor(0xff7aa4c1);
			}
			// Later scans filter by this top-level id until a sub button is clicked.
			mCategoryBean.id = mCategoryList.get(index).id;
			mBtns[index].setTextColor(0xffffffff);

			new GetCategorySubTask(index).execute();
			category_name = mCategoryList.get(index).name;
		}
	}

	/**
	 * Handles a sub-row click: repaints the sub row, points mCategoryBean at the sub entry and
	 * swaps in that entry's fragment.
	 */
	class SubBtnClickListener implements View.OnClickListener {
		int index;

		public SubBtnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Remembered so other code can tell which sub button is current; setupSubHSV resets it
			// to the first button.
			selectedBtn = v;
			int index = Integer.valueOf((String) v.getTag());

			for (int i = 0; i < mSubBtns.length; i++) {
				mSubBtns[i].setBackgroundResource(R.drawable.selector_choose);
				mSubBtns[i].setTextColor(0xff7aa4c1);
			}
			mCategoryBean.id = mCategorySubList.get(index).id;
			mSubBtns[index].setTextColor(0xffffffff);

			commitFragment(index);

		}

	}

	/**
	 * Fetches the top-level category list once, while a cancellable wait dialog is shown. A result
	 * of 0 means a response arrived and 2 means none did.
	 */
	protected class GetCategoryMainTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		protected void onPreExecute() {
			pd = new ProgressDialog(CategoryMainNewActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the wait dialog cancels the task, so onPostExecute does not run
					// and no row is built.
					cancel(true);
				}
			});
		};

		@Override
		protected Integer doInBackground(Integer... params) {

			json = mApp.mHCH.categoryList();
			if (json == null)
				return 2;
			return 0;
		}

		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result == 0) {
				// Each element of the "list" array becomes one CategoryBean, appended in order.
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					CategoryBean item = CategoryBean.parse(jo);
					mCategoryList.add(item);
				}
				setupHSV();
			} else {
				Toast.makeText(CategoryMainNewActivity.this, R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Back closes the screen and consumes the key; Menu opens the menu dialog and still passes the
	 * key to the default handling, as other keys do.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			flag = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			this.showMenu();
			// falls through to the default handling
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	/**
	 * Shows the filter dialog, building it only when none exists; GetFilterTask clears scanDialog
	 * when the category changes, so a new dialog is built with the new lists and selections reset
	 * to 0. Reusing the old dialog keeps the earlier choices.
	 */
	private void showScanDialog() {
		if (scanDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 显示筛选码

			View view = inflater.inflate(R.layout.type_filter_window, null);
			final ListView mTypeLV = (ListView) view.findViewById(R.id.type);
			final ListView mAreaLV = (ListView) view.findViewById(R.id.area);
			final ListView mYearLV = (ListView) view.findViewById(R.id.year);
			// set adapter
			mTypeAdapter = new FilterAdapter(this, mFilterBean.tagList);
			mAreaAdapter = new FilterAdapter(this, mFilterBean.areaList);
			mYearAdapter = new FilterAdapter(this, mFilterBean.yearList);
			mTypeLV.setAdapter(mTypeAdapter);
			mAreaLV.setAdapter(mAreaAdapter);
			mYearLV.setAdapter(mYearAdapter);
			// 设置监听器
			mTypeLV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Marks the newly selected item and clears only its neighbours at position - 1
					// and position + 1; for example, moving from 2 to 3 sets 3 and clears 2 and 4.
					// Bounds checks skip the missing neighbour at either end.
					mFilterBean.tagList.get(position).isChoose = true;
					if (position != 0)
						mFilterBean.tagList.get(position - 1).isChoose = false;
					if (position != mFilterBean.tagList.size() - 1)
						mFilterBean.tagList.get(position + 1).isChoose = false;
					mTypeAdapter.notifyDataSetChanged();
					typeSelection = position;

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mYearLV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mFilterBean.yearList.get(position).isChoose = true;
					if (position != 0)
						mFilterBean.yearList.get(position - 1).isChoose = false;
					if (position != mFilterBean.yearList.size() - 1)
						mFilterBean.yearList.get(position + 1).isChoose = false;
					mYearAdapter.notifyDataSetChanged();
					yearSelection = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mAreaLV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mFilterBean.areaList.get(position).isChoose = true;
					if (position != 0)
						mFilterBean.areaList.get(position - 1).isChoose = false;
					if (position != mFilterBean.areaList.size() - 1)
						mFilterBean.areaList.get(position + 1).isChoose = false;
					mAreaAdapter.notifyDataSetChanged();
					areaSelection = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// 按键监听
			mTypeLV.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only key-down events act, so one press is not handled twice. Right moves
					// focus to the area column and restores its saved position.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							mAreaLV.getSelectedView().requestFocus();
							mAreaLV.setSelection(areaSelection);
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							mFilterBean.area = mFilterBean.areaList.get(areaSelection).txt;
							mFilterBean.tag = mFilterBean.tagList.get(typeSelection).txt;
							mFilterBean.year = mFilterBean.yearList.get(yearSelection).txt;
							startActivity(
									new Intent(CategoryMainNewActivity.this, CategoryScanActivity.class)
											.putExtra("item", mFilterBean).putExtra("typeItem", mCategoryBean));
							scanDialog.dismiss();
						}
					}
					return false;
				}
			});
			mAreaLV.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// The area column is in the middle, so it moves focus right to year or
						// left to type, each time restoring that column's saved position.
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							mYearLV.getSelectedView().requestFocus();
							mYearLV.setSelection(yearSelection);
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							mTypeLV.getSelectedView().requestFocus();
							mTypeLV.setSelection(typeSelection);
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							mFilterBean.area = mFilterBean.areaList.get(areaSelection).txt;
							mFilterBean.tag = mFilterBean.tagList.get(typeSelection).txt;
							mFilterBean.year = mFilterBean.yearList.get(yearSelection).txt;
							startActivity(
									new Intent(CategoryMainNewActivity.this, CategoryScanActivity.class)
											.putExtra("item", mFilterBean).putExtra("typeItem", mCategoryBean));
							scanDialog.dismiss();
						}
					}
					return false;
				}
			});
			mYearLV.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// Year is the last column, so only left is handled, going back to area.
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							mAreaLV.getSelectedView().requestFocus();
							mAreaLV.setSelection(areaSelection);
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
							mFilterBean.area = mFilterBean.areaList.get(areaSelection).txt;
							mFilterBean.tag = mFilterBean.tagList.get(typeSelection).txt;
							mFilterBean.year = mFilterBean.yearList.get(yearSelection).txt;
							startActivity(
									new Intent(CategoryMainNewActivity.this, CategoryScanActivity.class)
											.putExtra("item", mFilterBean).putExtra("typeItem", mCategoryBean));
							scanDialog.dismiss();
						}
					}
					return false;
				}
			});
			// Opens each list at its saved position, which is 0 after a category change.
			mTypeLV.setSelection(typeSelection);
			mYearLV.setSelection(yearSelection);
			mAreaLV.setSelection(areaSelection);

			scanDialog = new android.app.Dialog(this, R.style.dialog);
			scanDialog.setContentView(view);
		}
		scanDialog.show();

	}

	/**
	 * The menu is built fresh on each call, with refresh hidden so scan and search are offered.
	 */
	private void showMenu() {
		// Hiding the refresh button leaves scan and search as the menu's actions.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.program_list_menu, null);
		Button scan = (Button) view.findViewById(R.id.scan_btn);
		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu closes before the filters load; the filter dialog opens only after
				// GetFilterTask finishes.
				menuDialog.dismiss();
				new GetFilterTask(mCategoryBean.id).execute();
			}
		});
		Button search = (Button) view.findViewById(R.id.search_btn);
		Button refresh = (Button) view.findViewById(R.id.refre_btn);
		refresh.setVisibility(View.GONE);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CategoryMainNewActivity.this, SearchMainActivity.class));
			}
		});
		menuDialog = new android.app.Dialog(CategoryMainNewActivity.this, R.style.dialog);
		menuDialog.setContentView(view);
		menuDialog.show();
	}

	/**
	 * Loads the sub categories of the top category at index and rebuilds the sub row from them.
	 */
	protected class GetCategorySubTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CategoryMainNewActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// As with the main row, a cancelled wait cancels the task, so no sub row and
					// fragment are committed after the user has left the screen.
					cancel(true);
				}
			});
		}

		int index;

		public GetCategorySubTask(int index) {
			this.index = index;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The index is read here, in the background, to pick the parent id sent with the
			// request.
			json = mApp.mHCH.categoryList(mCategoryList.get(index).id);
			if (json == null)
				return 2;
			return 0;
		}

		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result == 0) {
				// The old sub list is cleared only on success, so a failed request leaves the
				// current row and fragment as they were.
				mCategorySubList.clear();
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					CategoryBean item = CategoryBean.parse(jo);

					mCategorySubList.add(item);
				}
				// A leading entry takes the parent's id and a fixed label, standing for the whole
				// parent category; e.g. parent id 5 with sub entries a and b gives [5, a, b] and
				// three buttons.
				mCategorySubList.add(0, new CategoryBean(mCategoryList.get(index).id, "全部"));
				setupSubHSV();
			} else {
				Toast.makeText(CategoryMainNewActivity.this, R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The type, area and year lists of a category come from program_filter once and are kept in
	 * mMap; another category's lists get a new dialog.
	 */
	protected class GetFilterTask extends AsyncTask<Integer, Integer, Integer> {
		int cid;

		public GetFilterTask(int cid) {
			this.cid = cid;
		}

		/**
		 * On a cache miss, builds a FilterBean from the "tag", "area" and "year" arrays and stores
		 * it under cid; returns 2 only when the server gives no response.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			if (mMap.get(cid) == null) {
				JSONObject json = mApp.mHCH.programFilter(cid);
				if (json == null)
					return 2;
				FilterBean bean = new FilterBean();
				addChooseItems(bean.tagList, json.optJSONArray("tag"));
				addChooseItems(bean.areaList, json.optJSONArray("area"));
				addChooseItems(bean.yearList, json.optJSONArray("year"));
				mMap.put(cid, bean);
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// A different cached bean means a different category, so the old dialog is dropped
				// and all three selections restart at 0; the same bean keeps the open dialog and
				// its choices.
				if (mFilterBean != mMap.get(cid)) {
					mFilterBean = mMap.get(cid);
					scanDialog = null;
					typeSelection = areaSelection = yearSelection = 0;
				}
				showScanDialog();
			} else {
				Toast.makeText(CategoryMainNewActivity.this, R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Each string in the array becomes an unchosen ChooseItem, in array order.
		 */
		private void addChooseItems(List<ChooseItem> list, JSONArray ja) {
			for (int i = 0; i < ja.length(); i++)
				list.add(new ChooseItem(ja.optString(i), false));
		}
	};

	/**
	 * Rebuilds the sub row from mCategorySubList: old buttons are removed, one button and one
	 * CategoryTabxFragment are made per entry, and the first entry is highlighted and shown.
	 */
	private void setupSubHSV() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout btnItem = (LinearLayout) this.findViewById(R.id.hsv_subll);
		btnItem.removeAllViews();
		mSubBtns = new Button[mCategorySubList.size()];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 70, 1);
		lp.setMargins(5, 0, 0, 0);

		// A new queue and loader are made on every rebuild and shared by all fragments built in
		// this pass. The previous row's queue is stopped, as its fragments are replaced.
		if (mRequestQueue != null)
			mRequestQueue.stop();
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		for (int i = 0; i < mCategorySubList.size(); i++) {
			SubBtnClickListener listener = new SubBtnClickListener(i);
			mSubBtns[i] = (Button) inflater.inflate(R.layout.hsv_btn, null);
			mSubBtns[i].setOnClickListener(listener);
			mSubBtns[i].setBackgroundResource(R.drawable.selector_choose);
			mSubBtns[i].setTag(String.valueOf(i));
			mSubBtns[i].setPadding(15, 10, 15, 10);
			mSubBtns[i].setTextSize(25);
			// The last sub button consumes D-pad right so focus stays inside the row.
			if (i == mCategorySubList.size() - 1) {
				mSubBtns[i].setOnKeyListener(new View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
					}
				});
			}
			mSubBtns[i].setText(mCategorySubList.get(i).name);
			mSubBtns[i].setTextColor(0xff7aa4c1);
			// Unlike the top row, every sub button, including the first, gets the left margin of
			// 5.
			mSubBtns[i].setLayoutParams(lp);
			btnItem.addView(mSubBtns[i]);

			// Each fragment receives its sub entry as the "item" argument and is stored on that
			// entry, where commitFragment finds it by index.
			CategoryTabxFragment fragment = new CategoryTabxFragment(mImageLoader);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", mCategorySubList.get(i));
			fragment.setArguments(bundle);
			mCategorySubList.get(i).fragment = fragment;
		}
		mSubBtns[0].setTextColor(0xffffffff);
		selectedBtn = mSubBtns[0];
		// Shows the leading whole-category entry each time the sub row is rebuilt.
		commitFragment(0);
	}
}
