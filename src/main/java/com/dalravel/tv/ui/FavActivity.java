/*
 * Hosts a FavFragment in the fav layout's frame and gives it a Volley ImageLoader with a
 * BitmapCache. The request queue behind it belongs to this activity and is stopped in onDestroy.
 */
package com.dalravel.tv.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;

public class FavActivity extends StatisticsFragmentActivity {
	
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
		
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader mImageLoader = new ImageLoader(mRequestQueue,new BitmapCache());
		
		FavFragment fragment = new FavFragment(mImageLoader);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace drops any fragment already in R.id.frame before adding this one.
		ft.replace(R.id.frame, fragment);
		ft.commit();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}
}
