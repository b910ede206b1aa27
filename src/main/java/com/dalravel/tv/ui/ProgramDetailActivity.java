/*
 * Shows one program's details, fetched by id, and lets the user play it, mark it as a local
 * favorite and open related programs. onCreate reads the program from the intent and starts
 * GetDetailTask. When that succeeds it parses ProgramInfoData, fills the views and wires the
 * buttons through setupDetail, then starts GetCorrelation, which adds one tile per related
 * program. A program with fewer than two episodes plays at once with its saved progress. Otherwise
 * a dialog opens with one button per page of episodes and a grid of episode numbers, which either
 * builds the numbers locally and fetches the chosen episode's address (GetTVTask) or fetches each
 * page from the server with a per-page cache (GetTV2Task). Both dialog variants share mPagerItem
 * as the grid's backing list, plus mMap, mBtns and mCurrentPage.
 */
package com.dalravel.tv.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.bean.ProgramInfoData;
import com.dalravel.tv.bean.ProgramSerialBean;
import com.dalravel.tv.player.ActFullOsplayer;
import com.dalravel.tv.utils.LocalFavDBHelper;
import com.dalravel.tv.utils.LocalHistoryDBHelper;
import com.dalravel.tv.utils.ZDSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramDetailActivity extends StatisticsActivity{
	private TextView titlePathTxt;
	private String titlePath;
	/**
	 * Program id, taken from the passed item or else from the "id" extra, defaulting to 0; detail,
	 * related, favorite and history calls all use it.
	 */
	private int mId;
	
	private ZhaduiApplication mApp;
	/**
	 * Stays null until GetDetailTask succeeds; the play and favorite listeners that read it are
	 * only attached after that point.
	 */
	private ProgramInfoData mProgramInfoData;
	
	private RelativeLayout mCorrelateRL;
	private Button mPlay,mFav;
	private ListViewData mListViewData;
	private LocalFavDBHelper mDB;
	private LocalHistoryDBHelper mHistoryDB;
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Related programs; tile i in the strip always refers to element i of this list.
	 */
	private List<ListViewData> mCorrelationList;
	/**
	 * Page index to that page's episode numbers as strings, filled by the setupButtons methods; a
	 * later dialog overwrites the same keys.
	 */
	private Map<Integer, List<String>> mMap = new HashMap<Integer, List<String>>();
	private ZDSharedPreferences mSP;
	private String category_name;
	
	private LinearLayout btnItem;
	/**
	 * Episodes per page button; the page count is cnt divided by this, rounded up.
	 */
	private static final int NUMBER_PAGE = 10;
    private MyAdapter mAdapter;
    /**
     * Backing list of mAdapter; every page change clears and refills this same instance and then
     * notifies the adapter, so the adapter never needs replacing.
     */
    private List<String> mPagerItem;
    private Button[] mBtns;
    /**
     * Page shown in the local-numbering grid; read by the flip keys and used to find the matching
     * page button by its tag.
     */
    private int mCurrentPage;
    private HorizontalScrollView  hv;
    private GridView gv;
    /**
     * Per-page cache of parsed episodes for the server-paged variant, keyed by page index, so a
     * page is downloaded at most once after a successful load.
     */
    private Map<Integer, List<ProgramSerialBean>> mSerialMap 
    				= new HashMap<Integer, List<ProgramSerialBean>>();
    /**
     * Episodes of the page on display in the server-paged variant; grid positions index straight
     * into it.
     */
    private List<ProgramSerialBean> mSerialList = new ArrayList<ProgramSerialBean>();
    /**
     * Set true on each multi-episode play click and cleared by mOnItemSelectedListener after it
     * has moved focus once.
     */
    private boolean flag = true;
    private android.app.Dialog mDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_detail_new);	
		mApp = (ZhaduiApplication)getApplication();
		mListViewData = (ListViewData) getIntent().getSerializableExtra("item");
		titlePath = getIntent().getStringExtra("titlePath");
		titlePathTxt = (TextView)findViewById(R.id.titlepath);
		mSP = new ZDSharedPreferences(this, "play");
		titlePathTxt.setText(titlePath);
		mPagerItem = new ArrayList<String>();
		mCorrelateRL = (RelativeLayout)findViewById(R.id.rl);

		// A passed item wins over a bare "id" extra.
		if (mListViewData != null) {
			mId = mListViewData.id;
		} else {
			mId = getIntent().getIntExtra("id", 0);
		}
		mDB = new LocalFavDBHelper(this);
		mHistoryDB = new LocalHistoryDBHelper(this);
		
		System.out.println("titlePath:"+titlePath);

		// One Volley queue per activity, shared by every image load here and stopped in onDestroy.
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		
		// Everything else on the screen waits for this fetch.
		new GetDetailTask().execute();
	}
	/**
	 * Stores the favorite with type 1 for a single program (cnt 0 or 1) and 2 for a series, e.g.
	 * cnt 24 gives 2.
	 */
	private void addFav() {
		int c;
		if (mProgramInfoData.cnt <= 1) {
			c = 1;
		} else {
			c = 2;
		}
		mDB.insert(mId, c, mProgramInfoData.t, mProgramInfoData.pic, null);
	}
	/**
	 * Same type rule as addFav; it runs on every Play click before the player starts, so each play
	 * writes a history row.
	 */
	private void addHistory(){
		int c;
		if (mProgramInfoData.cnt <= 1) {
			c = 1;
		} else {
			c = 2;
		}
		mHistoryDB.insert(mId, c, mProgramInfoData.t, mProgramInfoData.pic, null);
	}
	private void deleteFav() {
		mDB.delete(mId);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDB != null){
			mDB.close();
		}
		mRequestQueue.stop();
	}

	
	/**
	 * Adds related tile i with a left margin of i*140+60, e.g. 340 for i = 2. Because the tile is
	 * 238 wide and the step is only 140, neighbors overlap, which is why the focused tile is
	 * brought to the front.
	 */
	public void addCorrelateItem(int i){
		RelativeLayout item = (RelativeLayout) ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.program_detail_item, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(238, 247);
		params.setMargins(i*140+60, 0, 0, 0);
		mCorrelateRL.addView(item,params);
		item.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The title is set on every focus change but shown only while the tile holds
				// focus.
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setText(mCorrelationList.get(i).t);
				if (hasFocus) {
					v.bringToFront();
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
				}
			}
		});
		
		ImageView iv = (ImageView) item.findViewById(R.id.iv);
		ImageListener listener = ImageLoader.getImageListener(iv, 0, 0);
		mImageLoader.get(mCorrelationList.get(i).img, listener);

		// Enter or center opens a new detail screen for the related item with the same title path,
		// then finishes this one so detail screens replace each other rather than stack; returning
		// false still lets the key pass on.
		item.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						ListViewData item = mCorrelationList.get(i);
						startActivity(new Intent(ProgramDetailActivity.this,ProgramDetailActivity.class)
						.putExtra("item", item).putExtra("titlePath", titlePath));
						finish();
						break;
					}
				}
				return false;
			}
		});
		item.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				// Only the lift that ends the touch opens the program; consuming the touch keeps
				// the rest of the gesture coming to this item.
				if (event.getAction() == MotionEvent.ACTION_UP) {
				ListViewData item = mCorrelationList.get(i);
				startActivity(new Intent(ProgramDetailActivity.this,ProgramDetailActivity.class)
					.putExtra("item", item).putExtra("titlePath", titlePath));
					finish();
				}
				return true;
			}
		});
	}
	
	/**
	 * Needs mProgramInfoData to be set. The poster loads asynchronously through the Volley
	 * ImageLoader, and the 0 resource ids mean no placeholder or error image.
	 */
	private void setupDetail() {
		ImageView iv = (ImageView) findViewById(R.id.program_icon);
		ImageListener listener = ImageLoader.getImageListener(iv, 0, 0);
		mImageLoader.get(mProgramInfoData.pic, listener);

		TextView title = (TextView) findViewById(R.id.program_title);
		title.setText(mProgramInfoData.t);
		
		TextView info = (TextView) findViewById(R.id.program_info);
		info.setText(mProgramInfoData.descinfo);
		
		TextView director = (TextView) findViewById(R.id.program_dirtor);
		director.setText("导演："+mProgramInfoData.director);		
		
		TextView actor = (TextView) findViewById(R.id.program_actor);
		actor.setText("演员："+mProgramInfoData.actor);
		
		TextView playNum = (TextView) findViewById(R.id.program_playnum);
		playNum.setText("播放次数："+mProgramInfoData.play);
		
		// The play and favorite buttons are wired only here, once the program data exists.
		setupPlay();
		setupFav();
	}
	/**
	 * The label comes from whether the favorite table has any row for mId. Each click queries
	 * again instead of keeping a flag, so the button always follows what the database holds.
	 */
	private void setupFav() {
		mFav = (Button) findViewById(R.id.fav_btn);
		Cursor cur = mDB.select(mId);
		int count = cur.getCount();
		cur.close();
		if (count < 1) {
			mFav.setText("收藏");
		} else {
			mFav.setText("取消收藏");
		}
		mFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cursor cur = mDB.select(mId);
				int count = cur.getCount();
				cur.close();
				if (count < 1) {
					addFav();
					mFav.setText("取消收藏");
				} else {
					deleteFav();
					mFav.setText("收藏");
				}
			}
		});
	}
	private void setupPlay() {
		mPlay = (Button) findViewById(R.id.play_btn);
		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addHistory();
				MobclickAgent.onEvent(ProgramDetailActivity.this,"category_name",titlePath);
				// Fewer than two episodes plays directly. Saved progress has the form
				// "<num>_<time>", e.g. "3_120" gives num 3 and time 120; with nothing saved both
				// stay 0.
				if(mProgramInfoData.cnt < 2){
					Intent intent = new Intent(ProgramDetailActivity.this, ActFullOsplayer.class);
			        // saved progress is stored as "<num>_<time>"
			        String str = mSP.getValue(mProgramInfoData.t);
			        int num = 0;
			        int time = 0;
			        if (str != null){
			    		String[] strs = str.split("_");
			    		num = Integer.parseInt(strs[0]);
			    		time = Integer.parseInt(strs[1]);
			    	} 
			        PlayItemOut po = new PlayItemOut(mId,mProgramInfoData.t,mProgramInfoData.url,
			        		null,null, time,num,-1,-1,mId);
			        intent.putExtra("item", po);
			        startActivity(intent);
				}else{
					flag = true;
					// The program category picks the dialog: this value gets server-loaded pages,
					// every other value gets locally numbered pages.
					if(mProgramInfoData.cid == 57){
						showTV2Window();
					}else{
						showTVWindow();
					}
				}
				
			}
		});
	}
	/**
	 * Uses the same layout and style as showTVWindow, but pages and episodes come from the server.
	 * The buttons go in first so that the page buttons exist before the grid starts loading page
	 * 0.
	 */
	private void showTV2Window() {
		View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.program_play_popwindow, null);
		mDialog = new android.app.Dialog(this, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.show();
		setupButtons2(view);
		setupGridViews2(view);
	}
	/**
	 * setupButtons must run before setupGridViews, because the grid's first page is read from
	 * mMap.get(0), which setupButtons fills.
	 */
	private void showTVWindow(){
		View view = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.program_play_popwindow, null);
		mDialog = new android.app.Dialog(this, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.show();
		setupButtons(view);
		setupGridViews(view);
	}
	/**
	 * Shows page 0's episode numbers; choosing one hands its number to GetTVTask, which fetches
	 * that episode's address and starts the player.
	 */
	private void setupGridViews(View view) {
		mPagerItem.clear();
        List<String> list = mMap.get(0);
        for (int j = 0; j < list.size(); j++) {
            mPagerItem.add(list.get(j));
        }
        gv = ((GridView)view.findViewById(R.id.gv));
        gv.setOnKeyListener(new OnFlipKeyListener());
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                new GetTVTask(mPagerItem.get(arg2)).execute();
            }
        });
        mAdapter = new MyAdapter(this, R.layout.program_adapter_btn,mPagerItem);
        gv.setAdapter(mAdapter);
	}
	/**
	 * The grid first shows whatever mPagerItem already holds until GetTV2Task(0) replaces it.
	 * Enter or a click plays the episode at that position in mSerialList, always from time 0
	 * because saved progress is not read here.
	 */
	private void setupGridViews2(View view) {
		gv = ((GridView)view.findViewById(R.id.gv));
        mAdapter = new MyAdapter(this, R.layout.program_adapter_btn,mPagerItem);
		gv.setAdapter(mAdapter);
		gv.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
			if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
				switch (arg1) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				// go play		
				Intent intent = new Intent(ProgramDetailActivity.this, ActFullOsplayer.class);
		        intent.putExtra("item", new PlayItemOut(mId,mProgramInfoData.t,
		        		mSerialList.get(gv.getSelectedItemPosition()).url,null, null, 0, 0,-1,-1,mId));
		        startActivity(intent);
				return true;
				default:
				break;
				}
			}
			return false;
			}
		});
		gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	
		        Intent intent = new Intent(ProgramDetailActivity.this, ActFullOsplayer.class);
		        intent.putExtra("item", new PlayItemOut(mId,mProgramInfoData.t,mSerialList.get(arg2).url,
		        		null, null, 0,0,-1,-1,mId));
		        startActivity(intent);
            }
        });
		// Page 0 is requested at once, or served from mSerialMap if it was loaded before.
		new GetTV2Task(0).execute();
	}
	/**
	 * Builds one button per page and records each page's numbers in mMap. For example, cnt 25 has
	 * remainder 5, so p is 3 and the labels are "1~10", "11~20" and "21~25". Each button's tag is
	 * its page index, and every button except the first gets an 8-pixel left gap.
	 */
	private void setupButtons(View view) {
        btnItem = (LinearLayout) view.findViewById(R.id.ll_btn);
        hv = (HorizontalScrollView) view.findViewById(R.id.hsv);
        int p = 0;
        if(mProgramInfoData.cnt % NUMBER_PAGE == 0){
            p = mProgramInfoData.cnt / NUMBER_PAGE;
        }else{
            p = (mProgramInfoData.cnt / NUMBER_PAGE) + 1;
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BtnOnFocusChangeListener listener = new BtnOnFocusChangeListener();
        BtnOnKeyDownListener keyListener = new BtnOnKeyDownListener();
        BtnClickListener clickListener = new BtnClickListener();
        mBtns = new Button[p];
        for (int i = 0; i < p; i++) {
            List<String> list = new ArrayList<String>();
            mBtns[i] = (Button) inflater.inflate(R.layout.juji_hsv_btn, null);
            // The tag is the page index; listeners read it back, and findViewWithTag(mCurrentPage)
            // finds the button for the current page.
            mBtns[i].setTag(i);
            mBtns[i].setOnFocusChangeListener(listener);
            mBtns[i].setOnKeyListener(keyListener);
            mBtns[i].setOnClickListener(clickListener);
            if (i != (p - 1)) {
                // With NUMBER_PAGE at 10, for i = 1 the label is
                // "11~20" and the page holds "11" to "20".
                mBtns[i].setText(((i * NUMBER_PAGE) + 1) + "~" + (i + 1) * NUMBER_PAGE);
                for (int j = (i * NUMBER_PAGE) + 1; j <= (i + 1) * NUMBER_PAGE; j++) {
                    list.add(String.valueOf(j));
                }
            } else {
                // The last page ends at cnt instead of a full multiple of NUMBER_PAGE.
                mBtns[i].setText(((i * NUMBER_PAGE) + 1) + "~" + mProgramInfoData.cnt);
                for (int j = (i * NUMBER_PAGE) + 1; j <= mProgramInfoData.cnt; j++) {
                    list.add(String.valueOf(j));
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(230, 70);
            if( i != 0 ){
            	params.setMargins(8, 0, 0, 0);
            }
            btnItem.addView(mBtns[i], params);
            mMap.put(i, list);
        }
	}
	/**
	 * Same page count, labels, tags and mMap lists as setupButtons, but the focus and click
	 * listeners fetch each page's episodes from the server instead of showing the local numbers.
	 * The container and button array come from this dialog, replacing those of any earlier dialog.
	 */
	private void setupButtons2(View view) {
        btnItem = (LinearLayout) view.findViewById(R.id.ll_btn);
        hv = (HorizontalScrollView) view.findViewById(R.id.hsv);
        int p = 0;
        if(mProgramInfoData.cnt % NUMBER_PAGE == 0){
            p = mProgramInfoData.cnt / NUMBER_PAGE;
        }else{
            p = (mProgramInfoData.cnt / NUMBER_PAGE) + 1;
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BtnOnFocusChangeListener2 listener = new BtnOnFocusChangeListener2();
        BtnOnKeyDownListener keyListener = new BtnOnKeyDownListener();
        BtnClickListener2 btnListener = new BtnClickListener2();
        mBtns = new Button[p];
        for (int i = 0; i < p; i++) {
            List<String> list = new ArrayList<String>();
            mBtns[i] = (Button) inflater.inflate(R.layout.juji_hsv_btn, null);
            mBtns[i].setTag(i);
            mBtns[i].setOnFocusChangeListener(listener);
            mBtns[i].setOnKeyListener(keyListener);
            mBtns[i].setOnClickListener(btnListener);
            if (i != (p - 1)) {
                mBtns[i].setText(((i * NUMBER_PAGE) + 1) + "~" + (i + 1) * NUMBER_PAGE);
                for (int j = (i * NUMBER_PAGE) + 1; j <= (i + 1) * NUMBER_PAGE; j++) {
                    list.add(String.valueOf(j));
                }
            } else {
                mBtns[i].setText(((i * NUMBER_PAGE) + 1) + "~" + mProgramInfoData.cnt);
                for (int j = (i * NUMBER_PAGE) + 1; j <= mProgramInfoData.cnt; j++) {
                    list.add(String.valueOf(j));
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(230, 70);
            if( i != 0 ){
            	params.setMargins(8, 0, 0, 0);
            }
            btnItem.addView(mBtns[i], params);
            mMap.put(i, list);
        }
	}
	 /**
	  * Moves focus to the selected view only on the first selection after flag was set, so later
	  * selections leave focus alone.
	  */
	 OnItemSelectedListener mOnItemSelectedListener = new OnItemSelectedListener() {
	 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(flag){
		 flag = false;
		 view.requestFocus();
		}
	}
	 public void onNothingSelected(AdapterView<?> arg0) {
		 }
	 };
	 /**
	  * Shows the clicked page from mMap and makes it the current page used by the flip keys.
	  */
	 class BtnClickListener implements OnClickListener {

	        @Override
	        public void onClick(View arg0) {
	            int i = (Integer) arg0.getTag();
	            mCurrentPage = i;
	            mPagerItem.clear();
	            List<String> list = mMap.get(i);
	            for (int j = 0; j < list.size(); j++) {
	                mPagerItem.add(list.get(j));
	            }
	            mAdapter.notifyDataSetChanged();
	        }

	    }
	 
	 /**
	  * Loads the clicked page through GetTV2Task, using the button's tag as the page index.
	  */
	 class BtnClickListener2 implements OnClickListener {

	        @Override
	        public void onClick(View arg0) {
	            int i = (Integer) arg0.getTag();
	            new GetTV2Task(i).execute();
	            
	        }

	    }
	 
	 /**
	  * Runs on both gaining and losing focus, so either way the grid switches to that button's
	  * page.
	  */
	 class BtnOnFocusChangeListener implements OnFocusChangeListener {
		 @Override
		 public void onFocusChange(View arg0, boolean arg1) {
			 int i = (Integer) arg0.getTag();
			 mCurrentPage = i;
			 mPagerItem.clear();
			 List<String> list = mMap.get(i);
			 for (int j = 0; j < list.size(); j++) {
		        mPagerItem.add(list.get(j));
			 }
			 mAdapter.notifyDataSetChanged();
			}
	 }
	 /**
	  * Only gaining focus starts a load; after the first successful load each page comes from
	  * mSerialMap without another request.
	  */
	 class BtnOnFocusChangeListener2 implements OnFocusChangeListener {
		 @Override
		 public void onFocusChange(View arg0, boolean arg1) {
			 int i = (Integer) arg0.getTag();
			 if(arg1){
				 new GetTV2Task(i).execute();
			 }
		 }
	}
	 /**
	  * Right on the last page button is consumed, so focus cannot leave the row to the right; up
	  * selects the first grid cell; all other keys pass through. There is no action check, so
	  * key-down and key-up are both handled.
	  */
	 class BtnOnKeyDownListener implements OnKeyListener {

	        @Override
	        public boolean onKey(View arg0, int arg1, KeyEvent arg2) {

	            int tag = (Integer) arg0.getTag();
	            switch (arg1) {
	                case KeyEvent.KEYCODE_DPAD_DOWN:
	                    break;
	                case KeyEvent.KEYCODE_DPAD_RIGHT:
	                    if (tag == (mBtns.length - 1)) {
	                        return true;
	                    }
	                    break;
	                case KeyEvent.KEYCODE_DPAD_LEFT:
	                    break;
	                case KeyEvent.KEYCODE_DPAD_UP:
	                    gv.setSelection(0);
	                    break;

	            }
	            return false;
	        }

	    }

	 /**
	  * Keeps mPagerItem as its list, which is why refilling that list and calling
	  * notifyDataSetChanged redraws the grid.
	  */
	 class MyAdapter extends ArrayAdapter<String> {

	        public MyAdapter(Context context, int textViewResourceId, List<String> objects) {
	            super(context, textViewResourceId, objects);
	        }
	    }
	 /**
	  * Down focuses the button of the current page, found by its tag. Left on the first cell moves
	  * to the previous page and selects its cell 9. Right on cell 9 moves to the next page unless
	  * this is the last one, e.g. on "11~20" pressing right at "20" shows page 2 with "21"
	  * selected.
	  */
	 class OnFlipKeyListener implements OnKeyListener {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            GridView gridView = (GridView) v;
	            int position = gridView.getSelectedItemPosition();
	            if (event.getAction() == KeyEvent.ACTION_DOWN) {

	                switch (keyCode) {
	                    case KeyEvent.KEYCODE_DPAD_DOWN:
	                        Button btn = (Button) btnItem.findViewWithTag(mCurrentPage);
	                        btn.requestFocus();
	                        break;
	                    case KeyEvent.KEYCODE_DPAD_LEFT:
	                        // flip to the previous page of episodes
	                        if (position == 0 && mCurrentPage != 0) {
	                            mCurrentPage--;
	                            mPagerItem.clear();
	                            List<String> list = mMap.get(mCurrentPage);
	                            for (int j = 0; j < list.size(); j++) {
	                                mPagerItem.add(list.get(j));
	                            }
	                            mAdapter.notifyDataSetChanged();
	                            gridView.setSelection(NUMBER_PAGE - 1);
	                        }
	                        break;
	                    case KeyEvent.KEYCODE_DPAD_RIGHT:
	                        // flip to the next page of episodes
	                        if (position == (NUMBER_PAGE - 1) && mCurrentPage != (mBtns.length - 1)) {
	                            mCurrentPage++;
	                            mPagerItem.clear();
	                            List<String> list = mMap.get(mCurrentPage);
	                            for (int j = 0; j < list.size(); j++) {
	                                mPagerItem.add(list.get(j));
	                            }
	                            mAdapter.notifyDataSetChanged();
	                            gridView.setSelection(0);
	                        }
	                        break;
	                    case KeyEvent.KEYCODE_DPAD_CENTER:
	                    case KeyEvent.KEYCODE_ENTER:
	                        // The selected cell's text is the episode number, which is sent on as
	                        // nid.
	                        String s = mPagerItem.get(position);
	                        new GetTVTask(s).execute();
	                        return true;

	                }
	            }

	            return false;
	        }
	    }

	 /**
	  * Fetches the record for episode nid and plays the address of the first element in its
	  * "list". A progress dialog stays up while it runs. The player intent also carries isTV and
	  * nid.
	  */
	 protected class GetTVTask extends AsyncTask<Integer, Integer, Integer>{

			JSONObject json;
			ProgressDialog pd;
	        String nid;
	        public GetTVTask(String nid){
	            this.nid = nid;
	        }
	        protected void onPreExecute() {
	       	 if(pd == null){
	        	 pd = new ProgressDialog(ProgramDetailActivity.this);
	        	 pd.setMessage("请稍后。。");
	        	 }
	       	 pd.show();
	       	 
	        }

			protected void onPostExecute(Integer result){
				if(result == 0){
	                String url = json.optJSONArray("list").optJSONObject(0).optString("url");
	                String str = mSP.getValue(mProgramInfoData.t);
	                int time = 0;
	                // Requiring the "<nid>_" prefix keeps progress from another episode out: with
	                // nid "5", "5_300" gives time 300, but "15_300" does not match and time stays
	                // 0.
	                if(str != null && str.startsWith(nid + "_")){
	                	String[] strs = str.split("_");
	                	// The saved time is reused only for the episode it was saved under.
	                	time = Integer.parseInt(strs[1]);
	                }
	                Intent intent = new Intent(ProgramDetailActivity.this, ActFullOsplayer.class);
	                intent.putExtra("item", new PlayItemOut(mId,mProgramInfoData.t,url,null,null, time,Integer.parseInt(nid),-1,-1,mId));
	                intent.putExtra("isTV", true);
	                intent.putExtra("nid", nid);
	                startActivity(intent);
	       	 
	      
				}else{
					Toast.makeText(ProgramDetailActivity.this, R.string.msg_network_err, Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed after success and after failure alike.
				pd.dismiss();
			}
			/**
			 * Returns 0 for any non-null reply and 2 otherwise; only onPostExecute touches the
			 * views.
			 */
			protected Integer doInBackground(Integer... arg0) {
				json = mApp.mHCH.programSerial(mProgramInfoData.id, 0, nid, 0);
				if(json != null){
					return 0;
				}
				return 2;
			}
		}
	 /**
	  * Loads page index of the episode list, or takes it from mSerialMap, then makes it the
	  * displayed page: mSerialList gets the beans and mPagerItem gets their numbers.
	  */
	 protected class GetTV2Task extends AsyncTask<Integer ,Integer ,Integer>{
		 List<ProgramSerialBean> list;
		 JSONObject json;
		 ProgressDialog pd;
		 int index;
		 public GetTV2Task(int index){
			 this.index = index;
		 }
		 
		 protected void onPreExecute() {
			 if(pd == null){
	        	 pd = new ProgressDialog(ProgramDetailActivity.this);
	        	 pd.setMessage("请稍后。。");
	         }
	       	 pd.show();
	       	
		 }
		 protected void onPostExecute(Integer result) {
			 if(result == 0){
				 // A null list means doInBackground found no cached page, so the reply is parsed
				 // here and cached under index.
				 if(list == null){
					 list = new ArrayList<ProgramSerialBean>();
					 JSONArray ja = json.optJSONArray("list");
					 for (int i=0;i<ja.length();i++) {
						 JSONObject jo = ja.optJSONObject(i);
						 ProgramSerialBean item = ProgramSerialBean.parse(jo);
						 list.add(item);
					 }
					 mSerialMap.put(index, list);
				 }
				 mSerialList = list;
				 mPagerItem.clear();
				 for (int i= 0;i < list.size();i++) {
					 mPagerItem.add(String.valueOf(list.get(i).no));
				 }
				 mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ProgramDetailActivity.this, R.string.msg_network_err, Toast.LENGTH_SHORT).show();
			}
			pd.dismiss();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// pages already loaded are served from the cache
			list = mSerialMap.get(index);
			if(list != null){
				 return 0;
			}else{
				 json = mApp.mHCH.programSerial(mProgramInfoData.id, 0, null, index);
				 if (json != null) {
					 return 0;
				 } 
			}
			return 2;
		}
	 }
	/**
	 * Creates a fresh related list before fetching, then adds one tile per parsed element; on
	 * failure no tiles appear and no message is shown.
	 */
	protected class GetCorrelation extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		protected void onPreExecute() {
			mCorrelationList = new ArrayList<ListViewData>();
		}

		protected void onPostExecute(Integer result) {
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					ListViewData item = ListViewData.getListViewData(jo);
					mCorrelationList.add(item);
				}				
				for(int i =0;i< mCorrelationList.size();i++){
					addCorrelateItem(i);
				}
			}
		}

		protected Integer doInBackground(Integer... arg0) {
			json = mApp.mHCH.programCorrelation(mId);
			if (json != null) {
				return 0;
			}

			return 2;
		}
	}

	/**
	 * Progress dialog for GetDetailTask only; the episode tasks each keep their own.
	 */
	ProgressDialog pd;

	/**
	 * Cancelling the progress dialog cancels the task, and a cancelled AsyncTask skips
	 * onPostExecute, so nothing is set up. A failed fetch only closes the dialog, which leaves the
	 * views empty and the buttons unwired.
	 */
	protected class GetDetailTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject jo;

		

		protected void onPreExecute() {
			pd = new ProgressDialog(ProgramDetailActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			pd.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result == 0) {
				// Parsing uses mId; the related-program fetch starts only after the detail has
				// succeeded.
				mProgramInfoData = ProgramInfoData.parse(jo, mId);
				setupDetail();
				new GetCorrelation().execute();
				
			}
		}

		protected Integer doInBackground(Integer... arg0) {
			jo = mApp.mHCH.programDetail(mId);
			if (jo != null) {
				return 0;
			}

			return 2;
		}
	}


}
