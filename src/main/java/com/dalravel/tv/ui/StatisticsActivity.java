package com.dalravel.tv.ui;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the screens: reports each screen's resume and pause to the analytics agent.
 */
public class StatisticsActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
