/*
 * Shows the locally stored viewing history as pages of a six-column grid inside a ZViewFlipper,
 * with a "current/total" label. GetListTask reads one page from LocalHistoryDBHelper off the UI
 * thread, then builds that page's grid on the UI thread and appends it to both gridviews and the
 * flipper, so the list index and the flipper child index both equal the zero-based page number.
 * Loading stays one page ahead: page 0 chains page 1, and nextApps asks for the next page once the
 * last loaded one is shown. Horizontal flings, D-pad moves past a grid edge and the arrow buttons
 * wired by setupPageCursor all turn pages through the shared mCurrentPage.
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
import com.dalravel.tv.utils.LocalHistoryDBHelper;
import com.dalravel.tv.utils.ZViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment{
	/**
	 * A fling turns a page only when it travels more than this many pixels along x and its x
	 * velocity exceeds SWIPE_THRESHOLD_VELOCITY pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Splits the history total into pages with rounding up: 25 entries give 25/12 + 1 = 3 pages,
	 * and 24 entries give exactly 2.
	 */
	private static final int MAX_PER_PAGE = 12;
	private ZViewFlipper mViewFlipper;
	private TextView  mPageCursor;
	private GestureDetector gestureDetector;
	private HistoryActivity parent;
	private int mCurrentPage;
	private ImageLoader mImageLoader;
	private int  mTotalPage;
	private ZhaduiApplication mApp;
	private LayoutInflater mInflater;
	/**
	 * Holds one GridView per loaded page, in page order. Its size tells nextApps and the page-turn
	 * checks how far loading has got.
	 */
	private List<View> gridviews;
	private ImageFetcher mImageFetcher;
	private LocalHistoryDBHelper mDB;
	private CategoryBean mItem;

	public HistoryFragment() {
	}

	/**
	 * An instance built with the empty constructor keeps a null mImageLoader, and that null is
	 * passed unchanged to every ProgramsAdapter.
	 */
	public HistoryFragment(ImageLoader mImageLoader) {
		this.mImageLoader=mImageLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These casts throw unless the host is a HistoryActivity whose application is a
		// ZhaduiApplication.
		mApp = (ZhaduiApplication) getActivity().getApplication();
		parent = (HistoryActivity) getActivity();
		gridviews=new ArrayList<View>();
		mImageFetcher = new ImageFetcher(getActivity(), 0);
		mDB=new LocalHistoryDBHelper(parent);
		// The gesture field is assigned when the fragment is constructed, so it is already
		// non-null when onCreate builds the detector.
		gestureDetector = new GestureDetector(gesture);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.search_new, null);
		mPageCursor = (TextView) view.findViewById(R.id.pagecursor);
		mInflater=inflater;
		return view;
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts counting pages from 0 again and loads its own grids.
        mCurrentPage=0;
        gridviews.clear();
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewFlipper = (ZViewFlipper) view.findViewById(R.id.myviewpager);
		setupViewPager();
		// The clear button belongs to the host activity. Pressing it calls mDB.clear() and removes
		// every page view from the flipper.
		parent.clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDB.clear();
				mViewFlipper.removeAllViews();
			}
		});
		// Loading from page 0 starts only on the first view of this fragment, or after
		// onDestroyView has emptied gridviews.
		if (gridviews != null && gridviews.size() == 0) {
			new GetListTask(0).execute();
		}
	}

	/**
	 * Each arrow turns one page through previousApps or nextApps.
	 */
	public void setupPageCursor(View view) {
		ImageView pre=(ImageView) view.findViewById(R.id.iv_prevpage);
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousApps();
			}
		});
		ImageView next=(ImageView)view.findViewById(R.id.iv_nextpage);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextApps();
			}
		});
	}

	/**
	 * Callers check mCurrentPage > 0 first. The label changes before the flip, so moving back from
	 * index 2 of 3 shows "2/3".
	 */
	protected void previousApps() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(parent,
				R.anim.slide_in_left));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent,
				R.anim.slide_out_right));
		mCurrentPage--;
		mPageCursor.setText((mCurrentPage + 1) + "/" + mTotalPage);
		mViewFlipper.showPrevious();
	}

	protected void nextApps() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(parent,
				R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent,
				R.anim.slide_out_left));
		mCurrentPage++;
		mPageCursor.setText((mCurrentPage + 1) + "/" + mTotalPage);
		mViewFlipper.showNext();
		// Preload the following page once the last loaded one is shown
		if (mCurrentPage + 1 == gridviews.size()) {
			// With pages 0 and 1 loaded, moving to page 1 makes 1 + 1 == 2, which fetches page 2.
			new GetListTask(mCurrentPage + 1).execute();
		}
	}

	private void initGridView(final ArrayList<ListViewData> data) {
		GridView gv = (GridView) mInflater.inflate(R.layout.all_program_grid,
				null, false);
		// The value 6 is the column count OnFlipKeyListener uses to find row and column edges, so
		// it has to match the grid's layout.
		gv.setOnKeyListener(new OnFlipKeyListener(6));
		gv.setOnTouchListener(gridTouch);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListViewData item = data.get(position);
				startActivity(new Intent(getActivity(),ProgramDetailActivity.class).putExtra("item", item).putExtra("titlePath", ""));
			}
		});
		gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ProgramsAdapter adapter=new ProgramsAdapter(getActivity(), data, mImageFetcher, mImageLoader);
		gv.setAdapter(adapter);
		// Adding the grid to both places in one call keeps gridviews and the flipper children in
		// step.
		gridviews.add(gv);
		mViewFlipper.addView(gv);
	}

  View.OnTouchListener gridTouch=new View.OnTouchListener() {
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Every gesture callback returns false, so the grid still receives each event for its own
		// scrolling and item clicks.
		return gestureDetector.onTouchEvent(event);
	}
  };
  
  GestureDetector.OnGestureListener gesture = new GestureDetector.OnGestureListener() {
  	@Override
  	public boolean onDown(MotionEvent e) {
  		return false;
  	}

  	@Override
  	public boolean onFling(MotionEvent e1, MotionEvent e2,
  			float velocityX, float velocityY) {
  		// A swipe to the left, e.g. from x 500 to x 350 (150 > 120), turns forward, but only to a
  		// page that is already loaded.
  		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
  				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
  			if (mCurrentPage + 1 < gridviews.size()
  					&& mCurrentPage < mTotalPage) {
  				nextApps();
  			}
  		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
  				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
  			if (mCurrentPage > 0) {
  				previousApps();
  			}
  		}
  		return false;
  	}

  	@Override
  	public void onLongPress(MotionEvent e) {
  	}

  	@Override
  	public boolean onScroll(MotionEvent e1, MotionEvent e2,
  			float distanceX, float distanceY) {
  		return false;
  	}

  	@Override
  	public void onShowPress(MotionEvent e) {
  	}

  	@Override
  	public boolean onSingleTapUp(MotionEvent e) {
  		return false;
  	}
  };

	private void setupViewPager() {
	}
	
	/**
	 * Loads the history page given by index. A result of 0 means the query returned a cursor; 2
	 * means it returned null, and then nothing is shown.
	 */
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {
		Cursor cur;
		int index;
		public GetListTask(int index) {
			this.index=index;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				ArrayList<ListViewData> mData=new ArrayList<ListViewData>();
				// An empty cursor still produces an empty grid page.
				while(cur.moveToNext())
				{
					int id=cur.getInt(cur.getColumnIndex("vid"));
				    int c=cur.getInt(cur.getColumnIndex("c"));
				    String g=cur.getString(cur.getColumnIndex("g"));
				    String t=cur.getString(cur.getColumnIndex("t"));
				    String img=cur.getString(cur.getColumnIndex("img"));
				    ListViewData data=new ListViewData(id,c,img,t,g);
				    mData.add(data);
				}
				// The cursor is drained and closed before the isAdded check, so it is released
				// even when the page is dropped.
				cur.close();
				// A page that comes back after the fragment has left its activity (as the one the
				// system restores and the activity then replaces) is dropped.
				if (!isAdded())
					return;
				int n=mDB.getTotal();
				// The page count is recomputed from the current database total on every page load.
				mTotalPage=n%MAX_PER_PAGE==0?n/MAX_PER_PAGE:n/MAX_PER_PAGE+1;
				initGridView(mData);
				// Only the first page sets the label, takes focus and chains the second page;
				// nextApps requests the pages after that.
				if(index==0){
					mPageCursor.setText((index + 1) + "/" + mTotalPage);
					gridviews.get(0).requestFocus();
					new GetListTask(index + 1).execute();
				}
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			cur = mDB.selectCurrentPage(index);
		if(cur!=null)
			return 0;
			else
				return 2;
		}
	}
	
	// Turns pages when the D-pad moves past the left or right edge of the grid
	class OnFlipKeyListener implements View.OnKeyListener {
		int column;

		public OnFlipKeyListener(int column) {
			super();
			this.column = column;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			GridView gridView = (GridView) v;
			// Positions are zero-based and row-major; 8 items in 6 columns make 2 rows.
			int position = gridView.getSelectedItemPosition();
			int sumCount = gridView.getCount();
			int row;
			if (sumCount % column == 0) {
				row = sumCount / column;
			} else {
				row = sumCount / column + 1;
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// Returning false on the top row lets normal focus search move focus out of
					// the grid.
					if (position < column) {
						return false;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// On the last row the key is consumed, so focus cannot leave downward. With 2
					// rows of 6, positions above 6*(2-1)-1 = 5 match.
					if (position > column * (row - 1) - 1) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// The left edge always consumes the key and turns back only when a previous
					// page exists.
					if (position % column == 0) {
						if (mCurrentPage > 0) {
							previousApps();
						}
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// At the right edge, or on the last item of a short row, the key is consumed.
					// The page turns only if the next page is already loaded.
					if (position % column == column - 1) {
						if (mCurrentPage + 1 < gridviews.size()
								&& mCurrentPage < mTotalPage) {
							nextApps();
						}
						return true;
					}else if(sumCount==position+1){
						return true;
					}
					break;
				}
			} else {
				// The matching key-up on the last item is consumed as well.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (sumCount == position+1) {
						return true;
					}
					break;
				}
			}
			return false;
		}
	}
}
