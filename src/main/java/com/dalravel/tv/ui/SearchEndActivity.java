/*
 * Opens the search results screen for the "key" extra. It builds one image loader, passes it and
 * the key to a new SearchEndFragment, and places that fragment in R.id.frame.
 */
package com.dalravel.tv.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravel.tv.R;
import com.dalravel.tv.adapter.BitmapCache;

public class SearchEndActivity extends StatisticsFragmentActivity{

	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_end);
		
		String key=getIntent().getStringExtra("key");
		// Each activity instance gets its own Volley queue, stopped at destroy. The fragment's adapters
		// reach the bitmap cache through this loader.
		mRequestQueue=Volley.newRequestQueue(this);
        ImageLoader mImageLoader=new ImageLoader(mRequestQueue, new BitmapCache());
		SearchEndFragment fragment=new SearchEndFragment(mImageLoader);
		Bundle b=new Bundle();
		b.putString("key", key);
		fragment.setArguments(b);
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		// replace swaps out any fragment the framework restored in the frame, so only the fragment
		// that holds a loader remains.
		ft.replace(R.id.frame, fragment);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue ends its dispatch of pending image requests once the screen goes
		// away.
		mRequestQueue.stop();
		super.onDestroy();
	}
}
