package com.dalravel.live.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The players' video surface; tells the listener once the surface exists, so the MediaPlayer can
 * be given its holder.
 */
public class OsPlayerView extends SurfaceView implements SurfaceHolder.Callback {

	private OnViewChangeListener mListener;

	public OsPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setViewChangeListener(OnViewChangeListener l) {
		mListener = l;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mListener != null)
			mListener.onCreated();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
