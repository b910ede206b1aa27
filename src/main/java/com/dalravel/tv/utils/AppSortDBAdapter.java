/*
 * Wraps the SQLite database appSort.db, which holds one row per launcher activity: class name
 * (primary key), package, sort number and desktop flag. Callers call open(), then insert, query,
 * update or delete, then close(). queryMyDesktop and removeDesktop open and close on their own.
 * When the database is first created, the helper fills the table from every launcher activity on
 * the device, ordered by display name, with sort numbers taken from SysAppSortPreDef.
 */
package com.dalravel.tv.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalravel.tv.bean.ApplicationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSortDBAdapter {
	public static final String TAG = "AppSortDBAdapter";
	private final static boolean Debug = true;
	/**
	 * Used by queryMyDesktop. Unlike allColumn, it includes the desktop column.
	 */
	private final String[] columnName = new String[] { TABLE_CLASSNAME, TABLE_PACKAGE, TABLE_SORT, TABLE_IS_DESKTOP };
	/**
	 * The field is static, so each constructor call replaces the context for every instance. The
	 * helper and queryMyDesktop use whichever context was set last.
	 */
	private static Context mContext;
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "appSort.db";
	private static final String DB_TABLE = "appSort";
	private DBOpenHelper mDBOpenHelper;
	private SQLiteDatabase mDB;

	public static final String TABLE_PACKAGE = "package";
	public static final String TABLE_SORT = "sort";
	public static final String TABLE_CLASSNAME = "className";
	public static final String TABLE_IS_DESKTOP = "desktop";	

	public AppSortDBAdapter(Context context) {
		mContext = context;
	}

	private void LOGD(String message) {
		if (Debug) {
			Log.d(TAG, message);
		}
	}

	/**
	 * Builds a new helper on every call and falls back to a read-only handle if a writable one
	 * cannot be obtained. It must run before insert, query, update or delete, because until then
	 * mDB is null.
	 */
	public void open() throws SQLiteException {
		mDBOpenHelper = new DBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
		try {
			mDB = mDBOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			mDB = mDBOpenHelper.getReadableDatabase();
		}
	}

	/**
	 * Setting mDB to null makes a second close() do nothing.
	 */
	public void close() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
	}

	public long insert(ContentValues values) {
		return mDB.insert(DB_TABLE, null, values);
	}

	public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return mDB.query(DB_TABLE, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	private final String[] allColumn = new String[] { TABLE_CLASSNAME, TABLE_PACKAGE, TABLE_SORT };

	/**
	 * Returns true when at least one row matches. A null selection matches every row, so the call
	 * then reports whether the table has any rows.
	 */
	public boolean queryIsHaved(String selection, String[] selectionArgs) {
		Cursor cursor = mDB.query(DB_TABLE, allColumn, selection, selectionArgs, null, null, null);
		if (cursor != null && cursor.getCount() >= 1)
			return true;
		return false;
	}

	public long update(ContentValues values, String whereClause, String[] whereArgs) {
		return mDB.update(DB_TABLE, values, whereClause, whereArgs);
	}

	public long delete(String whereClause, String[] whereArgs) {
		return mDB.delete(DB_TABLE, whereClause, whereArgs);
	}

	/**
	 * Only rows with desktop = 1 are read. A row whose component no longer resolves, for example
	 * an uninstalled app, is skipped but left in the table.
	 */
	public List<ApplicationInfo> queryMyDesktop() {
		List<ApplicationInfo> myDesktopApp = new ArrayList<ApplicationInfo>();
		open();
		Cursor cursor = query(columnName, TABLE_IS_DESKTOP + "=?", new String[] { "1" }, null, null, null);
		if (cursor != null) {
			PackageManager packageManager = mContext.getPackageManager();
			while (cursor.moveToNext()) {
				String className = cursor.getString(cursor.getColumnIndex(TABLE_CLASSNAME));
				String packageName = cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE));
				int appType = cursor.getInt(cursor.getColumnIndex(TABLE_SORT));
				int desktop = cursor.getInt(cursor.getColumnIndex(TABLE_IS_DESKTOP));
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, className));
				ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
				if (resolveInfo != null) {
					myDesktopApp.add(new ApplicationInfo(mContext, packageName, className, appType, desktop));
				}
			}
			cursor.close();
		}
		close();
		return myDesktopApp;
	}

	/**
	 * Clears the flag by class name. Since the class name is the primary key, at most one row
	 * changes.
	 */
	public void removeDesktop(ApplicationInfo info) {
		String className = info.componentName.getClassName();
		open();
		ContentValues value = new ContentValues();
		value.put(TABLE_IS_DESKTOP, 0);
		update(value, TABLE_CLASSNAME + "=?", new String[] { className });
		close();		
	}

	private class DBOpenHelper extends SQLiteOpenHelper {
		/**
		 * Because the class name is the primary key, two packages with an activity of the same
		 * class name cannot both have a row; the later insert fails.
		 */
		private static final String TABLE_CREATE = "CREATE TABLE "+ DB_TABLE + " (" 
												+ TABLE_CLASSNAME + " text primary key" + ", " 
												+ TABLE_PACKAGE + " text"+ ","
												+ TABLE_SORT + " integer" + ","
												+ TABLE_IS_DESKTOP + " integer"
												+ ");";

		public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			LOGD("onCreate start");
			db.execSQL(TABLE_CREATE);
			init(db);
			LOGD("onCreate end");
		}

		/**
		 * This runs inside onCreate, so it writes through the db it is given; mDB is not set yet
		 * at that point. One ContentValues object is reused and cleared on each pass, and rows are
		 * inserted in display-name order.
		 */
		private void init(SQLiteDatabase db) {
			final PackageManager packageManager = mContext.getPackageManager();
			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
			if (apps != null) {
				final int count = apps.size();
				if (count != 0) {
					Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
					ContentValues cv = new ContentValues();
					for (int i = 0; i < count; i++) {
						ActivityInfo ai = apps.get(i).activityInfo;
						Integer sort = SysAppSortPreDef.get(ai.packageName);
						cv.clear();
						cv.put(TABLE_CLASSNAME, ai.name);
						cv.put(TABLE_PACKAGE, ai.packageName);
						if (sort != null) {
							cv.put(TABLE_SORT, sort);
						} else {
							// Packages missing from SysAppSortPreDef get sort 0.
							Log.i(TAG, ai.packageName + " is not pre-sorted! set 0");
							cv.put(TABLE_SORT, 0);
						}
						cv.put(TABLE_IS_DESKTOP, 0);
						db.insert(DB_TABLE, null, cv);
					}
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LOGD("onUpgrade start!");
			// Runs only when DB_VERSION is raised above the stored version. All rows are dropped,
			// including desktop flags, and the table is rebuilt from the apps installed now.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
			LOGD("onUpgrade end!");
		}
	}
}
