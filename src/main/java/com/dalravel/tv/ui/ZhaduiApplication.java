/*
 * Process-wide setup that runs before any screen. It reads the device id and line number and
 * builds the shared FileUtil and HttpClientHelper instances that screens reach through
 * getApplication(). It also reads the version name and copies the top-level asset files into
 * internal storage. It then registers receivers for package install, removal and change events and
 * for a custom sort action, and opens and closes the app-sort database.
 */
package com.dalravel.tv.ui;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.dalravel.tv.utils.AppBroadcastReceiver;
import com.dalravel.tv.utils.AppSortDBAdapter;
import com.dalravel.tv.utils.BootReceiver;
import com.dalravel.tv.utils.FileUtil;
import com.dalravel.tv.utils.HttpClientHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZhaduiApplication extends Application {

	/**
	 * Screens cast getApplication() and call payStatus and clientStatistic on this, so it must be
	 * set here before any activity uses it.
	 */
	public HttpClientHelper mHCH;
	
	public static FileUtil mFU;
	
	public static String aToken;
	
    public static final String PACKAGENAME = "com.dalravel.tv";
	
	public String imei;
	
	public String phoneId;
	
	public String versionName;
	
	public AppBroadcastReceiver appReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        MobclickAgent.setDebugMode(true);
        
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// No value has been assigned yet at this point, so the device id is always read.
		if (imei == null || imei == "") 
			imei = tm.getDeviceId();
		phoneId = tm.getLine1Number();//手机号码，有的可得，有的不可得
        
        mFU = FileUtil.getInstance(this);
        mHCH = HttpClientHelper.getInstance(this);
        try {
			// If the lookup fails, versionName stays null.
			PackageInfo pi=getPackageManager().getPackageInfo(PACKAGENAME, PackageManager.GET_ACTIVITIES);
			versionName=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // One receiver instance serves both the package filter and the sort-action filter below.
        appReceiver = new AppBroadcastReceiver(this);
        
        // 文件
        copyFiles();
        
        IntentFilter filter = new IntentFilter (Intent.ACTION_PACKAGE_ADDED); // 当有新应用程序安装时
        filter.addAction (Intent.ACTION_PACKAGE_REMOVED); // 当有应用程序被删除时
        filter.addAction (Intent.ACTION_PACKAGE_CHANGED); // 当有应用程序被改变时
        // Package broadcasts carry a package: data URI, so the filter must name that scheme or it
        // will not match them.
        filter.addDataScheme ("package"); 

        registerReceiver(appReceiver, filter);
        
        
        // BootReceiver is given the same package filter, not a boot action.
        registerReceiver(new BootReceiver(), filter);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.android.zpackageinstaller.sortapp");
        // The second registration of appReceiver adds a filter; unregisterReceiver in onTerminate
        // drops all of that receiver's registrations together.
        registerReceiver(appReceiver, iFilter);
        
        
        // 创建、升级数据库
        AppSortDBAdapter appDbAdapter = new AppSortDBAdapter(this);
        // Opening and then closing right away lets the adapter create or upgrade the database;
        // nothing stays open afterwards.
        appDbAdapter.open();
        appDbAdapter.close();
    }

	@Override
	public void onTerminate () {
		super.onTerminate();
		unregisterReceiver (appReceiver);
	}
	
	private void copyFiles() {
        AssetManager assetManager = this.getAssets();
        String[] files = null;
        try {
            // If listing throws, no asset is copied; otherwise each top-level entry is passed to
            // copyFile one at a time.
            files = assetManager.list("");
            for (int i = 0; i < files.length; i++) {
                copyFile(files[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void copyFile(String fileName) {
    	String path = this.getFilesDir().toString();
    	File f1 = new File(path, fileName);
		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = this.getAssets().open(fileName);
			// A file already present in internal storage is kept as is, so each name is copied
			// only once.
			if (!f1.exists()) {
				// private, then made readable by the chmod below (world-readable mode throws since N)
				os = this.openFileOutput(fileName,
						MODE_PRIVATE);

				// Copies in 128-byte chunks until read returns -1 at end of stream.
				byte[] buffer = new byte[128];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
				os.close();
				is.close();
				String command = null;
		        Runtime runtime = null;
		        // 644 gives the owner read and write access, and everyone else read access, on the
		        // copied file.
		        String mod="644";
		        try {
		            command = "chmod " + mod + " " + path + "/" + fileName;
		            runtime = Runtime.getRuntime();
		            // The chmod process is started but not waited for, so the mode may change
		            // after this method returns.
		            runtime.exec(command);
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
			}
		} catch (Exception e) {
		} finally {
			try {
				// Covers the case where an exception stops the copy partway, so streams opened
				// before the failure still get closed.
				if (os != null) os.close();
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
    }
}
