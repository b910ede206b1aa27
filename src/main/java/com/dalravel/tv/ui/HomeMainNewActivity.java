/*
 * Home screen of a TV launcher: it shows three pages of program tiles in a flipper, plus a clock,
 * a Wi-Fi level icon, a device code, a weather line and an update check. onCreate wires the views,
 * then setupMain starts GetCategoryMainTask and initViewPager inflates the pages and attaches
 * listeners. On a background thread the task loads the zone list, the weather for the chosen zone
 * and the featured-program list, and its onPostExecute copies that list into mData and calls
 * setupViewPager, which fills each tile from fixed mData indices. Tile key listeners move D-pad
 * focus across page edges by flipping the pager. The city dialog shares zoneList, cityList and
 * weathers with the weather parsing, and an update found by ClientVersionTask is downloaded by
 * NewVersionTask and then installed.
 */
package com.dalravel.tv.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravel.live.player.ActFullOsplayer;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.FilterAdapter;
import com.dalravel.tv.bean.ChooseItem;
import com.dalravel.tv.bean.CityBean;
import com.dalravel.tv.bean.EliteBean;
import com.dalravel.tv.bean.ListViewData;
import com.dalravel.tv.bean.WeatherBean;
import com.dalravel.tv.utils.FileInfo;
import com.dalravel.tv.utils.ImageDownloader2;
import com.dalravel.tv.utils.WeatherXMLContentHandler;
import com.dalravel.tv.utils.XMLContentHandler;
import com.dalravel.tv.utils.ZDSharedPreferences;
import com.dalravel.tv.utils.ZViewFlipper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built on StatisticsActivity; every screen element and background task below is an inner member,
 * so all of them share this activity's fields.
 */
public class HomeMainNewActivity extends StatisticsActivity {

	/**
	 * Holds the pages in the order addViews gives them: view4, then view2, then view3.
	 * previousApps and nextApps move through that order, and IVOnkeyListener depends on it when it
	 * chooses which tile gets focus after a flip.
	 */
	public ZViewFlipper mViewFlipper;

	public RelativeLayout view1_rl0;
	public RelativeLayout view1_rl1;
	public RelativeLayout view1_rl2;
	public RelativeLayout view1_rl3;
	public RelativeLayout view1_rl4;
	public RelativeLayout view1_rl5;

	/**
	 * Tiles of the home_tab1 page. Their key listeners carry mData indices 2 to 7, and
	 * IVOnkeyListener compares views against these fields to detect the page edges.
	 */
	public RelativeLayout view2_rl0;
	public RelativeLayout view2_rl1;
	public RelativeLayout view2_rl2;
	public RelativeLayout view2_rl3;
	public RelativeLayout view2_rl4;
	public RelativeLayout view2_rl5;

	/**
	 * Tiles of the home_tab2 page, mapped to mData indices 8 to 15. rl0/rl1 are its left edge and
	 * rl6/rl7 its right edge for cross-page focus.
	 */
	public RelativeLayout view3_rl0;
	public RelativeLayout view3_rl1;
	public RelativeLayout view3_rl2;
	public RelativeLayout view3_rl3;
	public RelativeLayout view3_rl4;
	public RelativeLayout view3_rl5;
	public RelativeLayout view3_rl6;
	public RelativeLayout view3_rl7;

	/**
	 * Tiles of the home_tab4 page, which is the first page in the flipper and gets initial focus.
	 * Only rl0 opens a program; rl1 to rl4 open fixed screens when Enter is pressed.
	 */
	public RelativeLayout view4_rl0;
	public RelativeLayout view4_rl1;
	public RelativeLayout view4_rl2;
	public RelativeLayout view4_rl3;
	public RelativeLayout view4_rl4;

	/**
	 * Page roots, inflated without a parent so the flipper can adopt them in addViews.
	 */
	public View view1;
	public View view2;
	public View view3;
	public View view4;

	private LayoutInflater inflater;

	/**
	 * Supplies mHCH, the client that GetTipsTask, GetCategoryMainTask and ClientVersionTask use
	 * for their server requests.
	 */
	private ZhaduiApplication mApp;
	private TextView systime;
	/**
	 * Shows "city   low~high℃   state" for the saved or picked city. A click on it opens the city
	 * dialog.
	 */
	private TextView weather;
	private TextView tips;
	private Button refresh;
	private Button update;
	private ImageView wifiIcon;

	/**
	 * Persists the "zone" and "city" indices chosen in the city dialog and the "zxingcode" flag.
	 * The code treats -1 from getIntValue as "nothing stored".
	 */
	private ZDSharedPreferences mSP;
	private ImageView previous;
	private ImageView next;
	private TextView tvDongleCode;
	/**
	 * Read by mQueryMacTask, which needs it to be assigned before its first run in onCreate.
	 */
	private WifiManager mWifiManager;

	/**
	 * Cities and their weather for the selected zone. Its positions line up with cityList and with
	 * the stored "city" index, so a row clicked in the city list indexes straight into this list.
	 */
	private List<WeatherBean> weathers = new ArrayList<WeatherBean>();
	/**
	 * Position in cities and zoneList of the zone currently shown. It is saved under "zone" only
	 * when a city is finally picked.
	 */
	int zoneSelect = 0;
	/**
	 * File name, taken from cities, that startParseWeatherXML inserts into the weather URL. It
	 * changes on startup parsing and on each zone click.
	 */
	private String selected_pyName;
	/**
	 * Built on first use and then reused, so its adapters and listeners are created only once.
	 */
	private android.app.Dialog cityDialog;
	/**
	 * Zone list from the last successful parse. It stays null until a parse succeeds, and a failed
	 * parse leaves the previous value in place.
	 */
	private List<CityBean> cities;
	/**
	 * Both adapters stay null until the city dialog is first shown, which is why every
	 * notifyDataSetChanged call on cityAdapter is guarded.
	 */
	private FilterAdapter zoneAdapter;
	private FilterAdapter cityAdapter;

	private Button menu1;
	private Button menu2;
	private Button menu3;
	private Button menu4;
	private Button menu5;
	private Button menu6;
	private Button menu7;
	private Button menu8;
	private OnMenuFocusChangeListener mMenuListener;
	/**
	 * Value of the stored "zxingcode" flag. When it is false, edition 2 opens the QR code screen
	 * at startup.
	 */
	private boolean hide;
	private android.app.Dialog menuDialog;
	private PopupWindow zxingcode_dialog;
	private GestureDetector gestureDetector;
	/**
	 * Fling thresholds in pixels and pixels per second. For example, a swipe that moves 150 px
	 * left at 300 px/s turns to the next page, while one that moves 100 px does not.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Description lines from the last version check that found a newer build. toDesc joins them
	 * for the update dialog.
	 */
	private List<String> desc = new ArrayList<String>();
	/**
	 * Rows behind the two city-dialog adapters. In zoneList, isChoose marks the one selected zone.
	 */
	private List<ChooseItem> zoneList = new ArrayList<ChooseItem>();
	private List<ChooseItem> cityList = new ArrayList<ChooseItem>();
	/**
	 * Featured programs for the tiles. setupView2/3/4 read indices up to 18, so a load must yield
	 * at least 19 entries, which matches the 19 passed to programElite.
	 */
	private List<EliteBean> mData = new ArrayList<EliteBean>();

