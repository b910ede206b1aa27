/*
 * Shows the apps recorded in the app-sort database as pages of up to twelve grid cells in a
 * flipper, with one dot per page marking the current one. A background LoadAllAppTask reads the
 * rows, keeps those whose component still resolves to an activity, and posts them to the UI
 * thread. There bindAllApps refills the static lists by sort type, and a LOAD_APPS_COMPLETE
 * message then redraws the current tab. The static lists and isLoaded outlive the activity, so
 * later instances reuse them without reloading. Pages change through D-pad keys at row edges,
 * horizontal flings or the arrow images, and a click either launches the app or, with the "table"
 * extra, marks it for the desktop.
 */
package com.dalravel.tv.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravel.tv.R;
import com.dalravel.tv.adapter.AllAppsAdapter;
import com.dalravel.tv.bean.ApplicationInfo;
import com.dalravel.tv.utils.AppSortDBAdapter;
import com.dalravel.tv.utils.ZViewFlipper;

import java.util.ArrayList;

public class AllAppsActivity extends StatisticsActivity implements LoadAppTaskInterface {
	private static final String		TAG				= "AllAppsActivity";

	// sort
	public static final int			OTHER_APP_TAB	= 0;
	public static final int			MOVIE_APP_TAB	= 1;
	public static final int			GAMES_APP_TAB	= 2;
	public static final int			TOOLS_APP_TAB	= 3;
	/**
	 * Far outside the sort values 0 to 3, so it can never match an app's appType; it selects the
	 * list of every app.
	 */
	private static final int		ALL_APP_TAB		= 1234;

	/**
	 * Fling thresholds used by onFling, in pixels and pixels per second.
	 */
	private static final int		SWIPE_MIN_DISTANCE			= 120;
	private static final int		SWIPE_THRESHOLD_VELOCITY	= 200;
	private static final int		LOAD_APPS_COMPLETE = 1001;

	/**
	 * Holds one dot per page, in the same order as the flipper's children; index currentPage - 1
	 * is the highlighted one.
	 */
	private ArrayList<TextView>		appCursorList	= new ArrayList<TextView>();
	/**
	 * currentPage is 1-based and runs from 1 to sumPage. pageNum is the number of apps per grid
	 * page, which the key handling assumes is laid out six per row.
	 */
	private int						currentTab		= -1, sumPage = 1, currentPage = 1, pageNum = 12, sumNums = 0;

	private AppSortDBAdapter appDbAdapter = new AppSortDBAdapter(this);
	private final String[] columnName =  {"className","package","sort","desktop"};
	/**
	 * These lists are shared by every instance of the activity and rebuilt only by bindAllApps on
	 * the UI thread. isLoaded is false before the first load completes and while any load is
	 * running.
	 */
	public static ArrayList<ApplicationInfo> allApps = new ArrayList<ApplicationInfo>();
	public static ArrayList<ApplicationInfo> movieApps = new ArrayList<ApplicationInfo>();
	public static ArrayList<ApplicationInfo> gamesApps = new ArrayList<ApplicationInfo>();
	public static ArrayList<ApplicationInfo> toolsApps = new ArrayList<ApplicationInfo>();
	public static ArrayList<ApplicationInfo> otherApps = new ArrayList<ApplicationInfo>();
	public static boolean isLoaded = false;
	/**
	 * Holds the long-press dialog; every path that closes it also sets it back to null.
	 */
	private android.app.Dialog mDialog;
	/**
	 * True when the launching intent carries the "table" extra, which switches clicks from
	 * launching an app to adding it to the desktop.
	 */
	private boolean mTableFlag;
	private Context mContext;
	private LayoutInflater mInflater;
	private ZViewFlipper viewFlipper;
	private LinearLayout		pageCursor;
	private ImageView			nextImage, previousImage;

