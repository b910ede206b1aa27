/*
 * Lists locally stored favorites as pages of six-column grids in a ZViewFlipper. onViewCreated
 * starts GetListTask for page 0. Each task queries one page from LocalFavDBHelper in the
 * background, builds ListViewData on the UI thread and hands it to initGridView, which appends a
 * grid to both mGridViews and the flipper. Page 0's task loads page 1. After that, each nextApps
 * that lands on the last loaded page loads one more, keeping the page after the current one ready.
 * D-pad presses at grid edges and horizontal flings call nextApps and previousApps, which move the
 * flipper and keep mCurrentPage and the cursor in step.
 */
package com.dalravel.tv.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dalravel.image.ImageFetcher;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.ProgramsAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.utils.LocalFavDBHelper;
import com.dalravel.tv.utils.ZViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class FavFragment extends Fragment {
	
	private ZhaduiApplication mApp;
	/**
	 * Host activity, used as the context for animations and the database helper.
	 */
	private FavActivity parent;
	
	private CategoryBean mItem;
		
	private LayoutInflater mInflater;
	
	private ImageFetcher mImageFetcher;

	/**
	 * Index is the zero-based page number; the flipper's children are in the same order.
	 */
	private List<View> mGridViews;
	/**
	 * Zero-based page shown; only nextApps and previousApps change it, together with the flipper.
	 */
	private int mCurrentPage;
	
	/**
	 * Page count from the database row total, figured at twelve rows to a page.
	 */
	private int mTotalPage;
	
	private TextView mPageCursor;
	/**
	 * Source of both the page cursors and the total row count.
	 */
	private LocalFavDBHelper mDB;

	private ZViewFlipper mViewFlipper;  
	
	 /**
	  * Hands each touch on a grid to gestureDetector and returns its answer, so a fling can turn
	  * the page.
	  */
	 View.OnTouchListener gridTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	
	 private GestureDetector gestureDetector;  
	 /**
	  * A fling turns a page only when it travels more than SWIPE_MIN_DISTANCE pixels horizontally
	  * at more than this many pixels per second.
	  */
	 private static final int SWIPE_THRESHOLD_VELOCITY = 200;  
	 private static final int SWIPE_MIN_DISTANCE = 120;
	 
	private ImageLoader mImageLoader;
	
	/**
	 * With this constructor mImageLoader stays null, and grids get a ProgramsAdapter with no
	 * loader.
	 */
	public FavFragment(){
	}

	public FavFragment(ImageLoader mImageLoader){
		this.mImageLoader = mImageLoader;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (ZhaduiApplication)getActivity().getApplication();
		
		parent = (FavActivity)getActivity();
		
		mGridViews = new ArrayList<View>();
		
		mImageFetcher = new ImageFetcher(getActivity(),0);
		mDB = new LocalFavDBHelper(parent);
		//实例化GestureDetector  
		gestureDetector = new GestureDetector(gesture);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The search_new layout supplies the cursor text, the arrows and the flipper.
		View view = inflater.inflate(R.layout.search_new, null);
		mPageCursor = (TextView)view.findViewById(R.id.pagecursor);
		mInflater = inflater;
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The grids belong to the old flipper, so onViewCreated fetches the pages again.
		mCurrentPage = 0;
		mGridViews.clear();
	}
	
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// In this layout R.id.myviewpager is a ZViewFlipper, not a ViewPager.
		mViewFlipper = (ZViewFlipper) view.findViewById(R.id.myviewpager);
		setupViewPager();
		// The list is empty on first creation and after onDestroyView, so only then does loading
		// restart from page 0.
		if (mGridViews != null && mGridViews.size() == 0)
			new GetListTask(0).execute();
		
	}
	
	/**
	 * Wires the previous and next arrows found in the given view to previousApps and nextApps.
	 */
	public void setupPageCursor(View view) {
		ImageView pre = (ImageView) view.findViewById(R.id.iv_prevpage);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				previousApps();
			}
		});
		ImageView next = (ImageView) view.findViewById(R.id.iv_nextpage);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextApps();
			}
		});
	}
	
	/**
	 * Slides the previous grid in from the left; callers check mCurrentPage > 0 first.
	 */
	protected void previousApps() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_in_left));  
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_out_right));
		mCurrentPage--;
		mPageCursor.setText(new StringBuilder().append(mCurrentPage+1).append("/").append(mTotalPage).toString());
		mViewFlipper.showPrevious();
	}

	protected void nextApps() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_in_right));  
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_out_left));  
		mCurrentPage++;
		mPageCursor.setText(new StringBuilder().append(mCurrentPage+1).append("/").append(mTotalPage).toString());
		mViewFlipper.showNext();
		// From page 0 with 2 grids loaded, this moves to page 1, and 1 + 1 == 2 requests page 2.
		if (mCurrentPage + 1 == mGridViews.size()) {
			new GetListTask(mCurrentPage + 1).execute();
		}
	
	}
	
	private void initGridView(final  ArrayList<ListViewData> data){
		GridView gv =(GridView)mInflater.inflate(R.layout.all_program_grid, null, false);

		// Six columns, matching the edge checks in OnFlipKeyListener.
		gv.setOnKeyListener(new OnFlipKeyListener(6));
		gv.setOnTouchListener(gridTouch);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked position, which indexes the same list the adapter shows.
				ListViewData item = data.get(arg2);
				// Favorites carry no category, so the detail screen gets an empty "titlePath".
				startActivity(new Intent(getActivity(), ProgramDetailActivity.class).putExtra("item", item).putExtra("titlePath",""));
			}
		});
			
		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});


		ProgramsAdapter adapter = new ProgramsAdapter(getActivity(), data, mImageFetcher,mImageLoader);
		
		gv.setAdapter(adapter);
		
		mGridViews.add(gv);
		// Flipper child order must match mGridViews order, because both are indexed by page.
		mViewFlipper.addView(gv);
	}
	
	private void setupViewPager(){
	}
	
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Zero-based page number handed to selectCurrentPage.
		 */
		int index;
		/**
		 * Set on the background thread, then read and closed in onPostExecute.
		 */
		Cursor cur;
		public GetListTask(int pageIndex) {
			this.index = pageIndex;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Result 2, a null cursor, adds no grid.
			switch (result) {
			case 0:
				ArrayList<ListViewData> mData= new ArrayList<ListViewData>();
				
				// Columns are looked up by name for each row.
				while(cur.moveToNext()){
					int id = cur.getInt(cur.getColumnIndex("vid"));
					int c = cur.getInt(cur.getColumnIndex("c"));
					String img = cur.getString(cur.getColumnIndex("img"));
					String t = cur.getString(cur.getColumnIndex("t"));
					String g = cur.getString(cur.getColumnIndex("g"));
					System.out.println("id:"+id);
					ListViewData item = new ListViewData(id, c,img, t, g);
					mData.add(item);
				}
				// The cursor is closed before the isAdded check, so a dropped page still releases
				// it.
				cur.close();
				// A page that comes back after the fragment has left its activity (as the one the
				// system restores and the activity then replaces) is dropped.
				if (!isAdded())
					return;
				//每页12项，计算页数
				int n = mDB.getTotal();
				// 25 rows give 25 / 12 + 1 = 3 pages, 24 give 2, and 0 give 0.
				mTotalPage = n%12==0?n/12:n/12+1;
				initGridView(mData);
				// 第一次设置当前页，并预加载下一页
				if (index == 0) {
					mPageCursor.setText(new StringBuilder().append(index+1).append("/").append(mTotalPage).toString());
					
					// Focus goes into the first grid so the D-pad starts there.
					mGridViews.get(0).requestFocus();
					
					// Page 1 is requested whatever mTotalPage is.
					new GetListTask(index+1).execute();
				}
				
				break;

				
			default:
				
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			cur = mDB.selectCurrentPage(index);
			return cur != null ? 0 : 2;
		}
	}

	/**
	 * Handles D-pad presses at the edges of a grid laid out in the given number of columns.
	 */
	class OnFlipKeyListener implements View.OnKeyListener{

		int column;
		public OnFlipKeyListener(int column){
			this.column=column;
		}
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			GridView gridView = (GridView)v;
			int position = gridView.getSelectedItemPosition();
			
		
			int sumCount = gridView.getCount();
			// Row count rounded up; 10 items in 6 columns give 2 rows.
			int row = sumCount%column==0?sumCount/column:sumCount/column+1;
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					if (position < column) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Bottom row: with 10 items in 2 rows, positions above 5 (6 to 9) consume
					// Down.
					if (position > (column)*(row-1)-1) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (position % column == column - 1) {
						// Turns the page only if the next grid is loaded; the key is consumed
						// either way.
						if (mCurrentPage + 1 < mGridViews.size() && mCurrentPage < mTotalPage) {
							nextApps();
						}
						return true;
					}
					//最后一个
					if (sumCount == position+1) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Leftmost column (positions 0, 6) turns back unless on page 0, and consumes
					// the key either way.
					if (position % column == 0) {
						if (mCurrentPage > 0) {
							previousApps();
						}
						return true;
					}
					break;
				default:
					break;
				}
			}else {
				// Events other than key-down for Right on the last item are consumed too, matching
				// the key-down case.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					
					//最后一个
					if (sumCount == position+1) {
						return true;
					}
					break;
				default:
					break;
				}
			}
			
			// Other keys go on to the grid's own focus movement.
			return false;
		}

	}
	
	/**
	 * Only onFling acts; the other callbacks return false or do nothing.
	 */
	GestureDetector.OnGestureListener gesture = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A right-to-left fling shows the next loaded page and a left-to-right fling the
			// previous one, if there is one. Returning false leaves the event unconsumed.
			if(e1.getX()-e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
				//滑向左边  
				if (mCurrentPage + 1 < mGridViews.size()) {
					nextApps();
				}
			}else if(e2.getX()-e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){  
				//滑向右边  
				if (mCurrentPage > 0) {
					previousApps();
				}
			} 
			return false;
		}
	};
}
