/*
 * Fetches a category's program list from the server a page at a time and turns each page into a
 * grid. onCreate reads the category from the fragment arguments and creates the page list that
 * mAdapter also holds. onViewCreated wires the arrows, search button and pager, then starts
 * GetListTask for page 0 if no grids exist. Each task fetches JSON in the background and parses it
 * on the UI thread into ListViewData for initGridView. Page 0's task requests page 1, and
 * selecting a page requests the one after it. OnFlipKeyListener turns D-pad presses at grid edges
 * into page turns or focus moves.
 */
package com.dalravel.tv.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dalravel.image.ImageFetcher;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.ProgramsAdapter;
import com.dalravel.tv.adapter.TVViewPagerAdapter;
import com.dalravel.tv.bean.CategoryBean;
import com.dalravel.tv.bean.ListViewData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one category's programs as pages of grids in a ViewPager. Pages are fetched one at a time,
 * and each grid is appended to mGridViews in the order its fetch finishes.
 */
public class CategoryTabxFragment extends Fragment {
	
	/**
	 * Host activity, cast in onCreate; it supplies the dialog context, the search intent source,
	 * category_name for detail screens and selectedBtn for focus.
	 */
	private CategoryMainNewActivity parent;
	
	/**
	 * The category read from the "item" argument; its id picks which programs programList returns.
	 */
	private CategoryBean mItem;
		
	/**
	 * Kept from onCreateView so initGridView, run later from a task's onPostExecute, can inflate
	 * grids.
	 */
	private LayoutInflater mInflater;
	
	/**
	 * Holds mHCH, the client each GetListTask uses for the fetch.
	 */
	private ZhaduiApplication mApp;
	private ImageFetcher mImageFetcher;
	/**
	 * Built over the same list object as mGridViews, so appending to that list and notifying adds
	 * a page to the pager.
	 */
	private TVViewPagerAdapter mAdapter;	
	
	/**
	 * Index in this list is the zero-based page number, and the pager shows the grids in this
	 * order.
	 */
	private List<View> mGridViews;
	
	/**
	 * Zero-based page shown, set by onPageSelected; nextApps and previousApps step from it.
	 */
	private int mCurrentPage;
	
	/**
	 * Page count from the server's "total" field; it stays 0 until the first page arrives.
	 */
	private int mTotalPage;
	
	/**
	 * Shows "current/total" with a one-based current page, e.g. "2/5".
	 */
	private TextView mPageCursor;
	
	private Button search;
	/**
	 * Passed to every ProgramsAdapter so all grids share one image loader.
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * The page fetch last started. Pages are fetched one at a time, so while it runs it is the fetch
	 * of the page after the last one loaded.
	 */
	private GetListTask mTask;
	
	public CategoryTabxFragment(ImageLoader mImageLoader){
		this.mImageLoader = mImageLoader;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (ZhaduiApplication)getActivity().getApplication();
		
		// The arguments must carry a serializable CategoryBean under "item".
		mItem =(CategoryBean)getArguments().getSerializable("item");
		
		mGridViews= new ArrayList<View>();
		
		parent = (CategoryMainNewActivity)getActivity();
		
		mImageFetcher = new ImageFetcher(getActivity(),0);
		
		// mAdapter shares the empty list; grids are added to it as pages arrive.
		mAdapter = new TVViewPagerAdapter(getActivity(),mGridViews);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_tabx, null);
		mPageCursor = (TextView)view.findViewById(R.id.pagecursor);
		
