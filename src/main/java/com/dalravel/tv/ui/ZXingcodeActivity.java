package com.dalravel.tv.ui;

import android.os.Bundle;

import com.dalravel.tv.R;

/**
 * Shows the code picture of the zxingcode layout (drawable zxingcode); opened from the home
 * menu with no extras, closed with BACK.
 */
public class ZXingcodeActivity extends StatisticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxingcode);
	}
}