	/**
	 * Of its callbacks, only onFling acts. It turns a horizontal swipe on a page into a page flip.
	 */
	GestureDetector.OnGestureListener gesture = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1,
				float velocityX, float arg3) {
			// arg0 is the down event and arg1 the up event. A drop in X of more than 120 px with a
			// horizontal speed over 200 px/s flips forward, and the mirror case flips back.
			// Vertical speed is ignored.
			if (arg0.getX() - arg1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 向左滑动
				nextApps();
			} else if (arg1.getX() - arg0.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// 向右滑动
				previousApps();
			}
			// Returning false lets the touch go on to the views beneath.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	};
	/**
	 * Attached to each page root, so a swipe anywhere on a page reaches gestureDetector, which
	 * onCreate creates.
	 */
	View.OnTouchListener gridTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	/**
	 * Polls once a second on the main thread, through mHandler, until Wi-Fi reports a MAC address,
	 * then shows a short device code derived from it. A null connection info and a null MAC both
	 * lead to a retry.
	 */
	Runnable mQueryMacTask = new Runnable() {

		@Override
		public void run() {
			WifiInfo info = mWifiManager.getConnectionInfo();
			if (info != null) {
				String macAddr = info.getMacAddress();
				if (macAddr == null) {
					mHandler.postDelayed(mQueryMacTask, 1000);
				} else {
					tvDongleCode.setText("设备名称："
							+ getTvDongleCode(macAddr));
				}
			} else {
				mHandler.postDelayed(mQueryMacTask, 1000);
			}
		}
	};
	private boolean flag = true;
	private int maxItems = 50;
	/**
	 * Drives the once-a-minute clock refresh. onDestroy cancels it so the timer thread stops with
	 * the activity.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApp = (ZhaduiApplication) getApplication();
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		systime = (TextView) findViewById(R.id.systime);
		weather = (TextView) findViewById(R.id.weather);
		refresh = (Button) findViewById(R.id.refresh);
		update = (Button) findViewById(R.id.update);
		tips = (TextView) findViewById(R.id.tips);
		previous = (ImageView) findViewById(R.id.iv_prevpage);
		next = (ImageView) findViewById(R.id.iv_nextpage);
		tvDongleCode = (TextView) findViewById(R.id.tvdondlecode);
		// The first run happens synchronously here, so tvDongleCode and mWifiManager must already
		// be assigned above.
		mQueryMacTask.run();
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				previousApps();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nextApps();
			}
		});
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ClientVersionTask(true).execute();
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetCategoryMainTask().execute();
			}
		});
		weather.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCityDialog();
			}
		});

		// wifiIcon must be found before setupMain, because setupMain sets the icon right away
		// through setupWifiStrength.
		wifiIcon = (ImageView) findViewById(R.id.wifi_icon);
		mSP = new ZDSharedPreferences(this);
		gestureDetector = new GestureDetector(gesture);
		// The load started here finishes in onPostExecute on the main thread, which cannot run
		// before onCreate returns, so the pages that initViewPager creates next already exist when
		// setupViewPager fills them.
		setupMain();
		initViewPager();
		// Paired with unregisterReceiver in onDestroy. Each RSSI change re-reads the signal level.
		registerReceiver(rssiReceiver, new IntentFilter(
				WifiManager.RSSI_CHANGED_ACTION));

		// Posted so that the focus request runs after the first layout pass. view4 is the first
		// flipper child, so its first tile starts focused.
		view4_rl0.post(new Runnable() {

			@Override
			public void run() {
				view4_rl0.requestFocus();
			}
		});
	}

	/**
	 * Runs on a worker thread, called from doInBackground. It fetches the zone list, rebuilds
	 * zoneList and selects the stored zone. On a network or parse error, cities keeps its old
	 * value and the rebuild is skipped when that value is null.
	 */
	private void startParseCityXML() {

		// flash.weather.com.cn/wmaps/xml/china.xml
		InputStream is;
		try {
			URL xmlUrl = new URL("http://flash.weather.com.cn/wmaps/xml/china.xml");
			HttpURLConnection conn = (HttpURLConnection) xmlUrl.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			cities = XMLContentHandler.readXML(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cities != null) {

			// Cleared first so that repeated loads do not append duplicate zones.
			zoneList.clear();
			for (int i = 0; i < cities.size(); i++) {
				ChooseItem item = new ChooseItem(cities.get(i).quName, false);
				zoneList.add(item);
			}

			// The stored index must lie within cities; index 29 is used when nothing is stored
			// yet. The zone's pyName then feeds the weather URL.
			int zone = mSP.getIntValue("zone");
			if (zone == -1) {
				zone = 29;
			}
			zoneSelect = zone;
			zoneList.get(zone).isChoose = true;
			selected_pyName = cities.get(zone).pyName;
		}
	}

	/**
	 * Fetches the city-by-city weather for selected_pyName, also on a worker thread. Exceptions
	 * are only printed, so on failure weathers and cityList keep their previous content.
	 */
	private void startParseWeatherXML() {
		InputStream is;
		try {
			URL xmlUrl = new URL("http://flash.weather.com.cn/wmaps/xml/"
					+ selected_pyName + ".xml");
			HttpURLConnection conn = (HttpURLConnection) xmlUrl.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			final List<WeatherBean> w = WeatherXMLContentHandler.readXML(is);
			// weathers and cityList back the city dialog's list, so they change on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					copyList(weathers, w);
					cityList.clear();
					for (int i = 0; i < weathers.size(); i++) {
						ChooseItem item = new ChooseItem(weathers.get(i).cityName, false);
						cityList.add(item);
					}
					if (cityAdapter != null)
						cityAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces dest's content in place. Callers keep the same list object, so an adapter or tile
	 * code holding dest sees the new items after it is notified.
	 */
	private void copyList(List dest, List src) {
		dest.clear();
		for (int i = 0; i < src.size(); i++) {
			dest.add(src.get(i));
		}
	}

	/**
	 * UUID.nameUUIDFromBytes builds a name-based (MD5) UUID, so the same MAC always yields the
	 * same code. Only its last four hex digits are shown.
	 */
	private String getTvDongleCode(String mac) {

		UUID uuid = UUID.nameUUIDFromBytes(mac.getBytes());
		return lastFourChars(uuid.toString());
	}

	/**
	 * 取字符串的最后4位
	 * 
	 * @param code
	 * @return
	 */
	private String lastFourChars(String code) {
		// Needs at least four characters. A UUID string has 36, so this returns the characters
		// from index 32 to 35.
		return code.substring(code.length() - 4, code.length());
	}

	/**
	 * 信号等级 0-3
	 * 
	 * @return
	 */
	private int getWifiStrength() {

		// Reads the current RSSI and maps it into 4 levels, so the result lies from 0 to 3, the
		// cases setupWifiIcon handles.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return WifiManager.calculateSignalLevel(info.getRssi(), 4);
	}

	/**
	 * Edition checks decide the QR code screen and the tips request. The first clock update
	 * happens here; the timer then waits 60 s before each further update, running on its own
	 * thread and handing the work to the UI thread.
	 */
	private void setupMain() {
		if (WelcomeActivity.edition == 2) {
			hide = mSP.getBooleanValue("zxingcode");
			if (!hide) {
				showZXingCode();
			}
		}
		setupMenu();
		new GetCategoryMainTask().execute();
		if (WelcomeActivity.edition == 2) {
			new GetTipsTask().execute();
		}
		setupTime();
		setupWifiStrength();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setupTime();
					}
				});
			}
		}, 60000, 60000);
	}

	private void showZXingCode() {
		startActivity(new Intent(this, ZXingcodeActivity.class));
	}

	private void setupWifiStrength() {
		int strength = getWifiStrength();
		setupWifiIcon(strength);
	}

	/**
	 * A level outside 0 to 3 leaves the current icon in place.
	 */
	private void setupWifiIcon(int strength) {
		switch (strength) {
		case 0:
			wifiIcon.setImageResource(R.drawable.wifi0);
			break;
		case 1:
			wifiIcon.setImageResource(R.drawable.wifi1);
			break;
		case 2:
			wifiIcon.setImageResource(R.drawable.wifi2);
			break;
		case 3:
			wifiIcon.setImageResource(R.drawable.wifi3);
			break;
		}
	}

	/**
	 * All eight menu buttons share one focus listener that recolors their text. Each click
	 * listener opens one screen; menu6 is hidden for editions 0 and 1, and menu8 is always hidden.
	 */
	private void setupMenu() {
		mMenuListener = new OnMenuFocusChangeListener();
		menu1 = (Button) findViewById(R.id.home_menu1);
		menu2 = (Button) findViewById(R.id.home_menu2);
		menu3 = (Button) findViewById(R.id.home_menu3);
		menu4 = (Button) findViewById(R.id.home_menu4);
		menu5 = (Button) findViewById(R.id.home_menu5);
		menu6 = (Button) findViewById(R.id.home_menu6);
		menu7 = (Button) findViewById(R.id.home_menu7);
		menu8 = (Button) findViewById(R.id.home_menu8);
		menu1.setOnFocusChangeListener(mMenuListener);
		menu2.setOnFocusChangeListener(mMenuListener);
		menu3.setOnFocusChangeListener(mMenuListener);
		menu4.setOnFocusChangeListener(mMenuListener);
		menu5.setOnFocusChangeListener(mMenuListener);
		menu6.setOnFocusChangeListener(mMenuListener);
		menu7.setOnFocusChangeListener(mMenuListener);
		menu8.setOnFocusChangeListener(mMenuListener);
		menu1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeMainNewActivity.this,
						ActFullOsplayer.class));
			}
		});
		menu2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeMainNewActivity.this,
						CategoryMainNewActivity.class);
				startActivity(intent);
			}
		});
		menu3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeMainNewActivity.this,
						AllAppsActivity.class));
			}
		});
		menu4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeMainNewActivity.this,
						AppsStoreActivity.class));
			}
		});
		menu5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeMainNewActivity.this,
						UserCenterActivity.class));
			}
		});
		if (WelcomeActivity.edition == 0 || WelcomeActivity.edition == 1) {
			menu6.setVisibility(View.GONE);
		}
		menu6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showZXingCode();
			}
		});
		menu7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_SETTINGS);
				// Opens the system settings screen with request code 1.
				startActivityForResult(intent, 1);
			}
		});
		menu8.setVisibility(View.GONE);
		menu8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Registered in onCreate for RSSI changes, so the icon follows the signal without polling.
	 */
	public BroadcastReceiver rssiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int strength = getWifiStrength();
			setupWifiIcon(strength);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		setupTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(rssiReceiver);
		mTimer.cancel();
	}

	/**
	 * Uses a 24-hour hour field and appends an AM/PM marker from the hour. At 14:05 the text ends
	 * "14:05 PM"; at 09:30 it ends "09:30 AM".
	 */
	private void setupTime() {
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd HH:mm");
		Date date = new Date();
		String time = sdf.format(date);
		String amPm = date.getHours() < 12 ? "AM" : "PM";
		systime.setText(time + " " + amPm);
	}

	/**
	 * Brings a focused tile to the front of its parent so it draws over overlapping neighbours.
	 */
	View.OnFocusChangeListener mIVListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View arg0, boolean arg1) {
			if (arg1) {
				arg0.bringToFront();
			}
		}
	};

	/**
	 * Removing the old children first lets this run more than once without adding a page twice.
	 */
	private void addViews() {
		mViewFlipper.removeAllViews();
		mViewFlipper.addView(view4);
		mViewFlipper.addView(view2);
		mViewFlipper.addView(view3);
	}

	/**
	 * Only inflates the pages and attaches listeners. Titles, images and click targets come later
	 * from setupViewPager, once mData is loaded.
	 */
	private void initViewPager() {
		mViewFlipper = (ZViewFlipper) findViewById(R.id.myviewpager);
		initView2();
		initView3();
		initView4();
		addViews();
	}

	/**
	 * Built during activity construction on the main thread, so both the MAC retries and message 1
	 * from the zone-click thread run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after a zone click's weather reload, so the city list redraws with the new
			// rows.
			case 1:
				if (cityAdapter != null)
					cityAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called after every successful load. Each call sets new titles, images and click listeners
	 * from the current mData.
	 */
	private void setupViewPager() {
		setupView2();
		setupView3();
		setupView4();
	}

	/**
	 * The index given to each IVOnkeyListener is the mData item that Enter opens, 8 through 15 in
	 * tile order.
	 */
	private void initView3() {
		view3 = inflater.inflate(R.layout.home_tab2, null);
		view3_rl0 = (RelativeLayout) view3.findViewById(R.id.tab2_iv0);
		view3_rl1 = (RelativeLayout) view3.findViewById(R.id.tab2_iv1);
		view3_rl2 = (RelativeLayout) view3.findViewById(R.id.tab2_iv2);
		view3_rl3 = (RelativeLayout) view3.findViewById(R.id.tab2_iv3);
		view3_rl4 = (RelativeLayout) view3.findViewById(R.id.tab2_iv4);
		view3_rl5 = (RelativeLayout) view3.findViewById(R.id.tab2_iv5);
		view3_rl6 = (RelativeLayout) view3.findViewById(R.id.tab2_iv6);
		view3_rl7 = (RelativeLayout) view3.findViewById(R.id.tab2_iv7);

		view3_rl0.setOnFocusChangeListener(mIVListener);
		view3_rl1.setOnFocusChangeListener(mIVListener);
		view3_rl2.setOnFocusChangeListener(mIVListener);
		view3_rl3.setOnFocusChangeListener(mIVListener);
		view3_rl4.setOnFocusChangeListener(mIVListener);
		view3_rl5.setOnFocusChangeListener(mIVListener);
		view3_rl6.setOnFocusChangeListener(mIVListener);
		view3_rl7.setOnFocusChangeListener(mIVListener);
		view3_rl0.setOnKeyListener(new IVOnkeyListener(8));
		view3_rl1.setOnKeyListener(new IVOnkeyListener(9));
		view3_rl2.setOnKeyListener(new IVOnkeyListener(10));
		view3_rl3.setOnKeyListener(new IVOnkeyListener(11));
		view3_rl4.setOnKeyListener(new IVOnkeyListener(12));
		view3_rl5.setOnKeyListener(new IVOnkeyListener(13));
		view3_rl6.setOnKeyListener(new IVOnkeyListener(14));
		view3_rl7.setOnKeyListener(new IVOnkeyListener(15));
		view3.setOnTouchListener(gridTouch);
	}

	/**
	 * Click listeners go on the inner image views and use the same indices as the key listeners,
	 * so touch and remote lead to the same item. Only tiles 1, 3, 5 and 7 pass an extra "_r" view
	 * to ImageDownloader2.
	 */
	private void setupView3() {
		ImageView iv0 = (ImageView) view3.findViewById(R.id.iv0);
		ImageView iv1 = (ImageView) view3.findViewById(R.id.iv1);
		ImageView iv2 = (ImageView) view3.findViewById(R.id.iv2);
		ImageView iv3 = (ImageView) view3.findViewById(R.id.iv3);
		ImageView iv4 = (ImageView) view3.findViewById(R.id.iv4);
		ImageView iv5 = (ImageView) view3.findViewById(R.id.iv5);
		ImageView iv6 = (ImageView) view3.findViewById(R.id.iv6);
		ImageView iv7 = (ImageView) view3.findViewById(R.id.iv7);
		iv0.setOnClickListener(new IVOnClickListener(8));
		iv1.setOnClickListener(new IVOnClickListener(9));
		iv2.setOnClickListener(new IVOnClickListener(10));
		iv3.setOnClickListener(new IVOnClickListener(11));
		iv4.setOnClickListener(new IVOnClickListener(12));
		iv5.setOnClickListener(new IVOnClickListener(13));
		iv6.setOnClickListener(new IVOnClickListener(14));
		iv7.setOnClickListener(new IVOnClickListener(15));
		ImageView iv1_r = (ImageView) view3.findViewById(R.id.iv1_r);
		ImageView iv3_r = (ImageView) view3.findViewById(R.id.iv3_r);
		ImageView iv5_r = (ImageView) view3.findViewById(R.id.iv5_r);
		ImageView iv7_r = (ImageView) view3.findViewById(R.id.iv7_r);
		TextView tv0 = (TextView) view3.findViewById(R.id.tv0);
		TextView tv1 = (TextView) view3.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view3.findViewById(R.id.tv2);
		TextView tv3 = (TextView) view3.findViewById(R.id.tv3);
		TextView tv4 = (TextView) view3.findViewById(R.id.tv4);
		TextView tv5 = (TextView) view3.findViewById(R.id.tv5);
		TextView tv6 = (TextView) view3.findViewById(R.id.tv6);
		TextView tv7 = (TextView) view3.findViewById(R.id.tv7);
		tv0.setText(mData.get(8).title);
		tv1.setText(mData.get(9).title);
		tv2.setText(mData.get(10).title);
		tv3.setText(mData.get(11).title);
		tv4.setText(mData.get(12).title);
		tv5.setText(mData.get(13).title);
		tv6.setText(mData.get(14).title);
		tv7.setText(mData.get(15).title);

		new ImageDownloader2().download(mData.get(8).pic, iv0);
		new ImageDownloader2(iv1_r).download(mData.get(9).pic, iv1);
		new ImageDownloader2().download(mData.get(10).pic, iv2);
		new ImageDownloader2(iv3_r).download(mData.get(11).pic, iv3);
		new ImageDownloader2().download(mData.get(12).pic, iv4);
		new ImageDownloader2(iv5_r).download(mData.get(13).pic, iv5);
		new ImageDownloader2().download(mData.get(14).pic, iv6);
		new ImageDownloader2(iv7_r).download(mData.get(15).pic, iv7);

	}

	/**
	 * Mixes one program tile (mData 0) with fixed destinations. Tiles 1 and 2 show the titles and
	 * images of mData 18 and 17 but open BarclaysActivity and NBAActivity, tile 3 opens favourites
	 * and tile 4 opens history.
	 */
	private void setupView4() {
		ImageView iv0 = (ImageView) view4.findViewById(R.id.iv0);
		ImageView iv1 = (ImageView) view4.findViewById(R.id.iv1);
		ImageView iv2 = (ImageView) view4.findViewById(R.id.iv2);
		ImageView iv3 = (ImageView) view4.findViewById(R.id.iv3);
		ImageView iv4 = (ImageView) view4.findViewById(R.id.iv4);
		ImageView iv0_rl = (ImageView) view4.findViewById(R.id.iv0_r);
		ImageView iv1_rl = (ImageView) view4.findViewById(R.id.iv1_r);
		ImageView iv2_rl = (ImageView) view4.findViewById(R.id.iv2_r);
		ImageView iv4_rl = (ImageView) view4.findViewById(R.id.iv4_r);

		iv0.setOnClickListener(new IVOnClickListener(0));
		iv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(HomeMainNewActivity.this,
						FavActivity.class));
			}
		});
		iv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(HomeMainNewActivity.this,
						HistoryActivity.class));
			}
		});
		TextView tv0 = (TextView) view4.findViewById(R.id.tv0);
		TextView tv1 = (TextView) view4.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view4.findViewById(R.id.tv2);
		tv0.setText(mData.get(0).title);

		new ImageDownloader2(iv0_rl).download(mData.get(0).pic, iv0);
		// The history tile's "_r" image is made locally from a bundled bitmap, so it does not
		// depend on the network.
		Bitmap historyBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.home_histroy);
		Drawable historyDrawable = new BitmapDrawable(
				createReflectedImage(historyBitmap));
		iv4_rl.setBackgroundDrawable(historyDrawable);

		iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(HomeMainNewActivity.this,
						BarclaysActivity.class));
			}
		});

		tv1.setText(mData.get(18).title);
		new ImageDownloader2(iv1_rl).download(mData.get(18).pic, iv1);

		tv2.setText(mData.get(17).title);
		new ImageDownloader2(iv2_rl).download(mData.get(17).pic, iv2);

		iv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(HomeMainNewActivity.this,
						NBAActivity.class));
			}
		});
	}

	/**
	 * Only rl0's index (0) is used on Enter. IVOnkeyListener opens fixed screens for rl1 to rl4
	 * before it looks at the index, so the indices given to those four tiles have no effect on
	 * Enter.
	 */
	private void initView4() {
		view4 = inflater.inflate(R.layout.home_tab4, null);
		view4_rl0 = (RelativeLayout) view4.findViewById(R.id.tab4_iv0);
		view4_rl1 = (RelativeLayout) view4.findViewById(R.id.tab4_iv1);
		view4_rl2 = (RelativeLayout) view4.findViewById(R.id.tab4_iv2);
		view4_rl3 = (RelativeLayout) view4.findViewById(R.id.tab4_iv3);
		view4_rl4 = (RelativeLayout) view4.findViewById(R.id.tab4_iv4);

		view4_rl0.setOnFocusChangeListener(mIVListener);
		view4_rl1.setOnFocusChangeListener(mIVListener);
		view4_rl2.setOnFocusChangeListener(mIVListener);
		view4_rl3.setOnFocusChangeListener(mIVListener);
		view4_rl4.setOnFocusChangeListener(mIVListener);
		view4_rl0.setOnKeyListener(new IVOnkeyListener(0));
		view4_rl1.setOnKeyListener(new IVOnkeyListener(1));
		view4_rl2.setOnKeyListener(new IVOnkeyListener(16));
		view4_rl3.setOnKeyListener(new IVOnkeyListener(12));
		view4_rl4.setOnKeyListener(new IVOnkeyListener(12));
		view4.setOnTouchListener(gridTouch);
	}

	/**
	 * Tiles map to mData indices 2 to 7 in order.
	 */
	private void initView2() {
		view2 = inflater.inflate(R.layout.home_tab1, null);
		view2_rl0 = (RelativeLayout) view2.findViewById(R.id.tab1_iv0);
		view2_rl1 = (RelativeLayout) view2.findViewById(R.id.tab1_iv1);
		view2_rl2 = (RelativeLayout) view2.findViewById(R.id.tab1_iv2);
		view2_rl3 = (RelativeLayout) view2.findViewById(R.id.tab1_iv3);
		view2_rl4 = (RelativeLayout) view2.findViewById(R.id.tab1_iv4);
		view2_rl5 = (RelativeLayout) view2.findViewById(R.id.tab1_iv5);

		view2_rl0.setOnFocusChangeListener(mIVListener);
		view2_rl1.setOnFocusChangeListener(mIVListener);
		view2_rl2.setOnFocusChangeListener(mIVListener);
		view2_rl3.setOnFocusChangeListener(mIVListener);
		view2_rl4.setOnFocusChangeListener(mIVListener);
		view2_rl5.setOnFocusChangeListener(mIVListener);

		view2_rl0.setOnKeyListener(new IVOnkeyListener(2));
		view2_rl1.setOnKeyListener(new IVOnkeyListener(3));
		view2_rl2.setOnKeyListener(new IVOnkeyListener(4));
		view2_rl3.setOnKeyListener(new IVOnkeyListener(5));
		view2_rl4.setOnKeyListener(new IVOnkeyListener(6));
		view2_rl5.setOnKeyListener(new IVOnkeyListener(7));

		view2.setOnTouchListener(gridTouch);
	}

	/**
	 * Same tile-to-index mapping as initView2. Tiles 0, 2, 3 and 5 get an "_r" view, but the "_r"
	 * views are passed to the downloads for items 3, 4, 6 and 7.
	 */
	private void setupView2() {
		ImageView iv0 = (ImageView) view2.findViewById(R.id.iv0);
		ImageView iv1 = (ImageView) view2.findViewById(R.id.iv1);
		ImageView iv2 = (ImageView) view2.findViewById(R.id.iv2);
		ImageView iv3 = (ImageView) view2.findViewById(R.id.iv3);
		ImageView iv4 = (ImageView) view2.findViewById(R.id.iv4);
		ImageView iv5 = (ImageView) view2.findViewById(R.id.iv5);

		iv0.setOnClickListener(new IVOnClickListener(2));
		iv1.setOnClickListener(new IVOnClickListener(3));
		iv2.setOnClickListener(new IVOnClickListener(4));
		iv3.setOnClickListener(new IVOnClickListener(5));
		iv4.setOnClickListener(new IVOnClickListener(6));
		iv5.setOnClickListener(new IVOnClickListener(7));

		ImageView iv0_r = (ImageView) view2.findViewById(R.id.iv0_r);
		ImageView iv2_r = (ImageView) view2.findViewById(R.id.iv2_r);
		ImageView iv3_r = (ImageView) view2.findViewById(R.id.iv3_r);
		ImageView iv5_r = (ImageView) view2.findViewById(R.id.iv5_r);

		TextView tv0 = (TextView) view2.findViewById(R.id.tv0);
		TextView tv1 = (TextView) view2.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view2.findViewById(R.id.tv2);
		TextView tv3 = (TextView) view2.findViewById(R.id.tv3);
		TextView tv4 = (TextView) view2.findViewById(R.id.tv4);
		TextView tv5 = (TextView) view2.findViewById(R.id.tv5);
		tv0.setText(mData.get(2).title);
		tv1.setText(mData.get(3).title);
		tv2.setText(mData.get(4).title);
		tv3.setText(mData.get(5).title);
		tv4.setText(mData.get(6).title);
		tv5.setText(mData.get(7).title);

		new ImageDownloader2().download(mData.get(2).pic, iv0);
		new ImageDownloader2(iv0_r).download(mData.get(3).pic, iv1);
		new ImageDownloader2(iv2_r).download(mData.get(4).pic, iv2);
		new ImageDownloader2().download(mData.get(5).pic, iv3);
		new ImageDownloader2(iv3_r).download(mData.get(6).pic, iv4);
		new ImageDownloader2(iv5_r).download(mData.get(7).pic, iv5);

	}

	/**
	 * 跳转到详情页面
	 * 
	 * @param index
	 */
	private void goToDetail(int index) {
		EliteBean bean = mData.get(index);
		ListViewData item = new ListViewData(bean.vid, bean.type, bean.bimg,
				bean.title, "");
		startActivity(new Intent(this, ProgramDetailActivity.class).putExtra(
				"item", item).putExtra("titlePath", "首页"));
	}

	private void initView1() {
		view1 = inflater.inflate(R.layout.home_tab0, null);
		view1_rl0 = (RelativeLayout) view1.findViewById(R.id.tab0_iv0);
		view1_rl1 = (RelativeLayout) view1.findViewById(R.id.tab0_iv1);
		view1_rl2 = (RelativeLayout) view1.findViewById(R.id.tab0_iv2);
		view1_rl3 = (RelativeLayout) view1.findViewById(R.id.tab0_iv3);
		view1_rl4 = (RelativeLayout) view1.findViewById(R.id.tab0_iv4);
		view1_rl5 = (RelativeLayout) view1.findViewById(R.id.tab0_iv5);

		view1_rl0.setOnFocusChangeListener(mIVListener);
		view1_rl1.setOnFocusChangeListener(mIVListener);
		view1_rl2.setOnFocusChangeListener(mIVListener);
		view1_rl3.setOnFocusChangeListener(mIVListener);
		view1_rl4.setOnFocusChangeListener(mIVListener);
		view1_rl5.setOnFocusChangeListener(mIVListener);

		view1_rl0.setOnKeyListener(new IVOnkeyListener(0));
		view1_rl1.setOnKeyListener(new IVOnkeyListener(1));
		view1_rl2.setOnKeyListener(new IVOnkeyListener(2));
		view1_rl3.setOnKeyListener(new IVOnkeyListener(3));
		view1_rl4.setOnKeyListener(new IVOnkeyListener(4));
		view1_rl5.setOnKeyListener(new IVOnkeyListener(5));

		view1_rl0.setOnClickListener(new IVOnClickListener(0));
		view1_rl1.setOnClickListener(new IVOnClickListener(1));
		view1_rl2.setOnClickListener(new IVOnClickListener(2));
		view1_rl3.setOnClickListener(new IVOnClickListener(3));
		view1_rl4.setOnClickListener(new IVOnClickListener(4));
		view1_rl5.setOnClickListener(new IVOnClickListener(5));

		view1.setOnTouchListener(gridTouch);
	}

	private void setupView1() {

		ImageView iv0 = (ImageView) view1.findViewById(R.id.iv0);
		ImageView iv1 = (ImageView) view1.findViewById(R.id.iv1);
		ImageView iv2 = (ImageView) view1.findViewById(R.id.iv2);
		ImageView iv3 = (ImageView) view1.findViewById(R.id.iv3);
		ImageView iv4 = (ImageView) view1.findViewById(R.id.iv4);
		ImageView iv5 = (ImageView) view1.findViewById(R.id.iv5);

		ImageView iv0_r = (ImageView) view1.findViewById(R.id.iv0_r);
		ImageView iv2_r = (ImageView) view1.findViewById(R.id.iv2_r);
		ImageView iv3_r = (ImageView) view1.findViewById(R.id.iv3_r);
		ImageView iv5_r = (ImageView) view1.findViewById(R.id.iv5_r);

		TextView tv0 = (TextView) view1.findViewById(R.id.tv0);
		TextView tv1 = (TextView) view1.findViewById(R.id.tv1);
		TextView tv2 = (TextView) view1.findViewById(R.id.tv2);
		TextView tv3 = (TextView) view1.findViewById(R.id.tv3);
		TextView tv4 = (TextView) view1.findViewById(R.id.tv4);
		TextView tv5 = (TextView) view1.findViewById(R.id.tv5);
		tv0.setText(mData.get(0).title);
		tv1.setText(mData.get(1).title);
		tv2.setText(mData.get(2).title);
		tv3.setText(mData.get(3).title);
		tv4.setText(mData.get(4).title);
		tv5.setText(mData.get(5).title);

		new ImageDownloader2(iv0_r).download(mData.get(0).pic, iv0);
		new ImageDownloader2().download(mData.get(1).pic, iv1);
		new ImageDownloader2(iv2_r).download(mData.get(2).pic, iv2);
		new ImageDownloader2().download(mData.get(4).pic, iv4);
		new ImageDownloader2(iv3_r).download(mData.get(3).pic, iv3);
		new ImageDownloader2(iv5_r).download(mData.get(5).pic, iv5);
	}

	/**
	 * 取图片底部120像素翻转，并叠加渐隐效果作为倒影
	 */
	public Bitmap createReflectedImage(Bitmap originalBitmap) {
		final int reflectionHeight = 120;

		if (originalBitmap == null) {
			return null;
		}

		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();

		Matrix matrix = new Matrix();
		// Scaling y by -1 flips the rows while they are copied.
		matrix.preScale(1, -1);

		Bitmap reflectionImage = Bitmap.createBitmap(originalBitmap, 0,
				height - reflectionHeight, width, reflectionHeight, matrix,
				false);
		Bitmap finalReflection = Bitmap.createBitmap(width,
				reflectionHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(finalReflection);
		canvas.drawBitmap(reflectionImage, 0, 0, null);

		Paint shaderPaint = new Paint();
		LinearGradient shader = new LinearGradient(0, 0, 0,
				reflectionHeight, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.MIRROR);
		shaderPaint.setShader(shader);
		// DST_IN keeps the bitmap's colours and multiplies their alpha by the gradient's alpha,
		// which makes the fade.
		shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, reflectionHeight, shaderPaint);

		return finalReflection;
	}

	/**
	 * The animations are set on every call because forward and backward flips slide in opposite
	 * directions.
	 */
	protected void previousApps() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_left));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right));
		mViewFlipper.showPrevious();
	}

	protected void nextApps() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left));
		mViewFlipper.showNext();
	}

	private void addBitmap(int index, String url) {
		Bitmap bitmap = getBitmap(url);
		mData.get(index).bm = bitmap;
	}

	/**
	 * Decodes twice: the first pass with inJustDecodeBounds reads only the image header, and the
	 * second pass with the flag cleared builds the pixels.
	 */
	public Bitmap getBitmap(String url) {
		byte[] data = download(url);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 设置返回bitmap是否带pixels
		options.inPurgeable = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public byte[] download(String urlString) {
		if (urlString == null || "".equals(urlString.trim())
				|| !urlString.trim().toLowerCase().startsWith("http"))
			return null;

		return getFromHttp(urlString);
	}

	/**
	 * Reads the whole response byte by byte through an 8 KB buffer into memory. Any IOException
	 * gives null, and the finally block always disconnects and closes whatever was opened.
	 */
	private byte[] getFromHttp(String urlString) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		FlushedInputStream in = null;

		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			in = new FlushedInputStream(new BufferedInputStream(
					urlConnection.getInputStream(), 8 * 1024));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int value;
			while ((value = in.read()) != -1) {
				baos.write(value);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * skip() keeps going until n bytes are skipped or the end of the stream is reached. When the
	 * wrapped stream skips 0 bytes, it reads one byte to tell a stall from the end: skip(10) with
	 * a 4-byte skip, then a 0-byte skip followed by a successful read, has 5 counted and loops on.
	 */
	public class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int nextByte = read();
					if (nextByte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a new dialog on each menu press, and menuDialog keeps the latest one so that a
	 * finished refresh or a chosen city can close it.
	 */
	private void showMenu() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.program_list_menu, null);
		Button refresh = (Button) view.findViewById(R.id.refre_btn);
		refresh.setText("刷新");
		Button scan = (Button) view.findViewById(R.id.scan_btn);
		scan.setText("城市");
		Button search = (Button) view.findViewById(R.id.search_btn);
		search.setText("检查更新");
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetCategoryMainTask().execute();

			}
		});
		scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCityDialog();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new ClientVersionTask(true).execute();
			}
		});

		menuDialog = new android.app.Dialog(HomeMainNewActivity.this,
				R.style.dialog);
		menuDialog.setContentView(view);
		menuDialog.show();
	}

	/**
	 * The adapters wrap zoneList and cityList directly, so later changes to those lists show after
	 * notifyDataSetChanged without rebuilding the dialog.
	 */
	private void showCityDialog() {
		if (cityDialog == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.choose_city_window, null);
			final ListView zoneLV = (ListView) view.findViewById(R.id.zone);
			final ListView cityLV = (ListView) view.findViewById(R.id.city);
			zoneAdapter = new FilterAdapter(HomeMainNewActivity.this, zoneList);
			cityAdapter = new FilterAdapter(HomeMainNewActivity.this, cityList);
			zoneLV.setAdapter(zoneAdapter);
			cityLV.setAdapter(cityAdapter);

			zoneLV.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					boolean flag = false;
					if (arg1 == KeyEvent.KEYCODE_ENTER
							|| arg1 == KeyEvent.KEYCODE_DPAD_CENTER) {
						flag = false;
					} else if (arg1 == KeyEvent.KEYCODE_DPAD_RIGHT) {
						flag = true;
						cityLV.requestFocus();
						cityLV.setSelection(0);
					} else if (arg1 == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (zoneLV.getSelectedItemPosition() == zoneList.size() - 1) {
							flag = true;
						}
					} else if (arg1 == KeyEvent.KEYCODE_DPAD_UP) {
						if (zoneLV.getSelectedItemPosition() == 0) {
							flag = true;
						}
					}
					return flag;
				}
			});

			// Moves the selection mark, updates selected_pyName and zoneSelect, then reloads
			// weather on a worker thread. The choice is not saved until a city is picked, and the
			// position indexes cities because zoneList was built from it in the same order.
			zoneLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					for (int i = 0; i < zoneList.size(); i++) {
						zoneList.get(i).isChoose = false;
					}
					zoneList.get(arg2).isChoose = true;
					zoneAdapter.notifyDataSetChanged();
					selected_pyName = cities.get(arg2).pyName;
					zoneSelect = arg2;
					new Thread() {

						@Override
						public void run() {
							startParseWeatherXML();
							mHandler.sendEmptyMessage(1);
						}
					}.start();
				}
			});
			cityLV.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					boolean flag = false;
					if (arg1 == KeyEvent.KEYCODE_ENTER
							|| arg1 == KeyEvent.KEYCODE_DPAD_CENTER) {
						flag = false;
					} else if (arg1 == KeyEvent.KEYCODE_DPAD_LEFT) {
						flag = true;
						zoneLV.requestFocus();
						zoneLV.setSelection(zoneLV.getSelectedItemPosition());
					} else if (arg1 == KeyEvent.KEYCODE_DPAD_DOWN) {
						if (cityLV.getSelectedItemPosition() == cityList
								.size() - 1) {
							flag = true;
						}
					} else if (arg1 == KeyEvent.KEYCODE_DPAD_UP) {
						if (cityLV.getSelectedItemPosition() == 0) {
							flag = true;
						}
					}
					return flag;
				}
			});

			cityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					WeatherBean bean = weathers.get(arg2);
					weather.setText(bean.cityName + "   " + bean.tem1 + "~"
							+ bean.tem2 + "℃" + "   " + bean.stateDetailed);
					cityDialog.dismiss();
					if (menuDialog != null) {
						menuDialog.dismiss();
					}
					mSP.putIntValue("zone", zoneSelect);
					mSP.putIntValue("city", arg2);
				}
			});

			cityDialog = new android.app.Dialog(this, R.style.dialog);
			cityDialog.setContentView(view);
		}
		cityDialog.show();
	}

	/**
	 * Runs only for edition 2. Result 0 means the server returned JSON and 2 means it did not; a
	 * failure changes nothing on screen, and a missing "tip" shows an empty string.
	 */
	class GetTipsTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				String tip = json.optString("tip");
				tips.setText(tip);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.clientTips();
			if (json != null) {
				return 0;
			}
			return 2;
		}
	}

	/**
	 * Shows a progress dialog while the zones, the weather and the featured list load in the
	 * background. The result is 0 when the featured request returned JSON and 2 otherwise.
	 */
	class GetCategoryMainTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog pd;
		// Filled in the background; mData, which the tiles read, takes it on the UI thread.
		List<EliteBean> data = new ArrayList<EliteBean>();

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = new ProgressDialog(HomeMainNewActivity.this);
			}
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			startParseCityXML();
			startParseWeatherXML();
			// Each entry of the "list" array is parsed into an EliteBean, keeping the server's
			// order, which the fixed tile indices depend on.
			JSONObject json = mApp.mHCH.programElite(1, 19);
			if (json != null) {
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					EliteBean item = EliteBean.parse(jo);
					data.add(item);
				}
				return 0;
			}
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			// On success it copies the list, restores the saved city's weather line (the stored
			// index must be within weathers), rebuilds the tiles, closes a menu dialog left open
			// and runs a silent version check.
			if (result == 0) {
				copyList(mData, data);
				if (weathers.size() != 0) {
					int city = mSP.getIntValue("city");
					if (city == -1) {
						city = 0;
					}
					WeatherBean bean = weathers.get(city);
					weather.setText(bean.cityName + "   " + bean.tem1 + "~"
							+ bean.tem2 + "℃" + "   " + bean.stateDetailed);
					if (cityAdapter != null)
						cityAdapter.notifyDataSetChanged();
				}

				setupViewPager();
				if (menuDialog != null && menuDialog.isShowing()) {
					menuDialog.dismiss();
				}
				new ClientVersionTask(false).execute();
			} else {
				Toast.makeText(HomeMainNewActivity.this,
						R.string.msg_error_title, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Joins the lines with no separator: ["a", "b"] gives "ab", and an empty list gives "".
	 */
	public String toDesc(List<String> t) {
		StringBuffer desc = new StringBuffer();
		for (String str : t) {
			desc.append(str);
		}
		return desc.toString();
	}

	/**
	 * The dialog cannot be dismissed with Back. Confirming downloads the build to tv.apk in the
	 * external storage root, and size becomes the progress bar's maximum.
	 */
	private void showNewVersionDialog(final int size, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("升级提示");
		builder.setMessage(toDesc(desc));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				File f = new File(Environment.getExternalStorageDirectory(),
						"tv.apk");
				new NewVersionTask(f, size, url).execute();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * With showDialog true (a user request) it shows progress and the outcome. With false (the
	 * automatic check after loading) it only refreshes desc, though a network error still shows a
	 * toast in both modes.
	 */
	class ClientVersionTask extends AsyncTask<Integer, Integer, Integer> {
		ProgressDialog pd;
		JSONObject json;
		JSONArray ja;
		boolean showDialog;

		ClientVersionTask(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = new ProgressDialog(HomeMainNewActivity.this);
			}
			pd.setMessage("正在检查更新。。.");
			if (showDialog) {
				pd.show();
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			JSONObject j = mApp.mHCH.clientVersion();
			if (j == null) {
				return 2;
			}
			// Result 0 needs an "info" object. "desc" may be absent here, but onPostExecute reads
			// it when a newer version is found.
			json = j.optJSONObject("info");
			ja = j.optJSONArray("desc");
			if (json != null) {
				return 0;
			} else {
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result == 0) {
				// optInt gives 0 when "vcode" is missing.
				if (hasNewVersion(json.optInt("vcode"))) {
					desc.clear();
					for (int i = 0; i < ja.length(); i++) {
						desc.add(ja.optString(i));
					}
					if (showDialog) {
						showNewVersionDialog(json.optInt("size"),
								json.optString("url"));
					}
				} else {
					if (showDialog) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								HomeMainNewActivity.this);
						builder.setTitle("提示");
						builder.setMessage("已经是最新版本");
						builder.setPositiveButton("确定", null);
						builder.show();
					}
				}
			} else {
				Toast.makeText(HomeMainNewActivity.this,
						R.string.msg_network_err, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A strict comparison, so a server code of 12 against an installed 11 is newer, while 11
	 * against 11 is not.
	 */
	private boolean hasNewVersion(int netVersion) {
		System.out.println("netVersion:" + netVersion);
		System.out.println("version:" + getAPKVersion());
		return netVersion > getAPKVersion();
	}

	/**
	 * Looks up ZhaduiApplication.PACKAGENAME. If that package is not installed the result is -1,
	 * so any non-negative server code counts as newer.
	 */
	private int getAPKVersion() {
		int ver = -1;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ZhaduiApplication.PACKAGENAME, 0);
			ver = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * Downloads the update with progress counted in bytes. Result 0 starts the install, 1 means
	 * cancelled and 2 means an HTTP, network or empty-download failure. A cancelled task gets
	 * onCancelled instead of onPostExecute, and onCancelled deletes the partial file.
	 */
	private class NewVersionTask extends AsyncTask<Void, Integer, Integer> {
		private ProgressDialog mProgressDialog;
		private File file;
		private int mSize;
		private String url;

		public NewVersionTask(File file, int size, String url) {
			this.file = file;
			mSize = size;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(HomeMainNewActivity.this);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setMessage("正在下载");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The bar reaches its maximum only if the server's size is in bytes, since the
			// progress counts bytes written.
			mProgressDialog.setMax(mSize);
			mProgressDialog.setProgress(0);
			// The Cancel button and dismissing the dialog both call cancel(true), which interrupts
			// the worker thread and makes the isCancelled checks return 1.
			mProgressDialog.setButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							cancel(true);
						}
					});
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgressDialog.dismiss();
			if (result == 0) {
				FileInfo.installApk(HomeMainNewActivity.this,
						file.getAbsolutePath());
			} else if (result == 2) {
				Toast.makeText(HomeMainNewActivity.this,
						R.string.msg_network_err, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			if (isCancelled()) {
				return 1;
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url.trim());
			try {
				HttpResponse httpResponse = httpClient.execute(request);
				if (isCancelled()) {// 在下载时，点击了取消，就直接返回。
					return 1;
				}
				// Only an HTTP 200 writes the file. Any other status falls through to the final
				// return and yields 2.
				if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = httpResponse.getEntity().getContent();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int countTotal = 0;
					while (true) {
						int count = is.read(buffer);
						if (count == -1) {
							break;
						}
						if (isCancelled()) {
							return 1;
						}
						countTotal += count;
						fos.write(buffer, 0, count);
						publishProgress(countTotal);
					}
					fos.close();
					is.close();
					// A zero-byte body is reported as a failure rather than installed.
					if (countTotal == 0) {
						return 2;
					} else {
						return 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				request.abort();
			} finally {
				// Runs on every path, including the early cancel returns inside the loop.
				httpClient.getConnectionManager().shutdown();
			}
			// Reached after an exception or a non-200 status. A cancellation that arrived
			// meanwhile still reports 1.
			return isCancelled() ? 1 : 2;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (file.exists()) {
				file.delete();
			}
		}

	}

	/**
	 * Acts only on key-down and always returns false, so the default focus search also runs. The
	 * focus requests below are posted so that they run after the flip and the default move, and
	 * they decide the final focus.
	 */
	class IVOnkeyListener implements View.OnKeyListener {

		int index;

		public IVOnkeyListener(int index) {
			this.index = index;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// The four fixed view4 tiles are checked before the index, so Enter on them
					// never reaches goToDetail.
					if (v.equals(view4_rl2)) {
						startActivity(new Intent(HomeMainNewActivity.this,
								NBAActivity.class));
					} else if (v.equals(view4_rl3)) {
						startActivity(new Intent(HomeMainNewActivity.this,
								FavActivity.class));
					} else if (v.equals(view4_rl4)) {
						startActivity(new Intent(HomeMainNewActivity.this,
								HistoryActivity.class));
					} else if (v.equals(view4_rl1)) {
						startActivity(new Intent(HomeMainNewActivity.this,
								BarclaysActivity.class));
					} else {
						goToDetail(index);
					}
					break;
				// Left on a page's left-edge tile flips back. view4_rl0 lands on view3_rl6, and
				// view2_rl0 or view2_rl1 lands on view4_rl4.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (v.equals(view4_rl0) || v.equals(view2_rl0)
							|| v.equals(view2_rl1) || v.equals(view3_rl0)
							|| v.equals(view3_rl1)) {
						previousApps();
						if (v.equals(view4_rl0)) {
							view3_rl6.post(new Runnable() {

								@Override
								public void run() {
									view3_rl6.requestFocus();
								}
							});
						}
						if (v.equals(view2_rl0) || v.equals(view2_rl1)) {
							view4_rl4.post(new Runnable() {

								@Override
								public void run() {
									view4_rl4.requestFocus();
								}
							});
						}
						if (v.equals(view3_rl0) || v.equals(view3_rl1)) {
							view3_rl6.post(new Runnable() {

								@Override
								public void run() {
									view2_rl4.requestFocus();
								}
							});
						}
					}
					break;
				// Right on a page's right-edge tile flips forward. view4_rl3/rl4 land on
				// view2_rl0, view2_rl4/rl5 on view3_rl0, and view3_rl6/rl7 on view4_rl0, matching
				// the view4, view2, view3 order of addViews.
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (v.equals(view4_rl3) || v.equals(view4_rl4)
							|| v.equals(view2_rl4) || v.equals(view2_rl5)
							|| v.equals(view3_rl6) || v.equals(view3_rl7)) {
						nextApps();
						if (v.equals(view4_rl4) || v.equals(view4_rl3)) {
							view2_rl0.post(new Runnable() {

								@Override
								public void run() {
									view2_rl0.requestFocus();
								}
							});
						}
						if (v.equals(view2_rl4) || v.equals(view2_rl5)) {
							view3_rl0.post(new Runnable() {

								@Override
								public void run() {
									view3_rl0.requestFocus();
								}
							});
						}
						if (v.equals(view3_rl6) || v.equals(view3_rl7)) {
							view4_rl0.post(new Runnable() {

								@Override
								public void run() {
									view4_rl0.requestFocus();
								}
							});
						}
					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	}

	/**
	 * The touch and click counterpart of IVOnkeyListener's Enter path, using the same mData
	 * indices.
	 */
	class IVOnClickListener implements View.OnClickListener {
		int index;

		public IVOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			goToDetail(index);
		}
	}

	class RefreshWeatherTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer result) {
			if (weathers.size() != 0) {
				int city = mSP.getIntValue("city");
				if (city == -1) {
					city = 0;
				}
				WeatherBean bean = weathers.get(city);
				weather.setText(bean.cityName + "   " + bean.tem1 + "~"
						+ bean.tem2 + "℃" + "   " + bean.stateDetailed);
				if (cityAdapter != null) {
					cityAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			startParseCityXML();
			startParseWeatherXML();
			return null;
		}

	}

	/**
	 * 菜单选中监听器
	 */
	class OnMenuFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.hasFocus()) {
				Button button = (Button) v;
				button.setTextColor(0xffffffff);
			} else {
				Button button = (Button) v;
				button.setTextColor(0xff7aa4c1);
			}
		}
	}

	class OnAppFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.hasFocus()) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_cursor));
				Button button = (Button) v;
				button.setTextColor(0xffffff00);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
				Button button = (Button) v;
				button.setTextColor(0xffc2c2c2);
			}
		}
	}
}
