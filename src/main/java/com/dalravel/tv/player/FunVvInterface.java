/*
 * Drives a native media engine and renders its output on Android: native calls open, seek, pause
 * and stop a stream, and statsChanged receives engine events that set the status, create the
 * AudioTrack and size the video buffer. A PlayThread copies decoded audio into the AudioTrack and
 * records each block's sample time in a ring. The AudioTrack's periodic notifications then act as
 * the clock: each one consumes one recorded time, updates the play time and draws any video frame
 * due by then. The caller's thread, the play thread and the track callbacks share mStop,
 * mPlayThreading and the ring counters, so stop and pause set mStop and wait for the thread before
 * touching the track.
 */
package com.dalravel.tv.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dalravel.live.player.FunplayerView;
import com.dalravel.live.player.IPlayer;
import com.dalravel.live.player.PlayItemInfo;

import java.io.File;

public class FunVvInterface implements IPlayer, AudioTrack.OnPlaybackPositionUpdateListener{
	
	AudioPlay audio = new AudioPlay();
	VideoPlay video = new VideoPlay();
	FunplayerView m_vView;
	
	/**
	 * Sample time of the block most recently consumed by onPeriodicNotification; waveStop resets
	 * it to 0.
	 */
	int m_currentPlayTime = 0;
	
	Thread m_playThread;
	Context mContext;
	AudioTrack m_audioTrack;
	
	boolean m_bInited = false;
	
	Handler m_msgHandler;
	volatile boolean mStop = false; //播放线程退出标志
	/**
	 * True while a PlayThread's run is executing; waitPlayThread polls it.
	 */
	volatile boolean mPlayThreading = false;
	
	/**
	 * Target of the last accepted seek, which getCurrentTime reports until the seek settles.
	 */
	int m_nSeekTime = -1;
	/**
	 * Assigned only in enterPlayerStatus, from engine events.
	 */
	int m_playStatus = m_status.NETSTATE_PLAY_STOP;
	PlayItemInfo mPlayItemInfo;
	/**
	 * Last operation requested by the caller; enterStatusStop reads it to tell a stop requested
	 * through fvi_stop from one the engine reports on its own.
	 */
	int mPlayOpState = PLAY_OP_PLAY;
	
	private static final String TAG = "FunVvInterface";
	
	public static int OpenGlFit = -1;
	
