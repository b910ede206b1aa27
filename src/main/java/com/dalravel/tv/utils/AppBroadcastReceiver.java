/*
 * Keeps the appSort table in step with the device's launchable activities as packages are
 * installed, changed or removed. onReceive maps each package broadcast to an op code and posts a
 * PackageUpdatedTask to a background thread. The task opens the AppSortDBAdapter, inserts or
 * deletes rows, closes it, clears AllAppsActivity.isLoaded and broadcasts a reload request. A
 * separate sort broadcast stores a per-package sort number in appInstallSort, which the task reads
 * when it inserts that package's activities and then discards.
 */
package com.dalravel.tv.utils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dalravel.tv.bean.ApplicationInfo;
import com.dalravel.tv.ui.AllAppsActivity;
import com.dalravel.tv.ui.ZhaduiApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "AppBroadcastReceiver";
	/**
	 * One worker thread is shared by every receiver instance. It is started in the static block
	 * before the Handler below reads its Looper. Tasks posted to it run one at a time in posting
	 * order, so two tasks never use the adapter at the same time.
	 */
	private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
	static {
		sWorkerThread.start();
	}
	private static final Handler sWorker = new Handler(sWorkerThread.getLooper());
	private ZhaduiApplication apps;
	/**
	 * Maps a package name to its sort number. onReceive writes it and tasks on the worker thread
	 * read and remove entries, which is why the map is synchronized. An entry stays until a task
	 * for that package runs.
	 */
	public static Map<String, Integer> appInstallSort = Collections.synchronizedMap(new HashMap<String, Integer>());
	public AppSortDBAdapter appDbAdapter = null;

	public AppBroadcastReceiver(ZhaduiApplication apps) {
		this.apps = apps;
		appDbAdapter = new AppSortDBAdapter(apps);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive intent=" + intent);
		final String action = intent.getAction();
		if (android.content.Intent.ACTION_PACKAGE_CHANGED.equals(action) || android.content.Intent.ACTION_PACKAGE_REMOVED.equals(action)
				|| android.content.Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// For package broadcasts the data URI has the form "package:com.x", so the
			// scheme-specific part is just "com.x".
			final String packageName = intent.getData().getSchemeSpecificPart();
			final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			int op = PackageUpdatedTask.OP_NONE;
			if (packageName == null || packageName.length() == 0) {
				// they sent us a bad intent
			} else if (android.content.Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
				op = PackageUpdatedTask.OP_UPDATE;
			} else if (android.content.Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				if (!replacing) {
					op = PackageUpdatedTask.OP_REMOVE;
				}
				// else, we are replacing the package, so a PACKAGE_ADDED will be
				// sent
				// later, we will update the package at this time
			} else if (android.content.Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				if (!replacing) {
					op = PackageUpdatedTask.OP_ADD;
				} else {
					op = PackageUpdatedTask.OP_UPDATE;
				}
			}

			if (op != PackageUpdatedTask.OP_NONE)
				enqueuePackageUpdated(new PackageUpdatedTask(op, new String[] { packageName }));
		} else if ("com.android.zpackageinstaller.sortapp".equals(action)) {
			String packageName = intent.getStringExtra("packageName");
			// A missing sortNum defaults to 0, the same value the task uses when no number was
			// stored.
			int sortNum = intent.getIntExtra("sortNum", 0);
			Log.d(TAG, "========packageName:" + packageName + "==sortNum:" + sortNum);
			appInstallSort.put(packageName, sortNum);
		}
	}

	void enqueuePackageUpdated(PackageUpdatedTask task) {
		sWorker.post(task);
	}

	/**
	 * The class is not static, so run() can reach the enclosing receiver's apps, appDbAdapter and
	 * addNewApps. onReceive never produces OP_UNAVAILABLE, and run() treats it the same as
	 * OP_REMOVE.
	 */
	private class PackageUpdatedTask implements Runnable {
		int mOp;
		String[] mPackages;

		public static final int OP_NONE = 0;
		public static final int OP_ADD = 1;
		public static final int OP_UPDATE = 2;
		public static final int OP_REMOVE = 3; // uninstalled
		public static final int OP_UNAVAILABLE = 4;

		public PackageUpdatedTask(int op, String[] packages) {
			mOp = op;
			mPackages = packages;
		}

		public void run() {
			final ZhaduiApplication app = apps;
			final String[] packages = mPackages;
			final int N = packages.length;
			switch (mOp) {
			case OP_ADD:
				appDbAdapter.open();
				for (int i = 0; i < N; i++) {
					// Each launcher activity in the package gets a row with desktop 0 and the
					// stored sort number, or 0 if none was stored. className is the primary key,
					// so an insert for a class already in the table fails and
					// SQLiteDatabase.insert returns -1.
					List<ResolveInfo> matches = findActivitiesForPackage(app, packages[i]);
					Log.d(TAG, "mAllAppsList.addPackage " + packages[i] + "==matches:" + matches.size());
					if (matches.size() > 0) {

						for (ResolveInfo info : matches) {
							final String cnString = info.activityInfo.name;
							final String pnString = info.activityInfo.packageName;
							Integer sort = appInstallSort.get(info.activityInfo.packageName);
							if (sort == null)
								sort = 0;
							ApplicationInfo applicationInfo = new ApplicationInfo(app, pnString, cnString, sort.intValue(), 0);
							addNewApps(applicationInfo);
						}
					}
					// The number is dropped even when the package has no launcher activity, so a
					// stored sort number applies to one install only.
					appInstallSort.remove(packages[i]);
				}
				appDbAdapter.close();
				break;
			case OP_UPDATE:
				appDbAdapter.open();
				for (int i = 0; i < N; i++) {
					List<ResolveInfo> matches = findActivitiesForPackage(app, packages[i]);
					Log.d(TAG, "mAllAppsList.updatePackage " + packages[i] + "====matches:" + matches.size());
					// All of the package's rows are deleted first, so activities that no longer
					// exist disappear. The stored sort and desktop values are replaced by those
					// the new rows carry.
					appDbAdapter.delete(AppSortDBAdapter.TABLE_PACKAGE + "=?", new String[] { packages[i] });
					if (matches.size() > 0) {
						for (ResolveInfo info : matches) {
							final String cnString = info.activityInfo.name;
							final String pnString = info.activityInfo.packageName;
							Integer sort = appInstallSort.get(info.activityInfo.packageName);
							if (sort == null)
								sort = 0;
							ApplicationInfo applicationInfo = new ApplicationInfo(app, pnString, cnString, sort.intValue(), 0);
							addNewApps(applicationInfo);
						}
					}
					appInstallSort.remove(packages[i]);
				}
				appDbAdapter.close();
				break;
			case OP_REMOVE:
			case OP_UNAVAILABLE:
				appDbAdapter.open();
				for (int i = 0; i < N; i++) {
					Log.d(TAG, "mAllAppsList.removePackage " + packages[i]);
					appDbAdapter.delete(AppSortDBAdapter.TABLE_PACKAGE + "=?", new String[] { packages[i] });
				}
				appDbAdapter.close();
				break;
			}

			// This runs after every op, because only ops other than OP_NONE are ever enqueued. It
			// forces the app list to load again.
			AllAppsActivity.isLoaded = false;
			apps.sendBroadcast(new Intent("com.intent.RESTART_LOAD_APP_LIST"));
		}

	}

	/**
	 * Copies appType into the sort column and isDesktop into the desktop column. The caller must
	 * already have opened the adapter.
	 */
	private void addNewApps(ApplicationInfo app) {
		ContentValues cv = new ContentValues();
		cv.put(AppSortDBAdapter.TABLE_CLASSNAME, app.componentName.getClassName());
		cv.put(AppSortDBAdapter.TABLE_PACKAGE, app.componentName.getPackageName());
		cv.put(AppSortDBAdapter.TABLE_SORT, app.appType);
		cv.put(AppSortDBAdapter.TABLE_IS_DESKTOP, app.isDesktop);
		appDbAdapter.insert(cv);
	}

	/**
	 * setPackage limits the launcher query to one package. An empty list is returned instead of
	 * null, so callers can call size() directly.
	 */
	private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
		return apps != null ? apps : new ArrayList<ResolveInfo>();
	}

}
