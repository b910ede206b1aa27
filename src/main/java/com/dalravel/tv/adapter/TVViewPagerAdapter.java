/*
 * Feeds a fixed list of prebuilt views to a ViewPager, one page per view, using each view itself
 * as the page key. instantiateItem adds the view at a position to the pager and returns it, so
 * isViewFromObject can match by identity, and destroyItem removes that same view. No page state is
 * saved or restored.
 */
package com.dalravel.tv.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class TVViewPagerAdapter extends PagerAdapter {

	private List<View> gvs;

	public TVViewPagerAdapter(Context context, List<View> views) {
		gvs = views;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return (gvs != null) ? gvs.size() : 0;
	}

	public Object getItem(int position) {
		return (gvs != null) ? gvs.get(position) : null;
	}
	
	public long getItemId(int position){
		return position;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		System.out.println("gvs.size:" + gvs.size());
		System.out.println("destroty arg1:" + position);
		// Exceptions from the removal, such as an index outside the list, are swallowed.
		try {
			((ViewPager) container).removeView(gvs.get(position));
		} catch (Exception e) {
		}
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public Object instantiateItem(View container, int position) {
		System.out.println("arg1:" + position);
		((ViewPager) container).addView(gvs.get(position), 0);
		// The view itself is returned as the key that isViewFromObject compares against.
		return gvs.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

}