		mInflater = inflater;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		previous = (ImageView) view.findViewById(R.id.iv_prevpage);
		previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previousApps();
				
			}
		});
		next = (ImageView) view.findViewById(R.id.iv_nextpage);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextApps();
				
			}
		});
		
		search = (Button) view.findViewById(R.id.search_btn);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search button opens SearchMainActivity from the host activity.
				startActivity(new Intent(parent,SearchMainActivity.class));
			}
		});
		
		viewPager = (ViewPager) view.findViewById(R.id.myviewpager);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
				// Selecting position 1 with mTotalPage 5 shows "2/5".
				mPageCursor.setText(new StringBuilder().append(arg0+1).append("/").append(mTotalPage).toString());
				
				// Preloads the page after the selected one unless the selected page is the last. A
				// page not fetched yet lies past the end of mGridViews, so get throws and the
				// catch starts that fetch, unless that fetch is still running.
				if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED)
					return;
				try {
					// No preload from the last page; with mTotalPage 3, selecting position 2
					// starts no fetch.
					if (arg0 != mTotalPage - 1) {
						if (mGridViews.get(arg0 + 1) == null) {
							new GetListTask(arg0 + 1).execute();
						}
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					new GetListTask(arg0 + 1).execute();
				}
			}
		});
		
		// The list is empty on first creation and after onDestroyView, so only then does loading
		// restart from page 0.
		if (mGridViews != null && mGridViews.size() == 0)
			new GetListTask(0).execute();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mCurrentPage = 0;

		// onDestroyView clears the list, so a recreated view refetches from page 0 and builds
		// fresh grids. The fetch still running is cancelled with its dialog, so it adds no grid.
		if (mTask != null) {
			mTask.cancel(true);
			mTask.pd.dismiss();
		}
		mGridViews.clear();
	}
	
	private ViewPager viewPager;
	protected void previousApps() {
		// ViewPager clamps the position to its page range, so on page 0 this stays at 0.
		viewPager.setCurrentItem(mCurrentPage - 1);
	}
	private ImageView previous;
	private ImageView next;
	protected void nextApps() {
		// A page not loaded yet is out of the pager's range, so this stays on the last loaded
		// page.
		viewPager.setCurrentItem(mCurrentPage + 1);
	}
	
	/**
	 * Builds one page and appends it. A page's number is its position in mGridViews, so grids must
	 * be added in page order.
	 */
	private void initGridView(final  ArrayList<ListViewData> data){
		GridView gv =(GridView)mInflater.inflate(R.layout.all_program_grid, null, false);

		// Six columns, matching the edge checks in OnFlipKeyListener.
		gv.setOnKeyListener(new OnFlipKeyListener(6));
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked position, which indexes the same list the adapter shows.
				ListViewData item = data.get(arg2);
				if (item != null) {
					// The detail screen gets the program and the host's category name as
					// "titlePath".
					startActivity(new Intent(getActivity(), ProgramDetailActivity.class).putExtra("item", item).putExtra("titlePath",parent.category_name));
				}
				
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


		// A null list leaves the grid with no adapter, so it shows no items.
		ProgramsAdapter adapter = null;
		if (data != null)
			adapter = new ProgramsAdapter(parent, data, mImageFetcher,mImageLoader);
		
		gv.setAdapter(adapter);
		
		mGridViews.add(gv);
		// Without this notify the pager would not learn that its page count grew.
		mAdapter.notifyDataSetChanged();
	}
	
	private void setupViewPager(){
	}
	
	/**
	 * doInBackground fetches one page and returns 0 when JSON came back or 2 when it was null;
	 * onPostExecute turns a 0 result into a grid.
	 */
	protected class GetListTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Zero-based page number; the server is asked for index + 1.
		 */
		int index;
		/**
		 * Progress dialog, shown only while the first page loads.
		 */
		ProgressDialog pd;
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		JSONObject json;
		
		public GetListTask(int pageIndex) {
			this.index = pageIndex;
		}

		@Override
		protected void onPreExecute() {
			// Recording this task lets onPageSelected skip starting a second fetch and lets
			// onDestroyView cancel this one.
			mTask = this;
			if (pd == null) {
				pd = new ProgressDialog(parent);
				pd.setMessage("节目加载中...");
			}
			// Later pages load quietly, with no dialog covering the grid in use.
			if(index==0)
				pd.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (pd.isShowing())
				pd.dismiss();

			// Result 2, a null response, adds no grid and leaves mTotalPage unchanged.
			switch (result) {
			case 0:
				ArrayList<ListViewData> mData= new ArrayList<ListViewData>();
				
				JSONArray ja = json.optJSONArray("list");
				// Each entry of "list" becomes one ListViewData from its "vid", "c", "pic" and "t"
				// fields; the opt getters give 0 or "" for a missing field.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					int c = jo.optInt("c");
					int id=jo.optInt("vid");
					String t = jo.optString("t");
					String img=jo.optString("pic");
					
					ListViewData item = new ListViewData(id, c,img, t, null);
					mData.add(item);
				}
				// Read from each page; a "total" of 5 makes the cursor read "1/5" after the first
				// page.
				mTotalPage =json.optInt("total");
				initGridView(mData);
			
				// 第一次设置当前页，并预加载下一页
				if (index == 0) {
					mPageCursor.setText(new StringBuilder().append(index+1).append("/").append(mTotalPage).toString());
					// With a total of 1 there is no second page to request.
					if (mTotalPage > 1)
						new GetListTask(index+1).execute();
				}
				
				break;

			default:
				
				break;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// The server's pages are one-based, so index 0 asks for page 1; the category id comes
			// from mItem.
			json = mApp.mHCH.programList(mItem.id, "0", "0", "0",0, index+1);
			
			return json != null ? 0 : 2;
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
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// With 6 columns, positions 0 to 5 are the top row; Up from there moves focus
					// to the host's selectedBtn and consumes the key.
					if (position < column) {
						parent.selectedBtn.requestFocus();
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// On the last loaded page, Right on the last item is consumed so focus does
					// not leave the grid; e.g. page 2 of 3 loaded grids, 10 items, position 9.
					if (mCurrentPage + 1 == mGridViews.size() && position == gridView.getCount()-1) {
						return true;
					}
					// Rightmost column (positions 5, 11 with 6 columns) turns the page only if the
					// next grid is loaded, and consumes the key either way.
					if (position % column == column - 1) {
						System.out.println("mCuurentPage:"+mCurrentPage);
						System.out.println("mGridViews:"+mGridViews.size());
						if (mCurrentPage + 1 < mGridViews.size()) {
							nextApps();
						}
						return true;
					}

					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Leftmost column (positions 0, 6, 12) turns back unless on page 0, and
					// consumes the key either way.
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
			}
			
			// Other keys and key-up events go on to the grid's own focus movement.
			return false;
		}

	}
	
}
