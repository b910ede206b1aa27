package com.dalravel.tv.ui;

import android.content.Intent;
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
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.utils.ZViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each result page is a GridView added to the flipper in load order. So mGridViews.get(n) is page
 * n, counted from 0, and the server is asked for page n+1.
 */
public class SearchEndFragment extends Fragment {
    private ZViewFlipper mViewFlipper;
    private SearchEndActivity parent;
    private List<View> mGridViews;
    private LayoutInflater mInflater;
    private ZhaduiApplication mApp;
    private String mKey;
    private TextView mPageCursor;
    private ImageFetcher mImageFetcher;
    private ImageLoader mImageLoader;
    private int mCurrentPage;
    private int mTotalPage;
    // The page fetch last started; while it runs it fetches the page after the last one loaded.
    private GetListTask mTask;

    private GestureDetector gestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * The framework makes a restored fragment with this one. It has no loader, and SearchEndActivity
     * puts a new fragment in its place at once.
     */
    public SearchEndFragment() {
		super();
	}

    public SearchEndFragment(ImageLoader mImageLoader) {
		super();
		this.mImageLoader = mImageLoader;
	}
    
    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (ZhaduiApplication)getActivity().getApplication();
        parent = (SearchEndActivity) getActivity();
    	mKey=getArguments().getString("key");
    	mGridViews=new ArrayList<View>();
	    mImageFetcher=new ImageFetcher(getActivity(), 0);
	    gestureDetector=new GestureDetector(gesture);
    }

  @Override
  public View onCreateView(LayoutInflater inflater, 
      ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      View view = inflater.inflate(R.layout.search_new, null);
      mPageCursor=(TextView) view.findViewById(R.id.pagecursor);
      mInflater=inflater;
      return view;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
  	super.onViewCreated(view, savedInstanceState);
  	
  	mViewFlipper = (ZViewFlipper) view.findViewById(R.id.myviewpager);
  	setupViewPager();
  	
  	 // A fetch starts only when no page exists yet. After the view is recreated, mGridViews still
  	 // holds the old pages, so nothing is requested.
  	 if(mGridViews!=null&&mGridViews.size()==0){
		 new GetListTask(0).execute();
     }
  }
  
  @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the page counter is reset here. mGridViews keeps its pages. A fetch still running is
		// cancelled, so it adds no page to a fragment without its view.
		mCurrentPage=0;
		if(mTask!=null)
			mTask.cancel(true);
	}
  
  public void setupPageCursor(View view){
  	ImageView pre=(ImageView) view.findViewById(R.id.iv_prevpage);
  	pre.setOnClickListener(new View.OnClickListener() {
		
  		@Override
  		public void onClick(View v) {
  			previousApps();
  		}
		});
  	ImageView next=(ImageView) view.findViewById(R.id.iv_nextpage);
  	next.setOnClickListener(new View.OnClickListener() {
		
  		@Override
  		public void onClick(View v) {
  			nextApps();
  		}
		});
  }
  
  protected void previousApps() {
	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_in_left));
	mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_out_right));
	mCurrentPage--;
	mPageCursor.setText((mCurrentPage+1)+"/"+mTotalPage);
	mViewFlipper.showPrevious();
  }

  protected void nextApps() {
	mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_in_right));
	mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(parent, R.anim.slide_out_left));
	mCurrentPage++;
	mPageCursor.setText((mCurrentPage+1)+"/"+mTotalPage);
	mViewFlipper.showNext();
	// This prefetches the next page once the page now shown is the last one loaded, unless that
	// fetch is still running. For example, with two pages loaded, moving to index 1 requests
	// index 2, which is server page 3.
	if(mCurrentPage+1==mGridViews.size()&&(mTask==null||mTask.getStatus()==AsyncTask.Status.FINISHED)){
		new GetListTask(mCurrentPage+1).execute();
	}
  }
  View.OnTouchListener gridTouch=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
  
  protected class GetListTask extends AsyncTask<Integer, Integer, Integer>{
		JSONObject json;
		int index;
		
		public GetListTask(int i) {
			super();
			this.index = i;
		}

		@Override
		protected void onPreExecute() {
			mTask=this;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result==0){
				ArrayList<ListViewData> mData=new ArrayList<ListViewData>();
				JSONArray ja=json.optJSONArray("list");
				for(int i=0;i<ja.length();i++){
					JSONObject jo=ja.optJSONObject(i);
					int c=jo.optInt("c");
					int id=jo.optInt("vid");
					String t=jo.optString("t");
					String img=jo.optString("pic");
					ListViewData item=new ListViewData(id, c, img, t,null);
					mData.add(item);
				}
				// Each response overwrites "total", so the last page loaded sets the cursor's
				// denominator.
				mTotalPage=json.optInt("total");
				initGridView(mData);
				// After page 0 arrives, the cursor shows "1/total", its grid takes focus, and page
				// 1 is requested at once so a next page is ready.
				if(index==0){
					mPageCursor.setText((index+1)+"/"+mTotalPage);
					mGridViews.get(0).requestFocus();
					new GetListTask(index+1).execute();
				}
			}
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// index counts from 0, but the server page counts from 1.
			json=mApp.mHCH.searchList(mKey, index+1);
			// 0 means a response arrived. 2 means none did, and onPostExecute then does nothing.
			return (json!=null)?0:2;
		}
		
	}
  private void initGridView(final ArrayList<ListViewData> data){
	  GridView gv=(GridView) mInflater.inflate(R.layout.all_program_grid, null, false);
	  // The edge checks in OnFlipKeyListener assume 6 columns per row.
	  gv.setOnKeyListener(new OnFlipKeyListener(6));
	  gv.setOnTouchListener(gridTouch);
	  gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	  		@Override
	  		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	  				long arg3) {
	  			ListViewData item=data.get(arg2);
	  			startActivity(new Intent(getActivity(), ProgramDetailActivity.class).putExtra("item", item).putExtra("titlePath", "搜索"));
	  		}
	  	});
	  gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	  		@Override
	  		public void onItemSelected(AdapterView<?> arg0, View arg1,
	  				int arg2, long arg3) {
	  		}

	  		@Override
	  		public void onNothingSelected(AdapterView<?> arg0) {
	  			
	  		}
	  	});
	  ProgramsAdapter adapter=new ProgramsAdapter(getActivity(), data, mImageFetcher,mImageLoader);
	  gv.setAdapter(adapter);
	  mGridViews.add(gv);
	  mViewFlipper.addView(gv);
  }
  
  private void setupViewPager() {
	  
  }
  
  GestureDetector.OnGestureListener gesture =new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe of more than 120px to the left at over 200 px/s horizontally goes to the
				// next page, and the same to the right goes back, as the keys do: not past the first
				// page, the last loaded page or the total. Returning false still lets the grid see
				// the touch.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					if (mCurrentPage + 1 < mGridViews.size() && mCurrentPage + 1 < mTotalPage)
						nextApps();
				}else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					if (mCurrentPage > 0)
						previousApps();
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
  
  /**
   * This turns D-pad presses at the grid's edges into page flips, or consumes them so focus stays
   * inside the grid.
   */
  class OnFlipKeyListener implements View.OnKeyListener {
	  int column;
	  public OnFlipKeyListener(int column) {
		  this.column=column;
	  }

	  @Override
	  public boolean onKey(View v, int keyCode, KeyEvent event) {
		  GridView gridView = (GridView) v;
		  int position = gridView.getSelectedItemPosition();
		  int sumCount = gridView.getCount();      
		  int row;
			// The row count rounds up, so 14 items in 6 columns make 3 rows.
			if (sumCount % column == 0) {
				row = sumCount / column;
			} else {
				row = (sumCount / column) + 1;
			}

		  if (event.getAction() == KeyEvent.ACTION_DOWN) {
			  switch (keyCode) {
			  case KeyEvent.KEYCODE_DPAD_LEFT:
				  if (position % column == 0) {
					  if(mCurrentPage>0){
						  previousApps();  
					  }
					  return true; 
				  }
				  break;
			  case KeyEvent.KEYCODE_DPAD_RIGHT:
				  if (position % column == column - 1) {
					  // Right from the last column flips only when the next page is already
					  // loaded and within the total. The key is consumed either way, as is right on
					  // the final item.
					  if (mCurrentPage + 1 < mGridViews.size()&&mCurrentPage + 1<mTotalPage) {
						  nextApps(); 
					  }
					  return true;
				  } else if (sumCount == (position + 1)) {
					  return true;
				  }
				  break;
			  case KeyEvent.KEYCODE_DPAD_UP:
				  if (position < column) {
					  return true;
				  }
				  break;
			  case KeyEvent.KEYCODE_DPAD_DOWN:
				  // Down is consumed on the last row. With 3 rows of 6, that is positions 12 to
				  // 17.
				  if(position > (column) * (row - 1) - 1){
						return true;
				  }
				  break;
			  }
		  } else {
			  // The key-up for right on the final item is consumed as well.
			  switch (keyCode) {
			  case KeyEvent.KEYCODE_DPAD_RIGHT:
				  if (sumCount == (position + 1)) {
					  return true;
				  }
				  break;
			  }
		  }
		  return false;
	  }
  }
}
