package com.dalravel.tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of the paged screens (home tiles, app grids, favourites, history, search results):
 * one child a page, turned with showNext/showPrevious and the animations the screens set.
 */
public class ZViewFlipper extends ViewFlipper {

	public ZViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
