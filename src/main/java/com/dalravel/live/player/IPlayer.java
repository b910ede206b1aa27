/*
 * Defines what a media player backend offers the UI: init and uninit, playback control, position,
 * duration and buffering queries, and audio and video properties. Its constants group message
 * codes for the Handler given to setMsgHandler, scale modes, loop modes, dial modes, and callback
 * type and status codes.
 */
package com.dalravel.live.player;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public interface IPlayer {
	
	/**
	 * Values 100 and 101.
	 */
	public static final int MES_WHAT_STATUS = 100;
	public static final int MES_WHAT_TIMER = 101;
	
	/**
	 * FunplayerView starts with SCALE_FIT and accepts these values in setVideoProperty.
	 */
	public static final int SCALE_ORI = 1;
	public static final int SCALE_FIT = 2;
	public static final int SCALE_FULL = 3;
	
	public static final int CIR_SINGLE = 1;
	public static final int CIR_LIST = 2;
	public static final int CIR_ORDER = 3;
	public static final int CIR_RANDOM = 4;

	public static final int	DAIL_NET = 0;
	public static final int	DAIL_WAP = 1;
	public static final int	DAIL_DIRECT = 2;
	public static final int	DAIL_WAP_DIRECT = 3;
	
	public static final int FCCB_TYPE_PLAYER = 0x0000000d;
	public static final int FCCB_TYPE_OUTPUT_DEFINE= 0x0000003e;
	public static final int FCCB_TYPE_OP_SEEK_OVER=100;
	public static final int FCCB_OUTPUT_DEFINE_CHANGE = 0x00000042;

	public static final int FCCB_STATUS_STOP= 0x00000000;
	public static final int FCCB_STATUS_PLAY= 0x00000001;
	public static final int FCCB_STATUS_PAUSE= 0x00000002;
	public static final int FCCB_STATUS_WAIT= 0x00000003;
	
	public static final int PLAY_OP_STOP = 1;
	public static final int PLAY_OP_PAUSE = 2;
	public static final int PLAY_OP_PLAY = 3;
	public static final int PLAY_OP_SEEK = 4;
	
	void fvi_init(Context ctx);
	void fvi_uninit();
	void fvi_setViewPro(int scaleType);
	void setVolume(int vol);
	int getVolume();
	
	
	void setMsgHandler(Handler mh) ;
	void fvi_playSeek(int progress);
	void fvi_pause();
	void fvi_playFromCache();
	void fvi_playFromPause();
	void fvi_play( PlayItemInfo item );
	void fvi_stop();

	boolean fvi_bSeekAble();
	boolean isPlaying();
	int getCurrentTime();
	int fvi_getDuration();
	int fvi_getStreamPercent();
	int fvi_getVideoW();
	int fvi_getVideoH();
	int getStatus();
	void statsChanged(int paramInt1, int paramInt2);
	PlayItemInfo getItemInfo();
	void setPlayItemInfo(PlayItemInfo playItem);
	
	boolean isOSPlayer();
	int fvi_getAudioChannels();
	int fvi_getAudioSamplesPerSec();
	
	boolean fvi_bVideo();
	
	void setVideoView( View view );

}