    static{
    	try
    	{
    		// The native methods below resolve against this library, so it is loaded once when the
    		// class is initialised.
    		System.loadLibrary("fun_funcore");// .so file
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public boolean  isOSPlayer(){
    	return false;
    }
    
    /**
     * Repeated calls are ignored once initialised; the app's files directory is created if needed
     * and its absolute path is passed to playInit.
     */
    public void fvi_init(Context context){
    	if(m_bInited)
    		return;
    	mContext = context;
    	File fileDir = mContext.getFilesDir();
    	if(!fileDir.exists()){
    		fileDir.mkdir();
    	}
    	playInit(fileDir.getAbsolutePath());
    	m_bInited = true;
    }
    
    /**
     * The view must be a FunplayerView. If a stream is already defined and not stopped, the new
     * view at once gets the current frame size and the shared pixel buffer.
     */
    public void setVideoView(View vView){
    	m_vView = (FunplayerView) vView;
    	if(video.arrColors != null && m_playStatus != m_status.NETSTATE_PLAY_STOP)
    		m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight, video.nVideoFitW, video.nVideoFitH, video.arrColors);
    }
    
    public void fvi_setViewPro(int property){
    	m_vView.setVideoProperty(property);
    }
    
    public void setMsgHandler(Handler handler){
    	m_msgHandler = handler;
    }
    /**
     * Clamps the volume to 0..100 and stores it so a later AudioTrack gets the same level, then
     * maps it linearly onto the track's gain range: with a minimum of 0 and a maximum of 1, a
     * volume of 50 gives 0.5.
     */
    public void setVolume(int nVolume){
    	
    	if(nVolume > 100)
    		nVolume = 100;
    	if(nVolume < 0)
    		nVolume = 0;
    	
    	audio.nVolume = nVolume;
    	if(m_audioTrack != null){
    		float maxVolume = AudioTrack.getMaxVolume();
    		float minVolume= AudioTrack.getMinVolume();
    		float dest = (maxVolume - minVolume) * nVolume / 100.f + minVolume;
    		
    		m_audioTrack.setStereoVolume(dest, dest);
    	}
    }
    
    public int getVolume(){
    	return audio.nVolume;
    }
    
    public int getCurrentTime(){
    	// While a seek is unsettled, m_nSeekDest exceeds the consumed-block count and the seek
    	// target is returned instead of the audio clock.
    	return audio.m_nAudioBlockUsed >= audio.m_nSeekDest ? m_currentPlayTime: m_nSeekTime;
    }
    
    public int getStatus(){
    	return m_playStatus;
    }
    
    public boolean isPlaying(){
    	// Caching counts as playing.
    	return m_playStatus == m_status.NETSTATE_PLAY_PLAYING || m_playStatus == m_status.NETSTATE_PLAY_CACHING;
    }
    
    public void fvi_play(PlayItemInfo item){
    	// A running session is stopped first, and the status is polled every 200 ms, at most 20
    	// times (about 4 s), for the engine to report STOP. prePlay then starts a fresh play
    	// thread before the URL is opened, so the thread is already waiting when the output gets
    	// defined.
    	if(m_playStatus != m_status.NETSTATE_PLAY_STOP){
    		 fvi_stop();
    		 int nRetry = 0;
    		 try {
    			 while(m_playStatus != m_status.NETSTATE_PLAY_STOP && nRetry < 20) {
    				 Thread.sleep(200);
    			 	 nRetry++;
    			 }
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
    	} 
    	
    	if(prePlay()){
    		mPlayItemInfo = item;
    		Log.d(TAG, "my output m_playUrl url = "+ item.getUrl());
        	mPlayOpState = PLAY_OP_PLAY;
        	//use key app
        	int useKey = 1;
        	setNetWork();
        	if(useKey == 0 )
        		playOpen(item.getUrl(), false);
        	else 
        		playOpen(item.getUrl(), true);
    	}
    }
    
    public void fvi_playFromPause(){
    	// Acts only from PAUSE. prePlay keeps the ring counters and buffers because the status is
    	// not STOP, and then the engine and the track resume.
    	if(m_playStatus == m_status.NETSTATE_PLAY_PAUSE && prePlay()){
        	mPlayOpState = PLAY_OP_PLAY;
        	Log.d(TAG, "my output playfrom pause.");
    		playStart();
    		wavePlay();
    	}
    	    
    }
    
    public void fvi_playFromCache(){
    	// Acts only while caching.
    	if(m_playStatus == m_status.NETSTATE_PLAY_CACHING){
    		playPreCache();
    	}
    }
    
    public boolean fvi_bSeekAble(){
    	return bSeekAble();
    }
    
    public void fvi_playSeek(int nSeekTime){
    	if(!bSeekAble())
    		return ;

    	// Requests closer than 3000 to the current time are ignored: at 10000, a seek to 12000
    	// does nothing.
    	if(Math.abs(nSeekTime - m_currentPlayTime) < 3000)
    		return;
    	
    	m_nSeekTime = nSeekTime;
    	// A value far above any block count makes getCurrentTime report the target; the seek-over
    	// event lowers it later, and a refused seek sets it back to 0.
    	audio.m_nSeekDest = 999999999;
    	mPlayOpState = PLAY_OP_SEEK;
    	if(!playSeek(nSeekTime))
    		audio.m_nSeekDest = 0;
    }
    
    public void fvi_stop(){
    	if(m_playStatus == m_status.NETSTATE_PLAY_STOP)
    		return;
    	// PLAY_OP_STOP tells enterStatusStop not to repeat this teardown when the engine's STOP
    	// event arrives; the thread wait comes before waveStop so the thread can exit before the
    	// track it writes to is released.
    	mPlayOpState = PLAY_OP_STOP;
    	
    	mStop = true;
    	playStop();
    	waitPlayThread();
    	
    	waveStop();
    }
    
    /**
     * Ends the play thread; fvi_playFromPause starts a new one through prePlay.
     */
    public void fvi_pause(){
    	// Acts only while playing or caching; the ring counters are kept, so resuming continues
    	// the same clock.
    	if(m_playStatus == m_status.NETSTATE_PLAY_PLAYING || m_playStatus == m_status.NETSTATE_PLAY_CACHING)
    	{
    		mPlayOpState = PLAY_OP_PAUSE;
    		
    		mStop = true;
    		playPause();
    		waitPlayThread();
    		
    		wavePause();
    	}
    }
    
    public boolean fvi_bVideo(){
    	return video.bVideo;
    }
    
    public PlayItemInfo getItemInfo(){
    	return mPlayItemInfo;
    }
    
    public void setPlayItemInfo(PlayItemInfo playItemInfo){
    	mPlayItemInfo = playItemInfo;
    }
    
    public int fvi_getVideoW(){
    	return getVideoWidth();
    }
    
    public int fvi_getVideoH(){
    	return getVideoHeight();
    }
    
    public int fvi_getAudioChannels(){
    	return getAudioChannels();
    }
    
    public int fvi_getAudioSamplesPerSec(){
    	return getAudioSamplesPerSec();
    }
    
    public int fvi_getDuration(){
    	return getDuration();
    }
    
    public int fvi_getStreamPercent(){
    	return getStreamPersent();
    }
    
    public void fvi_uninit(){
    	// Any session is stopped before the native playQuit.
    	fvi_stop();
    	playQuit();
    }
    
	private void setNetWork(){
		setIAP(2);
	}
	
	private void waveStop(){
		// The track is released even if it never reached STATE_INITIALIZED; m_vView must already
		// be set, because the picture is cleared here.
		if(m_audioTrack != null){
			if(m_audioTrack.getState() == AudioTrack.STATE_INITIALIZED){
				m_audioTrack.stop();
			}
			m_audioTrack.release();
		}
		
		//clear vedio picture
		m_vView.setPicSize(0, 0, 0, 0, null);
		m_vView.draw();
		
		m_currentPlayTime = 0;
	}
	
	private void wavePause(){
		if(m_audioTrack != null && m_audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
			m_audioTrack.pause();
	}
	
	private void wavePlay(){
		if(m_audioTrack != null && m_audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
			m_audioTrack.play();
	}
	
	 private void waitPlayThread(){
		// Polls every 50 ms, at most 20 times (about 1 s), so a thread blocked in a native read
		// cannot hold the caller for ever; on timeout it returns without confirming that the
		// thread has exited.
		int nRetry = 0;
		try {
			while(mPlayThreading && nRetry < 20) {
				Thread.sleep(50);
			 	nRetry++;
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	 
	private void waitAudioOver(){
		 // Uses the same limit of about 1 s, waiting for periodic notifications to consume the
		 // recorded blocks so that the tail of the audio plays before teardown.
		 int nRetry = 0;
		 try{
			 while(!audio.isEmpty() && nRetry < 20){
				 nRetry ++;
				 Thread.sleep(50);
			 }
		 }catch (InterruptedException e) {
			e.printStackTrace();
		 }
	 }
    
    private class PlayThread extends Thread{
		@Override
		public void run(){
			mPlayThreading = true;
			try {
				playAudioThread();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayThreading = false;
			
		}
		
		/**
		 * Polls every 50 ms until the OUTPUT_DEFINE event sets mInitedAttr and mDataBufSize, then
		 * allocates one buffer of that size and loops until mStop is set.
		 */
		private void playAudioThread() throws InterruptedException{
			while(true){
				if(audio.mInitedAttr){
					byte[] bufData = new byte[audio.mDataBufSize];
					while(!mStop){
						
						// While paused or caching, the thread idles instead of pulling samples.
						if(m_playStatus != m_status.NETSTATE_PLAY_PLAYING){
							Thread.sleep(50);
							continue;
						}
						
						int dwRead = readAudioSample(bufData, bufData.length);
						
						if(dwRead > 0){
							// The notification period is set once, to the frames in the first
							// block, so each notification stands for one block: 4096 bytes of
							// stereo at 4 bytes per frame gives 1024 frames.
							if(audio.m_bFirstAudiotrackWrite){
								m_audioTrack.setPositionNotificationPeriod(dwRead/audio.m_nSampleBytes);
								audio.m_bFirstAudiotrackWrite = false;
							}
							
							int dwWrite = m_audioTrack.write(bufData, 0, dwRead);
							// A partial write is only logged and the block is still recorded; a
							// negative result leaves the inner loop, which ends the thread.
							if(dwWrite < dwRead){
								if(dwWrite >= 0){
									Log.e(TAG, "audiotrack write only partial.");
								}else if(dwWrite < 0){
									Log.e(TAG, "audiotrack write error.");
									break;
								}
							}
							
							// record the sample time of the written block, waiting while the ring is full
							while(!mStop){
								// Cur - Used counts recorded blocks not yet consumed; with Cur 57
								// and Used 10, 47 are outstanding and the time goes into slot 7.
								// At 50 outstanding the thread waits, so an unconsumed slot is not
								// overwritten.
								if(audio.m_nAudioBlockCur - audio.m_nAudioBlockUsed < audio.nSampleBlockCount){
									audio.m_nAudioSampleAttr[audio.m_nAudioBlockCur % audio.nSampleBlockCount ] = getAudioSampleTime();
									audio.m_nAudioBlockCur++;
									break;
								}
								else{
									Thread.sleep(30);
								}
							}
						}
						else{
							// When no data is ready, the thread retries after 30 ms.
							Thread.sleep(30);
						}
					}
					Log.d(TAG, "playthread over.");
					return;
				}else{
					Thread.sleep(50);
					if(mStop)
						return;	
				}
			}
		}
	}
    
	/**
	 * Always returns true. The old thread is asked to exit and is waited for before mStop is
	 * cleared, or it would keep running beside the new one. Audio and video state reset only from
	 * STOP, so resuming from pause keeps the ring and the frame buffer.
	 */
	private boolean prePlay(){
		mStop = true;
		waitPlayThread();
		mStop = false;
		
		if(m_playStatus == m_status.NETSTATE_PLAY_STOP )
		{
			audio.reset();
			video.reset();
		}
		
		m_playThread = new PlayThread();
    	m_playThread.start();
		
		return true;
	}
	
	/**
	 * Ring of 50 sample times: the play thread writes at m_nAudioBlockCur and periodic
	 * notifications read at m_nAudioBlockUsed, both counting up and taken modulo 50.
	 */
	private class AudioPlay{
		final int nSampleBlockCount = 50;
		/**
		 * Bytes per audio frame: 2 for 16-bit mono, set to 4 for stereo on OUTPUT_DEFINE.
		 */
		int m_nSampleBytes = 2;
		int m_nAudioBlockUsed = 0;
		int m_nAudioBlockCur = 0;

		int m_nSeekDest = 0;
		int mDataBufSize = 0;
		int m_nAudioSampleAttr[] = new int[nSampleBlockCount];
		
		boolean m_bFirstAudiotrackWrite = true;
		boolean mInitedAttr = false;
		int nVolume = 100;
		
		/**
		 * nVolume is not reset, so the level carries over into later sessions.
		 */
		public void reset(){
			m_nSampleBytes = 2;
			m_nAudioBlockUsed = 0;
			m_nAudioBlockCur = 0;
			m_nSeekDest = 0;
			mDataBufSize = 0;
			m_bFirstAudiotrackWrite = true;
			mInitedAttr = false;
		}
		
		public boolean isEmpty(){
			return m_nAudioBlockUsed >= m_nAudioBlockCur;
		}
	}
	
	private void enterPlayerStatus(int nStatus){
		
		// Only STOP has extra work, done before the status changes; every other code is stored as
		// it is.
		switch(nStatus){
			case m_status.NETSTATE_PLAY_PAUSE:{
				m_playStatus = nStatus;
			}break;
			case m_status.NETSTATE_PLAY_STOP:
				enterStatusStop();
				m_playStatus = nStatus;
				break;
			case m_status.NETSTATE_PLAY_PLAYING:{
				m_playStatus = nStatus;
			}break;
			default:{
				m_playStatus = nStatus;
			}break;
		}
	}
	
	private void enterStatusStop(){
		// When the stop was not requested through fvi_stop, the remaining audio drains for up to
		// about 1 s before the thread is ended and the track released; for a requested stop,
		// fvi_stop has already done this.
		if(mPlayOpState != PLAY_OP_STOP){
			waitAudioOver();
	    	mStop = true;
	    	waitPlayThread();
			waveStop();
		}
	}
	
	/**
	 * Current video geometry and the frame buffer shared with the view; bExistData marks a frame
	 * that has been read but not yet drawn, with its time in lSampleTime.
	 */
	private class VideoPlay{
		public boolean bVideo = false;
		public int nVideoWidth = 0;
		public int nVideoHeight= 0;
		public int nVideoFitW = 0;
		public int nVideoFitH = 0;
		public boolean bExistData =  false;
		public byte[] arrColors = null;
		public int lSampleTime = 0;
		
		public void reset(){
			nVideoHeight = 0;
			nVideoWidth = 0;
			nVideoFitW = 0;
			nVideoFitH = 0;
			bExistData =  false;
			arrColors = null;
			lSampleTime = 0;
		}
	}
	
	//AVStatsChanged
	 public void statsChanged(final int nType, final int nStatus)  {  
	        	Log.d(TAG, " receive status ntype="+nType+",nStatus="+nStatus);
	        	// Dispatches engine events by type: status changes, seek completion, and the
	        	// stream's output format being defined or changed.
	        	switch(nType){
	        		case FCCB_TYPE_PLAYER:{
	        			
	        			// The message is built before the status changes but sent after it, so the
	        			// handler reads m_playStatus already updated; m_msgHandler must be set
	        			// through setMsgHandler before events arrive.
	        			final Message m = m_msgHandler.obtainMessage(MES_WHAT_STATUS,nType,nStatus);

	        			enterPlayerStatus(nStatus);
	        			
	        			m_msgHandler.sendMessage(m);
	        		}break;
	        		case FCCB_TYPE_OP_SEEK_OVER:{
	        			// The reported time returns to the audio clock once two blocks beyond
	        			// those already recorded have been consumed, so times from blocks written
	        			// before the seek are not shown.
	        			audio.m_nSeekDest = audio.m_nAudioBlockCur + 2;
	        		}break;
	        		case FCCB_TYPE_OUTPUT_DEFINE:{
	        			// nDataBuffTime receives getAudioSamplesPerSec and is used as the
	        			// AudioTrack sample rate.
	        			int nDataBuffTime = getAudioSamplesPerSec();
	        			int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	        			if(getAudioChannels() == 2){
	        				nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
							audio.m_nSampleBytes = 4;
						}
	        			
	        			// The track buffer is five times the platform minimum for this rate and
	        			// channel layout.
	        			int nMinBuffSize = 5 * AudioTrack.getMinBufferSize(nDataBuffTime, 
	                            													nChannelConfig,   
	                            													AudioFormat.ENCODING_PCM_16BIT); 
	        			
	        			m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nDataBuffTime, 
	    	                    nChannelConfig,
	    	                    AudioFormat.ENCODING_PCM_16BIT,
	    	                    nMinBuffSize,
	    	                    AudioTrack.MODE_STREAM);   
	        			// This object receives the periodic notifications that drive the clock.
	        			m_audioTrack.setPlaybackPositionUpdateListener(FunVvInterface.this);
	        			audio.mDataBufSize = getMinAudioBuf();
	        			// Setting this after mDataBufSize releases the play thread, which waits
	        			// for both.
	        			audio.mInitedAttr = true;
	        			
	        			// Applies the stored volume to the new track.
	        			setVolume(audio.nVolume);
	        			wavePlay();
	        			
	        			video.bVideo = bVideo();
	        			
	        			if(video.bVideo){
	        					video.nVideoWidth = getVideoWidth();
	        					video.nVideoHeight = getVideoHeight();
	        					video.nVideoFitW = getVideoFitWidth();
	        					video.nVideoFitH = getVideoFitHeight();
	        					
	        					// Two bytes per fitted pixel, so a 320 by 240 fit gives 153600
	        					// bytes; the view gets this same array, and readVideoSample fills
	        					// it in place.
	        					video.arrColors = new byte[video.nVideoFitW*video.nVideoFitH*2];
	        					m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight, video.nVideoFitW, video.nVideoFitH, video.arrColors);
	        			}	
	        		}break;
	        		
	        		// When the output is redefined mid-stream, the frame buffer is reallocated and
	        		// the view is given the new size.
	        		case FCCB_OUTPUT_DEFINE_CHANGE:{
	        			if(video.bVideo){
		        			video.nVideoWidth = getVideoWidth();
		        			video.nVideoHeight = getVideoHeight();
		        			video.nVideoFitW = getVideoFitWidth();
		        			video.nVideoFitH = getVideoFitHeight();
		        				
		        			video.arrColors = new byte[video.nVideoFitW*video.nVideoFitH*2];
		        			m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight, video.nVideoFitW, video.nVideoFitH, video.arrColors);
	        			}
	        		}break;
	        		default:
	        		break;
	        	}
	       }
	       
	    /**
	     * Status codes received through statsChanged and kept in m_playStatus.
	     */
	    private class m_status{
	    	   
	    	   private static final int NETSTATE_PLAY_STOP = 0;  //play socket stop
	    	   private static final int NETSTATE_PLAY_PLAYING = 1;  //play socket playing
	    	   private static final int NETSTATE_PLAY_PAUSE = 2;  //play socket pause
	    	   private static final int NETSTATE_PLAY_CACHING = 3; // play audio cache buffer
	    }

	    //native library interface implent
	    //Init 
	    private native void playInit(String path);
	    private native void setIAP(int IAP);
	    
	    //OpenUrl
	    private native void playOpen(String url, boolean isKeyApp);
	    private native boolean playSeek(int time);
	    private native void playPreCache();
	    private native boolean bSeekAble();
	    private native void playStart();
	    private native void playPause();
	    private native void playStop();
	    private native void playQuit();
	    
	    //Read audio video data
	    private native int readAudioSample(byte[] buff,  int nBufLen);
	    private native int readVideoSample(byte[] buff,  int nBufLen);

	    //audio inform
	    private native int getAudioSamplesPerSec();
	    private native int getAudioChannels();
	    private native int getMinAudioBuf();
	    private native int getAudioSampleTime();
	    
	    //video inform
	    private native int getVideoWidth();
	    private native int getVideoHeight();
	    private native int getVideoFitWidth();
	    private native int getVideoFitHeight();
	    private native boolean bVideo();
	    private native int getVideoSampleTime();
	    
	    private native int getDuration();
	    private native int getStreamPersent();

	    public void onMarkerReached(AudioTrack track) {
    }  
  
    public void onPeriodicNotification(AudioTrack track) {  
    	// Called once per notification period, which is one written block: it consumes the oldest
    	// recorded sample time as the new play time and then draws any video frames that are due.
    	// An empty ring leaves the time unchanged.
    	if(!audio.isEmpty()){
			 m_currentPlayTime = audio.m_nAudioSampleAttr[(audio.m_nAudioBlockUsed++)%audio.nSampleBlockCount];
			 if(video.bVideo)
				 videoOut();
		 }
    }
    
    // draw video frames whose sample time has been reached by the audio clock
    private void videoOut(){
		 // A frame is read once into arrColors and stays pending until it is drawn. It is drawn
		 // when the clock reaches its time, or at once if it lies more than 2000 ahead: at time
		 // 5000 a frame at 5040 waits, while one at 8000 is drawn immediately. The loop ends when
		 // no frame is due or none is available.
		 while(true){
			if(!video.bExistData){
				int dwRead = readVideoSample(video.arrColors,  video.arrColors.length);
				
				if(dwRead > 0)
				{
					video.bExistData = true;
					video.lSampleTime = getVideoSampleTime();
				}else
					return;
			}
			
			 if(m_currentPlayTime >= video.lSampleTime || video.lSampleTime - m_currentPlayTime > 2000)
			 {
				 m_vView.draw();
				 video.bExistData = false;
			 }else{
				 return;
			 }
		 }
	 }
}
