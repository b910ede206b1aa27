/*
 * No-network screen. Its button opens the system settings, and each time the screen resumes it
 * checks connectivity. Once a network is available, it finishes and opens the home screen with the
 * extra "network" set to 1.
 */
package com.dalravel.tv.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalravel.tv.R;

public class WelcomeNetworkActivity extends StatisticsActivity{
	
	private Button button_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_network);
		
		button_setting = (Button) findViewById(R.id.welcome_setting);
		
		setupButton();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			finish();
			Intent intent = new Intent();
        	intent.setClass(this, HomeMainNewActivity.class);
            // Unlike the splash's path to the home screen, this one adds the "network" extra with
            // value 1.
            intent.putExtra("network", 1);
            startActivity(intent);
		}
    }
	
	private void setupButton() {
		button_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_settings = new Intent("android.settings.SETTINGS");
				// Request code 1; the result itself is not read, since the onResume check handles
				// the return.
				startActivityForResult(intent_settings,1);
			}
		});
		
	}
}
