/*
 * Shows play history in the same fav layout used for favorites. It sets the title text, makes the
 * layout's btn button visible and places a HistoryFragment with a Volley ImageLoader in the frame.
 */
package com.dalravel.tv.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;

public class HistoryActivity extends StatisticsFragmentActivity {
	
	/**
	 * Made visible in onCreate and public; this class sets no listener on it.
	 */
	public Button clearBtn;
	private RequestQueue mRequestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
		
		((TextView)findViewById(R.id.title)).setText("播放历史");
		clearBtn = (Button)findViewById(R.id.btn);
		clearBtn.setVisibility(View.VISIBLE);
		
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue,new BitmapCache());
		
		HistoryFragment fragment = new HistoryFragment(mImageLoader);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame, fragment);
		ft.commit();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate, ending image requests with the activity.
		mRequestQueue.stop();
	}
}