	private GestureDetector gestureDetector;
	/**
	 * Turns the D-pad into page turns at the grid's side edges, and consumes the keys it handles
	 * so focus does not leave the grid.
	 */
	View.OnKeyListener gridKey = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			GridView gridView = (GridView)v;
			// Pressing right on the last cell of the last page is swallowed for both key down and
			// key up, so focus stays on that cell.
			int position = gridView.getSelectedItemPosition();
			//screen the last next key
			if(position == gridView.getCount()-1 && currentPage == sumPage && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
				flag = true;
			}else{
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					Log.d(TAG, "============key position:"+position);
					switch(keyCode){
					case KeyEvent.KEYCODE_DPAD_LEFT:
						// Column 0 of a six-wide row turns back a page, e.g. position 6 at the
						// start of the second row.
						if( position%6 == 0){
							flag = true;
							previousPageApp();
						}
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						// Column 5 turns forward a page, e.g. position 11 at the end of the second
						// row.
						if( position%6 == (6-1)){
							flag = true;
							nextPageApp();
						}
						break;
					}
				}
			}
			return flag;
		}
	};

	View.OnTouchListener gridTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return  gestureDetector.onTouchEvent(event);
		}
	};
	
	GestureDetector.OnGestureListener gesture = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A leftward swipe longer than 120 px and faster than 200 px/s shows the next page; a
			// rightward one shows the previous page. Returning false leaves the touch to the grid.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				nextPageApp();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				previousPageApp();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_apps);
		mTableFlag = getIntent().getBooleanExtra("table", false);
		mContext = this.getBaseContext();
		mInflater = LayoutInflater.from(mContext);
		gestureDetector = new GestureDetector(gesture);
		initView();
		// Starts a background load whenever no load has completed yet, even while one is still
		// running; the lock in LoadAllAppTask makes the new task wait.
		if(!isLoaded){
			startLoadApps();
		}
		// If the lists are not loaded yet, this only records the tab, and the LOAD_APPS_COMPLETE
		// handler fills it in later.
		loadAppsByTab(ALL_APP_TAB);
		IntentFilter aFilter = new IntentFilter();
		aFilter.addAction("com.intent.RESTART_LOAD_APP_LIST");
		registerReceiver(reLoadApps, aFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reLoadApps);
	}
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // Clearing the tab makes a load that completes after this point match no case in
        // loadAppsByTab, so nothing is drawn into the closing screen.
        currentTab = -1;
        finish();
	}
	AdapterView.OnItemClickListener gridViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Focus and selection are forced for touch clicks, so the clicked cell is highlighted
			// just as a D-pad selection would be.
			GridView gridView = (GridView) viewFlipper.getCurrentView();
			if( null != gridView){
				gridView.setFocusable(true);
				gridView.setFocusableInTouchMode(true);
				gridView.requestFocusFromTouch();
				gridView.setSelection(position);
			}
			view.setSelected(true);
			Log.d("text", "======view:"+view+"=======text:"+((TextView)view).getText());
			ApplicationInfo application = (ApplicationInfo) parent.getItemAtPosition(position);
			//my Desktop choice app
			if(mTableFlag){
				// Only apps with isDesktop 0 are added. The database row is matched by class name,
				// the in-memory flag is updated to match, and the "com.dalravel.table" broadcast
				// tells listeners to refresh. The screen closes whether or not the app was added.
				boolean b = false;
				if( application.isDesktop == 0 ){
					b = true;
				}
				if( b ){
                    String pagePath = application.componentName.getClassName();
                    appDbAdapter.open();
                    ContentValues values = new ContentValues();
                    values.put("desktop", 1);
                    appDbAdapter.update(values, "className=?",
                                    new String[] {pagePath});
                    appDbAdapter.close();
                    application.isDesktop = 1;
                    // Closes a long-press dialog that may still be showing before this screen
                    // finishes.
                    if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                    }
                    mDialog = null;
                    Intent inputIntent = new Intent();
                    inputIntent.setAction("com.dalravel.table");
                    sendBroadcast(inputIntent);
                    Toast.makeText(mContext, R.string.add_desktop_success, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, R.string.my_desktop_haved, Toast.LENGTH_LONG).show();
				}
				AllAppsActivity.this.finish();
			}else{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(application.componentName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "Package not found!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	AdapterView.OnItemLongClickListener gridViewItemLongClick = new  AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final ApplicationInfo application = (ApplicationInfo) parent.getItemAtPosition(position);
			LayoutInflater factory = (LayoutInflater)getSystemService(  
					Context.LAYOUT_INFLATER_SERVICE);  
			View dialogView = factory.inflate(R.layout.my_apps_dialog, null);
			
			Button  nlButton = (Button) dialogView.findViewById(R.id.my_apps_dialog_exit);
			TextView tvApkName = (TextView) dialogView.findViewById(R.id.my_apps_dialog_name);
			tvApkName.setText(application.title);
			nlButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mDialog = null;
				}
			});
			Button  uninstallButton = (Button) dialogView.findViewById(R.id.my_apps_dialog_uninstall);
			uninstallButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri packageURI = Uri.parse("package:" + application.componentName.getPackageName());  
				    Intent intent = new Intent(Intent.ACTION_DELETE);  
				    intent.setData(packageURI);  
					startActivity(intent);
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mDialog = null;
				}
			});
			mDialog = new android.app.Dialog(AllAppsActivity.this, R.style.dialog);
			// The dialog content uses a fixed size of 340 by 140 pixels.
			mDialog.setContentView(dialogView,new ViewGroup.LayoutParams(340, 140));
			if( !mDialog.isShowing()){
				mDialog.show();
			}
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		}
	} ;
	
	AdapterView.OnItemSelectedListener gridViewItemSelected = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "================item position:"+position+"=========selected:"+view.isSelected()+"====focus:"+view.isFocused());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * init all apps view
	 */
	private void initView() {
		viewFlipper = (ZViewFlipper) findViewById(R.id.my_apps_scroll);
		pageCursor = (LinearLayout) findViewById(R.id.my_apps_cousor);
		nextImage  = (ImageView) findViewById(R.id.iv_nextpage);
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

	/**
	 * currentTab is set even when nothing is loaded, so the completion message can later redraw
	 * this tab. Tab values that match no case draw nothing.
	 */
	private void loadAppsByTab(int tabSort) {
		currentTab = tabSort;
		if(isLoaded) {
		Log.d(TAG, "=============tabSort:"+tabSort);
		switch (tabSort) {
		case OTHER_APP_TAB:
			fillAppsInfo(otherApps);
			break;
		case MOVIE_APP_TAB:
			fillAppsInfo(movieApps);
			break;
		case GAMES_APP_TAB:
			fillAppsInfo(gamesApps);
			break;
		case TOOLS_APP_TAB:
			fillAppsInfo(toolsApps);
			break;
		case ALL_APP_TAB:
			fillAppsInfo(allApps);
			break;
		default:
			break;
		}
		}
	}

	/**
	 * Rebuilds every page, giving each grid its slice of gridData and a matching dot. Example: 25
	 * apps give sumPage 25 / 12 + 1 = 3, with slices 0-12, 12-24 and 24-25. An empty list gives
	 * zero pages, so no grid is added.
	 */
	private void fillAppsInfo(ArrayList<ApplicationInfo> gridData) {
		if (gridData != null) {
			viewFlipper.removeAllViews();
			pageCursor.removeAllViews();
			appCursorList.clear();
			sumNums = gridData.size();
			sumPage = sumNums % pageNum == 0 ? sumNums / pageNum
					: sumNums / pageNum + 1;
			currentPage = 1;
			Log.d(TAG, "=========sumNums:"+sumNums+"===sumPage:"+sumPage);
			for (int i = 0; i < sumPage; i++) {
				GridView gridView = (GridView) mInflater.inflate(
						R.layout.all_apps_grid, null, false);
				int start = i * pageNum;
				int end = start + pageNum;
				end = end > sumNums ? sumNums : end;
				AllAppsAdapter adapter = new AllAppsAdapter(mContext,
						gridData.subList(start, end));
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(gridViewItemClick);
				gridView.setOnItemLongClickListener(gridViewItemLongClick);
				gridView.setOnItemSelectedListener(gridViewItemSelected);
				gridView.setOnTouchListener(gridTouch);
				gridView.setOnKeyListener(gridKey);
				// Each grid starts on its first cell, and the flipper is set to show the first
				// page after the loop.
				gridView.setSelection(0);
				gridView.setFocusable(true);
				gridView.setFocusableInTouchMode(true);
				gridView.requestFocus();
				viewFlipper.addView(gridView);

				TextView appCursor = (TextView) mInflater.inflate(
						R.layout.app_cursor, null, false);
				pageCursor.addView(appCursor);
				appCursorList.add(appCursor);
			}
			
			// Guards the dot lookup, which would fail when there are zero pages.
			if (sumNums > 0) {

				viewFlipper.setDisplayedChild(currentPage - 1);
				appCursorList.get(currentPage - 1).setBackgroundResource(
						R.drawable.my_apps_dot4);
			}
			// The arrows appear only when there is more than one page to move between.
			if(sumPage <= 1){
				nextImage.setVisibility(View.GONE);
				previousImage.setVisibility(View.GONE);
			}else{
				nextImage.setVisibility(View.VISIBLE);
				previousImage.setVisibility(View.VISIBLE);
			}
		}else{
			nextImage.setVisibility(View.GONE);
			previousImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The task runs off the UI thread and reports back through handler.
	 */
	private void startLoadApps(){
		LoadAllAppTask loadTask = new LoadAllAppTask(this);
		Thread loadThread = new Thread(loadTask);
		loadThread.start();
	}
	
	/**
	 * Created along with the activity on the UI thread, so its messages and posted runnables run
	 * there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_APPS_COMPLETE:
				Log.d(TAG, "===============LOAD_APPS_COMPLETE");
				loadAppsByTab(currentTab);
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Serializes load tasks, so overlapping reloads run one after another.
	 */
	private Object lock = new Object();
	class LoadAllAppTask implements Runnable {
		private LoadAppTaskInterface callBack;
		/**
		 * The task's own result list, separate from the static allApps it shadows; bindAllApps
		 * copies it into the static lists.
		 */
		private ArrayList<ApplicationInfo> allApps = new ArrayList<ApplicationInfo>();
		private PackageManager mPackageManager;

		LoadAllAppTask(LoadAppTaskInterface callBack) {
			this.callBack = callBack;
			this.mPackageManager = mContext.getPackageManager();
		}

		@Override
		public void run() {
			synchronized (lock) {
				Log.d(TAG, "=============start Load all apps...");
				isLoaded = false ;
				queryAllApp();
				// the grid's pages are views of the static lists, so these change on the UI thread only
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.bindAllApps(allApps);
						isLoaded = true;
					}
				});
				// Queued after the post on the same handler, so bindAllApps has already run and
				// isLoaded is true by the time loadAppsByTab checks it.
				handler.sendEmptyMessage(LOAD_APPS_COMPLETE);
			}
		}
		/**
		 * Query All apps from database 
		 */
		private void queryAllApp(){
			// Rows whose component no longer resolves, such as uninstalled apps, are skipped, so
			// the database may list more apps than are shown.
			allApps.clear();
			appDbAdapter.open();
			Cursor cursor = appDbAdapter.query(columnName,null,null,null,null,null);
			if(null != cursor){
				while(cursor.moveToNext()){
					String className = cursor.getString(cursor.getColumnIndex("className"));
					String packageName = cursor.getString(cursor.getColumnIndex("package"));
					int appType = cursor.getInt(cursor.getColumnIndex("sort"));
					int desktop = cursor.getInt(cursor.getColumnIndex("desktop"));
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName,className));
					ResolveInfo resolve = mPackageManager.resolveActivity(intent, 0);
					if( null != resolve){
						allApps.add(new ApplicationInfo(mContext,packageName,className,appType,desktop));
					}
					
				}
			}
			cursor.close();
			appDbAdapter.close();
			Log.d(TAG, "==============size:"+allApps.size());
		}
	}

	@Override
	public void bindAllApps(ArrayList<ApplicationInfo> apps) {
		// Every list is cleared first, so a reload replaces entries rather than appending them; a
		// null argument leaves all lists empty.
		allApps.clear();
		gamesApps.clear();
		movieApps.clear();
		toolsApps.clear();
		otherApps.clear();
		if( apps != null){
			int N = apps.size();
			for (int i = 0; i < N; i++) {
				ApplicationInfo application = apps.get(i);
				allApps.add(application);
				// Each app goes into allApps and, when its appType is 0 to 3, into one sort list
				// as well; any other value shows only under the full tab.
				switch (application.appType) {
				case GAMES_APP_TAB:
					gamesApps.add(application);
					break;
				case MOVIE_APP_TAB:
					movieApps.add(application);
					break;
				case TOOLS_APP_TAB:
					toolsApps.add(application);
					break;
				case OTHER_APP_TAB:
					otherApps.add(application);
					break;
				}
			}
		}
	}
	/**
     * next app page show
     */
    private void nextPageApp() {
        // Does nothing on the last page. The old page's dot is reset before currentPage moves and
        // the new page's dot is lit after, so the highlight follows the page.
        if (currentPage < sumPage) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_right));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_out_left));
            viewFlipper.showNext();
            appCursorList.get(currentPage - 1).setBackgroundResource(
                            R.drawable.my_apps_dot);
            currentPage++;
            if(currentPage >= sumPage){
            	currentPage = sumPage;
            }
            appCursorList.get(currentPage - 1).setBackgroundResource(
                            R.drawable.my_apps_dot4);
            
            GridView view = (GridView) viewFlipper.getCurrentView();
            if( null != view){
            	// The new page takes focus on its first cell, so D-pad movement continues from the
            	// left edge.
            	view.setSelection(0);
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
            }
        }
    }

    /**
     * previous page
     */
    private void previousPageApp() {
        // Does nothing on the first page; otherwise it mirrors nextPageApp with the opposite slide
        // animations.
        if (currentPage > 1) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_in_left));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext,
                            R.anim.slide_out_right));
            viewFlipper.showPrevious();
            appCursorList.get(currentPage - 1).setBackgroundResource(
                            R.drawable.my_apps_dot);
            currentPage--;
            if(currentPage <= 1 ){
            	currentPage = 1;
            }

            appCursorList.get(currentPage - 1).setBackgroundResource(
                            R.drawable.my_apps_dot4);
            GridView view = (GridView) viewFlipper.getCurrentView();
            if( null != view){
            	// Selects cell 5, the end of the top row, so moving left from a page's left edge
            	// lands on the right edge of the previous page.
            	view.setSelection((6-1));
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
            }
        }
    }
    /**
     * Starts a reload on this broadcast only while isLoaded is false; once a load has completed,
     * the broadcast has no effect.
     */
    BroadcastReceiver reLoadApps  = new  BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "reload apps ========= intent:"+intent);
			if("com.intent.RESTART_LOAD_APP_LIST".equals(intent.getAction())){
				if(!isLoaded){
					startLoadApps();
				}
			}
		}
	};
}
