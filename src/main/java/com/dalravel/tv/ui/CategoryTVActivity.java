/*
 * Shows a TV schedule screen: on start it fetches a list of categories for today, builds one
 * button per category, and loading a category fetches today's programme list plus a list of dates.
 * Date buttons at positions 0 to 2 reload the programme list for two days ago, yesterday and today
 * for the current category, while later ones are greyed and load nothing. Both schedule tasks
 * write into mData, the list backing the adapter, and each cancels the task stored in mTask before
 * it starts. Selecting a programme opens the full-screen player with its name and url, once it has
 * started or when it is on a past day.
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
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalravel.tv.R;
import com.dalravel.tv.adapter.TVViewAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.bean.TVViewData;
import com.dalravel.tv.player.ActFullOsplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTVActivity extends ActivityGroup {

	/**
	 * Filled once by GetCategoryMainTask; entry i is shown by mBtns[i].
	 */
	public List<CategoryBean> mCategoryList;

	public ImageView img1;
	public ImageView img2;
	public ImageView img3;

	/**
	 * mBtns[i] shows mCategoryList.get(i) and carries the string i as its tag; mCBtns does the
	 * same for mCalendarList and is rebuilt after each category load.
	 */
	public Button[] mBtns;
	public Button[] mCBtns;	  
	public List<String> mCalendarList;

	private ListView mListView;

	/**
	 * Created anew by setupListView and handed to a new adapter; the tasks clear and fill this
	 * same list, so replacing it anywhere else would leave the adapter showing a stale list.
	 */
	public ArrayList<TVViewData> mData;
	private TVViewAdapter mAdapter;

	private ProgressBar pgb;
	private ProgressBar pgb_c;
	private ScrollView mScrollView;
	private ZhaduiApplication mApp;
	/**
	 * Id of the selected category, read by the date buttons when they load another day.
	 */
	private int mId;
	private String time;
	ProgressDialog pd;
	// index of the last selected calendar button that loads a schedule
	private int last = 2;
	// the schedule task running now; a newer one cancels it so that only its rows fill mData
	private AsyncTask<Integer, Integer, Integer> mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_tv);
		mApp = (ZhaduiApplication) getApplication();
		mCategoryList = new ArrayList<CategoryBean>();
		mCalendarList = new ArrayList<String>();

		pgb = (ProgressBar) findViewById(R.id.pgb);
		pgb_c = (ProgressBar) findViewById(R.id.pgb_c);
		mScrollView = (ScrollView) findViewById(R.id.hsv_c);

		// Taken once at creation and compared as text with each item's stime and etime, so it
		// never advances while the screen stays open. "HH" gives zero-padded hours from 00 to 23.
		time = (String) DateFormat.format("HH:mm", System.currentTimeMillis()); 
		// Everything else chains from here: categories, then setupHSV, then the first category's
		// schedule.
		new GetCategoryMainTask().execute();


	}

	private void setupHSV() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

		LinearLayout btnItem = (LinearLayout) findViewById(R.id.hsv_ll);

		// Assumes the list is non-empty, which the caller checks, since the first button is
		// selected below.
		mBtns = new Button[mCategoryList.size()];


		// One LayoutParams instance is shared by every button after the first, giving each a
		// 20-pixel top margin and equal weight; the first keeps the inflated layout's params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0F); 
		lp.setMargins(0,20,0,0);

		for (int i = 0; i < mCategoryList.size(); i++) {
			BtnClickListener listener = new BtnClickListener(i);
			mBtns[i] =  (Button) inflater.inflate(R.layout.hsv_btn_news, null); 
			mBtns[i].setOnClickListener(listener);
			mBtns[i].setBackgroundResource(R.drawable.selector_news_title);
			// The click listener reads the index back from this tag rather than from its own
			// field.
			mBtns[i].setTag(String.valueOf(i));
			mBtns[i].setText(mCategoryList.get(i).name);
			mBtns[i].setTextColor(Color.WHITE);



			if(i>0)
				mBtns[i].setLayoutParams(lp);

			btnItem.addView(mBtns[i]);

		}
		// Selects the first category and loads its schedule, as if its button had been clicked.
		mBtns[0].requestFocus();
		mBtns[0].setBackgroundResource(R.drawable.tvtag);
		mBtns[0].setTextColor(Color.WHITE);
		mId = mCategoryList.get(0).id;
		setupListView(mCategoryList.get(0).id);
	}

	private void setupCalendarHSV() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

		LinearLayout btnItem = (LinearLayout) findViewById(R.id.hsv_c_ll);

		// Cleared first because this runs after every category load, unlike setupHSV which runs
		// once.
		btnItem.removeAllViews();
		mCBtns = new Button[mCalendarList.size()];


		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F);
		lp.setMargins(0,30,0,0);

		for (int i = 0; i < mCalendarList.size(); i++) {

			mCBtns[i] =  (Button) inflater.inflate(R.layout.hsv_btn_news, null);
			mCBtns[i].setOnClickListener(new BtnCalendarClickListener(i));
			mCBtns[i].setOnKeyListener(new BtnCalendarOnKeyListener());
			mCBtns[i].setBackgroundResource(R.drawable.selector_news_title);
			mCBtns[i].setTag(String.valueOf(i));
			mCBtns[i].setText(mCalendarList.get(i).toString());
			mCBtns[i].setTextColor(Color.WHITE);

			if(i>0)
				mCBtns[i].setLayoutParams(lp);

			// Positions 0 to 2 map to day offsets -2 to 0 in the click handler; later positions
			// get grey text and load nothing when clicked.
			if(i>2)
				mCBtns[i].setTextColor(Color.GRAY);

			btnItem.addView(mCBtns[i]);

		}
		// Expects at least three dates; position 2 is shown as selected because it loads today,
		// matching the list GetListTask has just filled, and last is reset to match.
		mCBtns[2].requestFocus();
		mCBtns[2].setBackgroundResource(R.drawable.tvtag);
		mCBtns[2].setTextColor(Color.WHITE);
		last = 2;
	}

	private void setupListView(int id){

		// Each call builds a fresh list and adapter for the new category, then starts GetListTask,
		// whose onPreExecute runs synchronously inside execute and so clears this new mData.
		mListView = (ListView) findViewById(R.id.listview);
		mData = new ArrayList<TVViewData>();
		mAdapter = new TVViewAdapter(this, mData , time);
		mListView.setAdapter(mAdapter);
		mListView.setOnKeyListener(new ListCalendarOnKeyListener());
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// A programme that has started (on air or ended) plays; on an earlier day every one has.
				if (last < 2 || time.compareTo(mData.get(arg2).stime) >= 0){
						System.out.println("mData.get(arg2).url = " + mData.get(arg2).url);
						Intent intent = new Intent(CategoryTVActivity.this,ActFullOsplayer.class);
						// Only the row's name and url are passed to the player.
						intent.putExtra("item", new PlayItemOut(0,mData.get(arg2).name,mData.get(arg2).url,null,null,0,0,-1,-1,0));
						startActivity(intent); 
						}
			}
		});
		new GetListTask(id).execute();
	}

	class BtnCalendarClickListener implements OnClickListener {
		int index;

		public BtnCalendarClickListener(int i) {
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			// The tag gives the clicked button's position; e.g. position 0 loads calCalendar(-2),
			// two days before today, and position 2 loads today.
			int index = Integer.valueOf((String) v.getTag());
			// Resets every button to its unselected look, keeping grey text on positions above 2.
			for (int i = 0; i < mCBtns.length; i++){
				mCBtns[i].setBackgroundResource(R.drawable.selector_news_title);
				mCBtns[i].setTextColor(Color.WHITE);
				if(i>2)
					mCBtns[i].setTextColor(Color.GRAY);
			}

			if (index < 3)
				new GetCalendarTask(mId, calCalendar(index - 2))
						.execute();

			// Greyed positions change nothing: the previous day's button (last) is highlighted
			// again and last stays, so item clicks keep using that day.
			if (index > 2) {
				mCBtns[last].setBackgroundResource(R.drawable.tvtag);
				mCBtns[last].setTextColor(Color.WHITE);
			}
			else {
				mCBtns[index].setBackgroundResource(R.drawable.tvtag);
				mCBtns[index].setTextColor(Color.WHITE);
				last = index;
			}
		}
	}

	class BtnCalendarOnKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int index = Integer.valueOf((String) v.getTag());
			// keep focus from leaving the calendar bar at either end
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Returning true consumes the key so focus stays put; false lets the default focus
				// search move on.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (index >= mCalendarList.size() - 1) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (index <= 0) {
						return true;
					}
					break;
				}
			}
			return false;
		}
	}
	
	class ListCalendarOnKeyListener implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// keep focus from leaving the list at either end
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// getSelectedItemPosition is -1 when nothing is selected, so UP is then
					// consumed and DOWN passes on while the list has rows.
					if (mListView.getSelectedItemPosition()-1 < 0)
						return true;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (mListView.getSelectedItemPosition()+1 < mListView.getCount())
						return false;
					else 
						return true;
				}
			}
			return false;
		}
	}

	class BtnClickListener implements OnClickListener {

		int index;

		public BtnClickListener(int i) {
			index = i;			
		}

		@Override
		public void onClick(View v) {

			int index = Integer.valueOf((String) v.getTag());

			for (int i = 0; i < mBtns.length; i++){
				mBtns[i].setBackgroundResource(R.drawable.selector_news_title);
				mBtns[i].setTextColor(Color.WHITE);
			}

			mBtns[index].setBackgroundResource(R.drawable.tvtag);
			mBtns[index].setTextColor(Color.WHITE);
			// mId must be updated here since date buttons load for mId, not for the category they
			// were built for.
			mId = mCategoryList.get(index).id;
			setupListView(mCategoryList.get(index).id);
		}
	} 

	protected class GetListTask extends AsyncTask<Integer, Integer, Integer>{

		JSONObject data;
		int id;

		public GetListTask(int id) {
			super();
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// A cancelled task never reaches onPostExecute, so it cannot add its rows; cancelling
			// one that already finished has no effect.
			if (mTask != null)
				mTask.cancel(true);
			mTask = this;
			pgb.setVisibility(View.VISIBLE);
			pgb_c.setVisibility(View.VISIBLE);
			// The calendar bar stays hidden until dates arrive, so no date button can be used
			// while this category loads; on failure it stays hidden.
			mScrollView.setVisibility(View.GONE);
			mCalendarList.clear();
			// mData here is the list setupListView has just created.
			mData.clear();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0){
				pgb.setVisibility(View.GONE);
				pgb_c.setVisibility(View.GONE);
				mScrollView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				JSONArray ja = data.optJSONArray("list");

				if(null != ja){
					JSONObject jo = null;
					for(int i=0;i<ja.length();i++){
						jo = ja.optJSONObject(i);
						TVViewData item = TVViewData.getTVViewData(jo);
						if(item != null){
							mData.add(item);
						}
					}
				}

				// Each entry becomes one date button in the same order; setupCalendarHSV then
				// rebuilds the bar and puts last back to 2.
				JSONArray jay = data.optJSONArray("date");

				if(null != jay){
					for(int i=0;i<jay.length();i++){
						String date = null;
						try {
							date = jay.get(i).toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mCalendarList.add(date);
					}
				}
				setupCalendarHSV();
				mAdapter.notifyDataSetChanged();
				mListView.setFocusable(true); 
				mListView.setFocusableInTouchMode(true);
				mListView.requestFocus(); 
				mListView.setSelection(0);

			}
			else if(result == 2){
				pgb.setVisibility(View.GONE);
				pgb_c.setVisibility(View.GONE);
				Toast.makeText(CategoryTVActivity.this, R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {	
			// Today's date is passed as both ends of the range.
			data = mApp.mHCH.zhibo_jiemu(id,calCalendar(0),calCalendar(0));
			if(data != null)
				return 0;
			return 2;
		}
	}

	protected class GetCalendarTask extends AsyncTask<Integer, Integer, Integer>{

		JSONObject data;
		int id;
		String calendar;

		public GetCalendarTask(int id,String calendar) {
			super();
			this.id = id;
			this.calendar = calendar;
		}

		@Override
		protected void onPreExecute() {
			if (mTask != null)
				mTask.cancel(true);
			mTask = this;
			// Clears the existing list rather than making a new one, so the current adapter keeps
			// showing it; the calendar bar and pgb_c are left as they are.
			mData.clear();
			pgb.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);

		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0){
				pgb.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				JSONArray ja = data.optJSONArray("list");

				if(null != ja){
					JSONObject jo = null;
					for(int i=0;i<ja.length();i++){
						jo = ja.optJSONObject(i);
						TVViewData item = TVViewData.getTVViewData(jo);
						if(item != null){
							mData.add(item);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				mListView.setFocusable(true); 
				mListView.setFocusableInTouchMode(true);
				mListView.requestFocus(); 
				mListView.setSelection(0);

			}
			else if(result == 2){
				pgb.setVisibility(View.GONE);
				// The list is shown again, now empty, along with the error toast.
				mListView.setVisibility(View.VISIBLE);
				Toast.makeText(CategoryTVActivity.this, R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {	
			System.out.println("id = " + id);
			System.out.println("calendar = " + calendar);
			// The chosen day is passed as both ends of the range.
			data = mApp.mHCH.zhibo_jiemu(id,calendar,calendar);
			if(data != null)
				return 0;
			return 2;
		}
	}

	protected class GetCategoryMainTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(CategoryTVActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			pd.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the dialog cancels the task, so onPostExecute is skipped and no
					// category buttons are built.
					cancel(true);
				}
			});

		}

		JSONObject json;

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.zhibo_channel(calCalendar(0));
			if (json != null) {
				return 0;
			}
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			switch (result) {
			case 0:
				JSONArray ja = json.optJSONArray("list");
				// A null ja ends the loop at once; each parsed bean is added as returned.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					CategoryBean item;
					JSONObject jo = ja.optJSONObject(i);
					item = CategoryBean.parse(jo);
					mCategoryList.add(item);
				}

				// An empty list leaves the screen without buttons or schedule, and shows no
				// message.
				if (mCategoryList.size() > 0)
					setupHSV();
				break;
			default:
				Toast.makeText(CategoryTVActivity.this, R.string.msg_error_title,
						Toast.LENGTH_SHORT).show();

				break;
			}
		}
	}



	/**
	 * Returns today shifted by i days as yyyy-MM-dd in the default time zone; Calendar.add carries
	 * across months and years, so -1 on the first of a month gives the previous month's last day.
	 */
	private String calCalendar(int i){
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, i);	

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}

	@Override
	protected void onDestroy() {
		// pd is created in GetCategoryMainTask.onPreExecute, which runs inside execute in
		// onCreate, so it is set before this can run.
		pd.dismiss();
		super.onDestroy();
	}
}
