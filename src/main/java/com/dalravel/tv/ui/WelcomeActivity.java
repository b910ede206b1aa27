/*
 * Splash screen. It picks a background image from the static edition value, then runs a task that
 * waits two seconds for editions 0 and 1 and checks connectivity. With a network it logs the
 * hardware name as an analytics event and opens the home screen; without one it opens the
 * no-network screen. Either way the splash finishes itself. InitUserInfoThread gathers the device
 * id, model and ROM description and reports them through the shared HTTP helper.
 */
package com.dalravel.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.dalravel.tv.R;
import com.dalravel.tv.utils.LoadMethod;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends StatisticsActivity {
	ZhaduiApplication mApp;
	/**
	 * Static, so it is shared by every instance; 0, 1 and 2 select a background, and any other
	 * value keeps the layout's own.
	 */
	public static int edition=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		mApp=(ZhaduiApplication)getApplication();
		setupBackground();
		setupWelcome();
	}

	private void setupBackground() {
		ImageView img = (ImageView) findViewById(R.id.img);
		if(edition==0){
			img.setBackgroundResource(R.raw.welcome);
		}else if(edition==1){
			img.setBackgroundResource(R.raw.welcome_7po);
		}else if(edition==2){
			// Resource id 0 removes the background image.
			img.setBackgroundResource(0);
		}
	}

	private void setupWelcome() {
		new GetWelcomeTask().execute();
	}

	protected class GetWelcomeTask extends AsyncTask<Integer, Integer, Integer> {

		@Override  
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				MobclickAgent.onEvent(WelcomeActivity.this, "cpu_type", android.os.Build.HARDWARE);
				// Finishing first keeps the splash off the back stack, so Back from the home
				// screen does not return here.
				finish();
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, HomeMainNewActivity.class);
				startActivity(intent);
				return;
			} else if (result == 2) {
				finish();
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this,
						WelcomeNetworkActivity.class);
				startActivity(intent);
				return;
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Edition 2 skips the two-second delay and checks the network at once.
			if(edition==0||edition==1){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A network that exists and is available gives 0, which goes home; anything else gives
			// 2, which goes to the network screen.
			if (info != null && info.isAvailable()) {
				return 0;
			}
			return 2;
		}
	}
	private class InitUserInfoThread extends Thread {
		public void run() {
			String imei = "";
			String mt = "";
			LoadMethod load = new LoadMethod();
			// Asks LoadMethod to call get on android.os.SystemProperties for
			// "ro.build.description", passing "unknown" as the fallback argument.
			String rom = (String) load
					.Load("android.os.SystemProperties", "get", new String[] {
							"String", "String" }, new String[] {
							"ro.build.description", "unknown" });
			TelephonyManager tm = (TelephonyManager) WelcomeActivity.this.getSystemService(
					Context.TELEPHONY_SERVICE);
			// imei and mt start out empty, so they are filled from the telephony device id and
			// Build.MODEL before the report is sent.
			if (imei == null || imei == "") {
				imei = tm.getDeviceId();
			}
			if (mt == null || mt == "") {
				mt = android.os.Build.MODEL;
			}
			WelcomeActivity.this.mApp.mHCH.clientStatistic(imei, mt, rom);
		}
	}
}
