/*
 * Displays decoded video frames on an OpenGL surface by handing pixel data and layout values to a
 * FunplayerRender that draws only when asked. setPicSize stores the frame geometry and buffer,
 * while setVideoProperty and changeRatio change the scale mode and zoom. Once the surface exists,
 * each of these recomputes the render layout through initPalette. The m_bCreated flag is set in
 * surfaceCreated and cleared in surfaceDestroyed, and it gates every push to the renderer, so draw
 * does nothing before the surface is created. surfaceChanged recomputes the layout from the
 * current view size and redraws.
 */
package com.dalravel.live.player;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class FunplayerView extends GLSurfaceView {
	int m_nImgW;
	int m_nImgH;
	int m_nImgFitW;
	int m_nImgFitH;
	byte[] m_nColors;
	int m_nScale=IPlayer.SCALE_FIT;
	boolean m_bCreated;
	OnViewChangeListener mListener;
	float m_fRatio=1;
	
	public FunplayerView(Context context) {
		this(context, null);
	}
	public FunplayerView(Context context,  AttributeSet ats) {
        super(context, ats);

        FunplayerRender rend = new FunplayerRender();   
        setRenderer(rend);
        // Rendering happens only after requestRender, so draw must be called for each new frame to
        // appear.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mRender = rend;
        
    }
	
	public void setViewChangeListener(OnViewChangeListener l)
	{
		mListener = l;
	}
	
	/**
	 * Hands the buffer last given to setPicSize to the renderer and queues one render pass.
	 */
	public void draw()
	{
		if(m_bCreated)
		{
			mRender.putImgData(m_nColors);
			this.requestRender();
		}
	}
	
	/**
	 * Steps the zoom factor by 0.2 and keeps it within 0.2 to 1, returning false and changing
	 * nothing when the result is out of range. For example, from 1 an increase gives 1.2, which is
	 * rejected, while a decrease gives 0.8, which is stored and redrawn.
	 */
	public synchronized boolean changeRatio(boolean bAddRatio)
	{
		float ratio;
		if(bAddRatio)
			ratio=m_fRatio+0.2f;
		else
			ratio=m_fRatio-0.2f;
		if(ratio>1 || ratio<0.2f)
			return false;
		m_fRatio=ratio;
		
		if(m_bCreated)
		{
			mRender.initPalette(m_nImgW, m_nImgH,m_nImgFitW,m_nImgFitH,this.getWidth(),
					this.getHeight(), m_nScale, m_fRatio);
			draw();
		}
		return true;
	}
	public synchronized void setVideoProperty(int nScale)
	{
		m_nScale=nScale;
		if(m_bCreated)
		{
			mRender.initPalette(m_nImgW, m_nImgH,m_nImgFitW,m_nImgFitH,this.getWidth(),
					this.getHeight(), m_nScale, m_fRatio);
			draw();
		}
	}
	/**
	 * Stores the frame geometry and the buffer reference but does not draw, so the caller follows
	 * it with draw to show the frame.
	 */
	public synchronized void setPicSize(int nPicWidth,int nPicHeight,int nPicFitW,int nPicFitH,byte[] nColors)
	{
		m_nImgW=nPicWidth;
		m_nImgH=nPicHeight;
		m_nImgFitW=nPicFitW;
		m_nImgFitH=nPicFitH;
		m_nColors=nColors;
		if(m_bCreated)
		{
			mRender.initPalette(m_nImgW, m_nImgH,m_nImgFitW,m_nImgFitH,this.getWidth(),
					this.getHeight(), m_nScale, m_fRatio);
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		m_bCreated=true;
		if(mListener!=null)
			mListener.onCreated();
	}
	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		m_bCreated=false;
	}
	
	/**
	 * Recomputes the layout for the new view size, then redraws the last frame.
	 */
	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format,
			int w, int h) {
		super.surfaceChanged(holder, format, w, h);
		mRender.initPalette(m_nImgW, m_nImgH,m_nImgFitW,m_nImgFitH,this.getWidth(),
				this.getHeight(), m_nScale, m_fRatio);
		draw();
	}
	

	FunplayerRender mRender;
}
