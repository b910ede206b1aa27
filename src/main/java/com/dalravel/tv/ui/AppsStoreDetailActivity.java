/*
 * Shows the details of one store app, fetched by id, with a grid of recommended apps below and a
 * single button whose action follows the static isInstall: 0 downloads, 1 installs the saved APK,
 * 2 launches the installed package, and 3 does nothing. GetDetailTask fills the views and
 * mFullName, then runs GetInstallTask, which checks the package manager and the saved file to pick
 * isInstall and the button image. DownloadTask saves the APK through fu and reports progress,
 * where -1 marks completion and -2 failure. Picking a recommended app reruns GetDetailTask with
 * that app's id, so the same screen switches to it.
 */
package com.dalravel.tv.ui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravel.tv.R;
import com.dalravel.tv.adapter.AppsStoreRecommendAdapter;
import com.dalravel.tv.bean.AppsStoreDetailBean;
import com.dalravel.tv.bean.AppsStoreRecommendBean;
import com.dalravel.tv.utils.FileApkUtil;
import com.dalravel.tv.utils.FileInfo;
import com.dalravel.tv.utils.ImageDownloader2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsStoreDetailActivity extends ActivityGroup {

	private ZhaduiApplication mApp;
	private ImageView img;
	private int aid;
	private TextView name, ver, size, time, info;
	public ImageButton btn;
	private LinearLayout ll;
	private ProgressBar pbs;
	private ProgressDialog pd;
	private ImageDownloader2 mImageDownloader2;
	private AppsStoreDetailBean data;
	/**
	 * Name the APK is saved under, set by GetDetailTask; being static, it is shared by every
	 * instance of this activity.
	 */
	public static String mFullName;
	/**
	 * Static, so every instance shares it; it starts at 3, where a click does nothing until
	 * GetInstallTask sets the state.
	 */
	public static int isInstall = 3;
	private FileApkUtil fu;
	private PackageInfo packageInfo;
	private AppsStoreRecommendAdapter mAppsStoreRecommendAdapter;
	private GridView mGridView;
	private AppsStoreRecommendBean mListData;
	private ArrayList<AppsStoreRecommendBean> mTypeData;
	public String str_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.apps_store_detail);

		// 0 when the intent carries no id.
		aid = getIntent().getIntExtra("aid", 0);
		str_title = getIntent().getStringExtra("title");

		mApp = (ZhaduiApplication) this.getApplication();
		mImageDownloader2 = new ImageDownloader2();
		fu = FileApkUtil.getInstance(this);
		setupInit();
		setupButton();
		setupGridView();
		new GetDetailTask(aid).execute();
	}

	private void setupInit() {
		img = (ImageView) findViewById(R.id.store_detail_img);
		name = (TextView) findViewById(R.id.store_detail_name);
		btn = (ImageButton) findViewById(R.id.store_detail_btn);
		ver = (TextView) findViewById(R.id.store_detail_version);
		size = (TextView) findViewById(R.id.store_detail_size);
		time = (TextView) findViewById(R.id.store_detail_time);
		info = (TextView) findViewById(R.id.store_detail_info);
		ll = (LinearLayout) findViewById(R.id.store_detail_ll);
		pbs = (ProgressBar) findViewById(R.id.store_detail_pgs);
		mGridView = (GridView) findViewById(R.id.store_recommend_gridview);
	}

	private void setupButton() {
		btn.setVisibility(View.VISIBLE);
		btn.setFocusable(true);
		btn.setFocusableInTouchMode(true);
		btn.requestFocus();
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isInstall == 0) {
					// 下载时将记录提交到服务器上
					initDownloadThread();
					new DownloadTask().execute();
				} else if (isInstall == 1) {
					// Installs the file already saved under mFullName; state 1 is set only after
					// that file parsed as a package or a download reported completion.
					FileInfo.installApk(AppsStoreDetailActivity.this,
							fu.getFile(mFullName).getAbsolutePath());
				} else if (isInstall == 2) {
					// The launch intent is null for a package without a launcher entry, and the
					// click then does nothing.
					Intent intent = getPackageManager()
							.getLaunchIntentForPackage(data.pak);
					if (intent != null)
						startActivity(intent);
				}
			}
		});
	}

	private void setupGridView() {
		mTypeData = new ArrayList<AppsStoreRecommendBean>();
		mAppsStoreRecommendAdapter = new AppsStoreRecommendAdapter(this,
				mTypeData);
		mGridView.setAdapter(mAppsStoreRecommendAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		// Runs alongside the GetDetailTask started in onCreate; each task updates the screen when
		// its own response arrives.
		new GetListViewTask().execute();
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mTypeData, the same list the adapter displays.
			new GetDetailTask(mTypeData.get(position).id).execute();
		}
	};

	private void initDownloadThread() {
		new Thread() {
			public void run() {
				try {
					// Runs on its own thread so the download starts without waiting for this call;
					// any exception is printed and ignored.
					mApp.mHCH.appUpload(aid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	protected class GetDetailTask extends AsyncTask<Integer, Integer, Integer> {
		private int aid;
		private JSONObject json;

		public GetDetailTask(int aid) {
			super();
			this.aid = aid;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			json = mApp.mHCH.appDetail(aid);
			// 0 means a response arrived and 2 means none; onPostExecute shows an error toast for
			// 2.
			return json != null ? 0 : 2;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AppsStoreDetailActivity.this);
			pd.setMessage(getString(R.string.user_wait));
			pd.show();
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result == 0) {
				data = AppsStoreDetailBean.getAppsStoreDetailBean(json);
				// Stores the id actually shown, so a later download records the app picked from
				// the recommendations rather than the one the screen opened with.
				AppsStoreDetailActivity.this.aid = aid;
				mImageDownloader2.download(data.pic, img);
				// The size field is divided by 1024 and shown as MB with grouping and up to two
				// decimals: "1536" gives 1.5MB and "3000000" gives 2,929.69MB.
				float app_size = Float.parseFloat(data.size) / 1024;
				DecimalFormat df_size = new DecimalFormat("###,###,###.##");
				String size_str = df_size.format(app_size);

				name.setText(data.name);
				ver.setText(data.version);
				size.setText(size_str + "MB");
				time.setText(data.utime);
				info.setText("简介：" + data.descinfo);
				// Only the last path segment of the name is kept, so a name "a/b" gives "b.apk".
				mFullName = new File(data.name).getName() + ".apk";

				new GetInstallTask().execute();
			} else if (result == 2) {
				Toast.makeText(AppsStoreDetailActivity.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected class GetListViewTask extends
			AsyncTask<Integer, Integer, Integer> {
		private JSONObject json;

		@Override
		protected Integer doInBackground(Integer... params) {
			// Items are appended to mTypeData, the list the adapter already holds, so
			// notifyDataSetChanged is enough to show them.
			json = mApp.mHCH.appElite(2);
			return json != null ? 0 : 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject job = ja.optJSONObject(i);
					mListData = AppsStoreRecommendBean
							.getAppsStoreRecommendBean(job);
					mTypeData.add(mListData);
				}
				mAppsStoreRecommendAdapter.notifyDataSetChanged();
			} else if (result == 2) {
				Toast.makeText(AppsStoreDetailActivity.this,
						R.string.msg_error_value, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected class GetInstallTask extends
			AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// An installed package means state 2; otherwise the saved file decides between 1
				// and 0.
				packageInfo = getPackageManager().getPackageInfo(data.pak, 0);
				return 0;
			} catch (PackageManager.NameNotFoundException e) {
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			btn.setVisibility(View.VISIBLE);
			if (result == 0) {
				isInstall = 2;
				btn.setBackgroundResource(R.drawable.selector_detail_use);
			} else if (result == 2) {
				// 判断文件是否存在
				if (apkExists(fu.getFile(mFullName).getAbsolutePath())) {
					isInstall = 1;
					btn.setBackgroundResource(R.drawable.selector_detail_install);
				} else {
					isInstall = 0;
					btn.setBackgroundResource(R.drawable.selector_detail_download);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the latest dialog from GetDetailTask so it does not outlive the activity's
		// window.
		pd.dismiss();
		super.onDestroy();
	}

	private class DownloadTask extends AsyncTask<Void, Integer, Integer> {
		FileApkUtil.ProgressListener mProgressListener;

		@Override
		protected Integer doInBackground(Void... params) {
			fu.saveUrl(data.url, mFullName, mProgressListener);
			return null;
		}

		@Override
		protected void onPreExecute() {
			ll.setVisibility(View.VISIBLE);
			// State 3 and the hidden button keep a second click from starting another download
			// while this one runs.
			isInstall = 3;
			btn.setVisibility(View.GONE);
			// Created here, before doInBackground passes it to saveUrl; publishProgress hands each
			// reported value to onProgressUpdate on the UI thread.
			mProgressListener = new FileApkUtil.ProgressListener() {

				@Override
				public void onProgress(int progress) {
					publishProgress(progress);
				}
			};
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values of 0 and above move the bar; -1 and -2 are end signals, not progress.
			if (values[0] >= 0)
				pbs.setProgress(values[0]);

			if (values[0] == -1) {
				// On completion the bar is hidden, the button switches to install, and the
				// installer is launched at once.
				ll.setVisibility(View.GONE);
				isInstall = 1;
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.selector_detail_install);
				FileInfo.installApk(AppsStoreDetailActivity.this,
						fu.getFile(mFullName).getAbsolutePath());
			} else if (values[0] == -2) {
				// On failure the button goes back to download so that another attempt can start.
				isInstall = 0;
				btn.setVisibility(View.VISIBLE);
				btn.setBackgroundResource(R.drawable.selector_detail_download);
				Toast.makeText(AppsStoreDetailActivity.this,
						R.string.detail_download_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private boolean apkExists(String fileName) {
		File apkFile = new File(fileName);
		if (apkFile.exists()) {
			PackageManager pm = this.getPackageManager();
			// Parses the mFullName path rather than fileName, which matches because the only
			// caller passes that same path; a file that exists but does not parse as a package
			// counts as absent.
			PackageInfo info = pm.getPackageArchiveInfo(
					fu.getFile(mFullName).getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if (info != null)
				return true;
		}
		return false;
	}

}
