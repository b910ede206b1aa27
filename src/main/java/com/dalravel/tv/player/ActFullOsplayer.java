/*
 * Full-screen video player activity that plays one stream URL with the platform MediaPlayer on a
 * surface view, driven by remote-control keys and touch. The launching intent supplies the play
 * item, an isTV flag with an episode number in nid, and a live flag. Once the surface exists, the
 * data source is set and prepared asynchronously, and onPrepared seeks to the saved position and
 * starts playback. A one-second Timer posts message 101 to the handler, which refreshes the time
 * labels and the seek bar and auto-hides the control bar. When a series episode completes,
 * GetTVTask fetches the next episode's URL and GetPlayListTask re-prepares the same player;
 * otherwise finishAct saves the position and closes. The flags mState, mKey and is_controlbar
 * decide which key and click actions take effect.
 */
package com.dalravel.tv.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravel.live.player.OnViewChangeListener;
import com.dalravel.live.player.OsPlayerView;
import com.dalravel.live.player.Util;
import com.dalravel.tv.R;
import com.dalravel.tv.bean.PlayItemOut;
import com.dalravel.tv.ui.ZhaduiApplication;
import com.dalravel.tv.utils.ZDSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFullOsplayer extends Activity implements View.OnClickListener,
		View.OnKeyListener {

	private static final String TAG = ActFullOsplayer.class.getSimpleName();

	/**
	 * Set by the player callbacks and the key handlers; STATE_PAUSED also keeps onPrepared from
	 * starting playback on its own.
	 */
	public enum STATE {
		STATE_IDLE, STATE_PREPARED, STATE_STARTED, STATE_PAUSED, STATE_COMPLETED, STATE_ERR
	}

	OsPlayerView m_videoView;

	MediaPlayer mediaPlayer;

	AudioManager mAudioManager;

	TextView m_tViewPlaytime;
	TextView m_tViewTotaltime;
	TextView m_tViewStatus;
	SeekBar m_SeekBar;
	Button m_listButton;
	View m_layoutTopView;
	ImageView mVideoBgImageView;

	ListView mListView;

	String[] mMediaTitles;

	String[] mMediaUrls;

	String mMediaTitle, mMediaRes;

	/**
	 * Handler message that reruns scale with the current mode; onConfigurationChanged posts it one
	 * second late.
	 */
	final int MSG_WHAT_SCALE = 10000;

	/**
	 * Mode for scale: 3 stretches to the screen, 2 fits while keeping the aspect ratio, 1 uses the
	 * native video size; in portrait, 3 is treated as 2.
	 */
	int mScale = 3;
	int mImgW = 0, mImgH = 0;

	/**
	 * Resume position in milliseconds: it comes from the item, is sought to in onPrepared, is
	 * updated on pause and back, and is saved by finishAct.
	 */
	int mPrevPlayPos = 0;

	STATE mState;

	/**
	 * Cleared once the player reports the stream is not seekable; after that neither the resume
	 * seek nor seek-bar drags seek.
	 */
	boolean mSeekable = true;

	boolean mFinishOP = false;

	private ProgressDialog mPD;

	boolean mFinishFlag = false;
	int mV35a = 0;

	Handler m_handler;

	boolean m_bContrlbarVisible;
	/**
	 * Number of one-second ticks since the control bar was last shown or hidden; displayControlbar
	 * resets it to 0.
	 */
	int m_nContrlbarVisiCount = 0;
	Timer m_timer;

	boolean stopFlag = true;

	private int currentVolume;

	/**
	 * Episode number when isTV: parsed from nid, incremented on each completion, and saved as the
	 * prefix of the stored position.
	 */
	int mNum = 0;
	/**
	 * Becomes true only once the video size is known; clicks, pause toggling and key seeking are
	 * ignored until then.
	 */
	boolean is_controlbar = false;
	private SeekBar voice_seek;

	ZhaduiApplication mApp;

	int mHId;

	RelativeLayout loading;

	PlayItemOut mPlayItemOut;
	boolean isTV = false;
	String nid = "";
 	/**
 	 * A value of 1 marks a live stream: the bottom bar is hidden and left/right keys are consumed
 	 * without seeking.
 	 */
 	private int live = 0;
 	ImageView player_pause;
 	/**
 	 * True from the first video size report until GetPlayListTask starts loading the next episode;
 	 * center/enter and left/right only act while it is set.
 	 */
 	boolean mKey = false;
 	TextView seek_tv;
 	 boolean flag = true;
 	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playerfull_os);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mApp = (ZhaduiApplication) getApplication();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPD = new ProgressDialog(this);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnPreparedListener(new MyPreparedListener());
		mediaPlayer.setOnCompletionListener(new MycompletionListener());
		mediaPlayer.setOnBufferingUpdateListener(new MyBufferingUpdateListener());
		mediaPlayer.setOnSeekCompleteListener(new MyseektoListener());

		mediaPlayer.setOnInfoListener(new MyInfoListener());

		mediaPlayer.setOnErrorListener(new MyErrListener());
		mediaPlayer.setOnVideoSizeChangedListener(new MyVideoSizeChangeListener());

		CallReceiver.callListener = new MyCallListener();
		m_handler = new MyHandler();

		m_videoView = (OsPlayerView) findViewById(R.id.player_videofull);
		m_videoView.setViewChangeListener(new VideoViewChangeListener());
		m_videoView.setOnClickListener(this);
		initClickListener();

		m_SeekBar = (SeekBar) findViewById(R.id.controlbar_seek);
		m_SeekBar.setOnSeekBarChangeListener(new PlayProgressChangeListener());
		m_SeekBar.setOnKeyListener(this);
		m_tViewPlaytime = (TextView) findViewById(R.id.controlbar_playtime);
		m_tViewTotaltime = (TextView) findViewById(R.id.controlbar_totaltime);
		m_tViewStatus = (TextView) findViewById(R.id.controlbar_status);

		m_layoutTopView = findViewById(R.id.layout_top);

		mVideoBgImageView = (ImageView) findViewById(R.id.player_videoback);

		loading = (RelativeLayout) findViewById(R.id.loading);

		voice_seek = (SeekBar) findViewById(R.id.voice_seek);

		voice_seek.setMax(mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		voice_seek.setProgress(currentVolume);

		voice_seek.setOnSeekBarChangeListener(new VolumeSeekBarChangeListener());
		mProgressBar = (ProgressBar) findViewById(R.id.pb1);
		
		isTV = getIntent().getBooleanExtra("isTV", false);
		nid = getIntent().getStringExtra("nid");

		// When isTV is set, nid must be a decimal integer, or parseInt throws
		// NumberFormatException.
		if (isTV) {
			mNum = Integer.parseInt(nid);
		}
		mPlayItemOut = (PlayItemOut) getIntent().getSerializableExtra(
				"item");
		System.out.println("url:" + (mPlayItemOut != null ? mPlayItemOut.url : null));
		if (mPlayItemOut != null) {
			mMediaTitle = mPlayItemOut.name;
			mMediaRes = mPlayItemOut.url;
			mMediaTitles = mPlayItemOut.title;
			mMediaUrls = mPlayItemOut.respath;
			mPrevPlayPos = mPlayItemOut.time;
			// Titles longer than 11 characters are cut to their first 10, so an 11-character title
			// stays whole but a 12-character one becomes 10.
			if (mMediaTitle != null && mMediaTitle.length() > 11) {
				mMediaTitle = mMediaTitle.substring(0, 10);
			}
		} else {
			Toast.makeText(this, getString(R.string.video_null),
					Toast.LENGTH_LONG).show();
			// With no item the activity closes; onCreated still checks mPlayItemOut before
			// touching the player.
			finish();
		}

	}
	
	/**
	 * 视频播放记录
	 */
	private void bgnHistory() {
			// 播放视频记录
			MobclickAgent.onEventBegin(this, "tvod_name", mPlayItemOut.name);
	}
	
	/**
	 * Closes the analytics duration event opened in bgnHistory; both use the same event id and
	 * item name, so they pair up.
	 */
	private void endHistory() {
		
			// 播放视频记录
			MobclickAgent.onEventEnd(this, "tvod_name", mPlayItemOut.name);

	}
	/**
	 * 暂停音乐
	 */
	private void pauseMusic() {
		// Asks the music service over a broadcast to pause, so background audio does not mix with
		// the video; sent on every onStart.
		Intent freshIntent = new Intent("com.android.music.musicservicecommand");
		freshIntent.putExtra("command", "pause");
		this.sendBroadcast(freshIntent);
	}

	@Override
	protected void onStart() {
		pauseMusic();
		super.onStart();
	}

	@Override
	protected void onPause() {

		// A cancelled java.util.Timer cannot be scheduled again, which is why onResume builds a
		// new one.
		if (m_timer != null)
			m_timer.cancel();
		
			// Keeps the position and marks the state paused; message 100 with arg2 2 shows the
			// pause text, and the paused state stops a later onPrepared from auto-starting.
			mPrevPlayPos = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			mState = STATE.STATE_PAUSED;
			m_handler.obtainMessage(100, 13, 2)
					.sendToTarget();
	
	
		super.onPause();
	}

	/**
	 * Runs on the Timer thread, so it only posts message 101 and leaves view updates to the
	 * handler on the UI thread.
	 */
	public class PlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			if (m_bContrlbarVisible) {
				m_handler.sendEmptyMessage(101);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_timer = new Timer();
		// First tick after one second, then one tick per second.
		m_timer.scheduleAtFixedRate(new PlayerTimerTask(), 1000, 1000);
		displayControlbar(false);
	}

	@Override
	protected void onDestroy() {
		mState = STATE.STATE_IDLE;
		mFinishOP = true;

		// The player is released on a separate thread and the field set to null; mFinishOP marks
		// that teardown has begun.
		Thread t = new Thread() {
			public void run() {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		};
		t.start();
		// Detaches the static call listener so call broadcasts stop reaching this activity.
		CallReceiver.callListener = null;
		
		super.onDestroy();
	}

	/**
	 * Steps the stream volume by one, clamped to 0..max; with a max of 15, pressing up at 15
	 * leaves it at 15.
	 */
	private void setVolume(boolean isAdd) {
		if (isAdd) {
			if (currentVolume < mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				currentVolume++;
			}
		} else {
			if (currentVolume > 0) {
				currentVolume--;
			}
		}
		setVolume(currentVolume);
	}

	/**
	 * Keeps the volume bar in step with the real stream volume; flag 0 shows no system volume UI.
	 */
	private void setVolume(int volume) {
		voice_seek.setProgress(volume);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

	}

	@Override
	public void onClick(View v) {
		if (is_controlbar) {
			int nId = v.getId();
			switch (nId) {
			case R.id.player_videofull:
			case R.id.layout_screen:

				// Hides the bar only when it is visible and playback is running; any other click
				// shows it.
				if (m_bContrlbarVisible
						&& mState == STATE.STATE_STARTED) {
					displayControlbar(false);
				} else {
					displayControlbar(true);
				}
				break;
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Any key on the seek bar or screen layout shows the bar and restarts the auto-hide count.
		displayControlbar(true);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int nId = v.getId();
			switch (nId) {
			case R.id.controlbar_seek:
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					 // Stops the timer from moving the seek-bar thumb while the user steps it, and
					 // shows the target-time label; returning false lets the SeekBar handle the
					 // arrow itself.
					 isSeek = false;
					seek_tv.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		return false;
	}
	 /**
	  * While true, the timer handler moves the seek-bar progress; key seeking clears it and key-up
	  * sets it again.
	  */
	 boolean isSeek = true;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean handled = false;
		if (is_controlbar) {
			displayControlbar(true);

		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled here on key-up: the current position is stored before finishAct
			// saves it.
			mPrevPlayPos = mediaPlayer.getCurrentPosition();
			finishAct();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			setVolume(true);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			setVolume(false);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Pausing needs a positive duration, so streams that report none cannot be paused from
			// this key.
			if (mKey) {
				if (is_controlbar) {
					if (mState == STATE.STATE_STARTED) {
						if (mediaPlayer.getDuration() > 0) {
							player_pause.setVisibility(View.VISIBLE);
							mediaPlayer.pause();
							mState = STATE.STATE_PAUSED;
						}
					} else if (mState == STATE.STATE_PAUSED) {
						player_pause.setVisibility(View.GONE);
						mediaPlayer.start();
						mState = STATE.STATE_STARTED;
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// On live streams the arrows are consumed so nothing seeks.
			if (live == 1) {
				handled = true;
				break;
			}
			if (is_controlbar) {
				mediaPlayer.start();
				isSeek = true;
				seek_tv.setVisibility(View.GONE);
				// Progress is a percentage from 0 to 100, so the target is duration × progress /
				// 100; at 600000 ms and 25, playback seeks to 150000 ms.
				mediaPlayer.seekTo(mediaPlayer.getDuration()
						* m_SeekBar.getProgress() / 100);
				
				m_SeekBar.requestFocus();
			} 
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On an arrow press the player pauses and the thumb jumps to the secondary progress, which
		// holds the played percentage, so the key step starts from the actual position.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (live == 1) {
				return true;
			}
			if (!mKey) {
				return false;
			}

			if (is_controlbar) {
				mediaPlayer.pause();
				m_SeekBar.setProgress(m_SeekBar.getSecondaryProgress());
			}

			break;
		default:
			break;
		}
		return false;
	}

	private class VideoViewChangeListener implements OnViewChangeListener {
		@Override
		public void onChange(int left, int top, int right, int bottom) {

		}

		@Override
		public void onCreated() {
			 setStatus(getString(R.string.video_loading));
			 // reset returns the player to idle, which setDataSource requires even if it was used
			 // before.
			 mediaPlayer.reset();
			 mediaPlayer.setDisplay(m_videoView.getHolder());
			 try {
			 if (mPlayItemOut != null) {
			 mediaPlayer.setDataSource(mMediaRes);
			 // Preparation continues in MyPreparedListener; if any of these calls throws, the
			 // exception is only printed and playback does not start.
			 mediaPlayer.prepareAsync();
			 }
			 } catch (IllegalArgumentException e) {
			 e.printStackTrace();
			 } catch (IllegalStateException e) {
			 e.printStackTrace();
			 } catch (IOException e) {
			 e.printStackTrace();
			 }
		}
	}

	private class MycompletionListener implements
			MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			System.out.println("complete");
			if (isTV) {

				// Moves to the next episode from the start and asks for its URL; mState stays as
				// it was while the request runs.
				mNum += 1;
				mPrevPlayPos = 0;
				String s = String.valueOf(mNum);

				new GetTVTask(s).execute();
			} else {
				mState = STATE.STATE_COMPLETED;
				mPrevPlayPos = 0;
				finishAct();
			}
		}

	}

	private class MyPreparedListener implements
			MediaPlayer.OnPreparedListener {

		@Override
		public synchronized void onPrepared(MediaPlayer mp) {

			nDuration = mediaPlayer.getDuration() / 1000;
			mImgW = mediaPlayer.getVideoWidth();
			mImgH = mediaPlayer.getVideoHeight();

			// Sets the fixed surface size only when both dimensions are known; the player reports
			// 0 for either when the size is not yet known.
			if (mImgW != 0 && mImgH != 0) {
				if (m_videoView != null) {
					m_videoView.getHolder().setFixedSize(mImgW, mImgH);
				}
			}

			// Resumes from the saved position unless the stream was reported as not seekable.
			if (mPrevPlayPos > 0 && mSeekable) {
				mediaPlayer.seekTo(mPrevPlayPos);
			}

			setStatus(null);
			// If the activity was paused before preparation finished, it stays paused and no
			// analytics event begins.
			if (mState != STATE.STATE_PAUSED) {
				bgnHistory();

				mediaPlayer.start();
				
				mState = STATE.STATE_STARTED;
				// arg2 1 makes the handler show the title again; the handler does not read arg1.
				m_handler.obtainMessage(100, 13, 1)
						.sendToTarget();

			}

		}

	}

	private class MyVideoSizeChangeListener implements MediaPlayer.OnVideoSizeChangedListener {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mImgH = height;
			mImgW = width;
			
			// The placeholder image is hidden only once real dimensions arrive.
			if (mImgH > 0 && mImgW > 0) {
				mVideoBgImageView.setVisibility(View.GONE);
			}
			scale(mScale);
			
			// The first point where keys, clicks and the control bar are enabled; it also
			// re-enables them after GetPlayListTask has disabled them.
			mKey = true;
			flag = false;

			is_controlbar = true;

			displayControlbar(true);
			
			loading.setVisibility(View.GONE);
		}
	}

	private class MyBufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (percent >= 100) {
				if (mState == STATE.STATE_PAUSED) {
					setStatus(getString(R.string.video_pause));
				} else {
					setStatus(null);
				}
			}
			else {
				// Shows the buffering percentage next to the buffering text, for example 45 gives
				// that text followed by "45%".
				setStatus(getString(R.string.video_buffer) + percent + "%");
			}
		
		}

	}

	private class MyseektoListener implements MediaPlayer.OnSeekCompleteListener {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
		}

	}

	private class MyInfoListener implements MediaPlayer.OnInfoListener {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			System.out.println("what:extra=" + what + ":" + extra);
			if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
				mSeekable = false;
			}
			
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				mProgressBar.setVisibility(View.GONE);
			}
		
			// Returning false leaves the info event unhandled.
			return false;
		}

	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				if (m_bContrlbarVisible) {
					if (mState == STATE.STATE_PAUSED
							|| mState == STATE.STATE_STARTED) {
						m_nContrlbarVisiCount++;
						// More than five ticks, about six seconds, hides the bar, but only while
						// playing; a paused player keeps it visible.
						if (m_nContrlbarVisiCount > 5) {
							if (mState == STATE.STATE_STARTED) {
								displayControlbar(false);
							}
						}
						int nCurrent = mediaPlayer.getCurrentPosition();
						nDuration = mediaPlayer.getDuration();
						m_tViewPlaytime.setText(Util.millisToString(nCurrent));

						// 判断播放时间。totaltime
						if (nDuration > 0) {
							m_tViewTotaltime.setText(Util
									.millisToString(nDuration));

							m_SeekBar
									.setSecondaryProgress((int) (nCurrent * 100.0f / nDuration));
							if (isSeek) {
								m_SeekBar.setProgress((int) (nCurrent * 100.0f
										/ nDuration));
							}
						}
					}
				}
				break;

			case MSG_WHAT_SCALE:
				scale(mScale);
				break;

			case 100:
				// arg2 1 restores the title, 2 shows the pause text.
				if (msg.arg2 == 1) {
					setStatus(null);
				} else if (msg.arg2 == 2) {
					setStatus(getString(R.string.video_pause));
				}
				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * 设置状态栏标题
	 */
	private void setStatus(String notice) {
		// A null notice falls back to the title; the top layout is re-shown only if it is
		// INVISIBLE, not GONE.
		m_tViewStatus.setText(notice != null ? notice : mMediaTitle);
		if (m_layoutTopView.getVisibility() == View.INVISIBLE) {
			m_layoutTopView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // The delay lets the display report its dimensions for the new orientation before scale
	    // reads them.
	    m_handler.sendEmptyMessageDelayed(MSG_WHAT_SCALE, 1000);
	}
	
	private void scale(int nScale) {
		WindowManager wdm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wdm.getDefaultDisplay();
		int nScreenW = display.getWidth();
		int nScreenH = display.getHeight();

		// Nothing can be sized before the video dimensions are known.
		if (mImgH == 0 || mImgW == 0) {
			return;
		}
		
		Configuration configuration = getResources().getConfiguration();
		
		int nScaleTemp = 0;
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			nScaleTemp = nScale;
		} else {
			if (nScale == 2 || nScale == 3) {
				nScaleTemp = 2;
			} else {
				nScaleTemp = 1;
			}
		}

		ViewGroup.LayoutParams layoutParams = m_videoView.getLayoutParams();
		float fImgScale = mImgW * 1.0f / mImgH;

		if (nScaleTemp == 3) {
			layoutParams.width = nScreenW;
			layoutParams.height = nScreenH;
		} else if (nScaleTemp == 2) {
			// Fit mode: for a 1920x1080 screen (1.78) and a 640x480 video (1.33), the screen is
			// wider, so the view becomes 1440x1080.
			if (nScreenW * 1.0f / nScreenH >= fImgScale) {
				layoutParams.width = (int) (nScreenH * fImgScale);
				layoutParams.height = nScreenH;
			} else {
				layoutParams.width = nScreenW;
				layoutParams.height = (int) (nScreenW / fImgScale);
			}
		} else if (nScaleTemp == 1) {
			layoutParams.width = mImgW;
			layoutParams.height = mImgH;
		}
		m_videoView.setLayoutParams(layoutParams);
		// The requested mode is stored, not the portrait-adjusted one, so rotating back to
		// landscape restores it.
		mScale = nScale;
	}
	
	class VolumeSeekBarChangeListener implements
	SeekBar.OnSeekBarChangeListener {

@Override
public void onProgressChanged(SeekBar seekBar, int progress,
boolean fromUser) {

}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {

}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {

// Volume is applied only when the drag ends, not while it moves.
currentVolume = seekBar.getProgress();
mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

}

}
	
	/**
	 * 设置progress拖动事件
	 */
	private class PlayProgressChangeListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Shows the time the current progress maps to, using the same percentage formula as
			// seeking.
			seek_tv.setText(Util.millisToString((mediaPlayer.getDuration() * seekBar
							.getProgress() / 100)));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the stream is seekable, started or paused, and has a positive
			// duration; otherwise the thumb returns to 0.
			if (mSeekable
					&& (mState == STATE.STATE_STARTED || mState == STATE.STATE_PAUSED)
					&& mediaPlayer.getDuration() > 0) {
				mediaPlayer.seekTo((mediaPlayer.getDuration() * seekBar
						.getProgress() / 100));
			} else {
				seekBar.setProgress(0);
			}
		}

	}

	private class MyErrListener implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer arg0, int what, int extra) {
			// With STATE_ERR, finishAct skips saving the position and ending the analytics event.
			mState = STATE.STATE_ERR;
			finishAct();
			// The pair what -38, extra 0 closes without a toast; every other error shows a short
			// toast.
			if (what == -38
					&& extra == 0) {

			} else {
				Toast.makeText(ActFullOsplayer.this,
						"现在看此视频的人太多，稍后再试", Toast.LENGTH_SHORT).show();
			}
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}


	}

	private class MyCallListener implements CallListener {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An incoming call pauses playback and shows the pause status through message 100.
			mediaPlayer.pause();
			mState = STATE.STATE_PAUSED;
			m_handler.obtainMessage(100, 13, 2)
					.sendToTarget();
		}
	}

	private synchronized void displayControlbar(boolean bVisible) {
		View view = findViewById(R.id.layout_contrlbar);
		// Hiding uses GONE, and every show or hide restarts the auto-hide count.
		view.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		m_nContrlbarVisiCount = 0;
		m_bContrlbarVisible = bVisible;
	}

	private void initClickListener() {
		View viewLayout = findViewById(R.id.layout_screen);
		viewLayout.setOnClickListener(this);
		viewLayout.setOnKeyListener(this);

		seek_tv = (TextView) findViewById(R.id.controlbar_seek_tv);
		player_pause = (ImageView) findViewById(R.id.player_pause);
		bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

		// Read here because initClickListener runs during onCreate, before the bottom bar can be
		// shown.
		live = getIntent().getIntExtra("live", 0);
		if (live == 1) {
			bottom.setVisibility(View.GONE);
		}
	}

	private RelativeLayout bottom;

	int nDuration;

	protected class GetTVTask extends AsyncTask<Integer, Integer, Integer> {
		JSONObject json;
		String nid;
		ProgressDialog pd;

		public GetTVTask(String nid) {
			this.nid = nid;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created once for each task instance and dismissed in onPostExecute.
			if (pd == null) {
				pd = new ProgressDialog(ActFullOsplayer.this);
				pd.setMessage("请稍后。。");
			}
			pd.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 means a JSON reply arrived; the first entry of its "list" array holds the
			// next episode's URL, and no entry ends playback as completed.
			if (result == 0) {
				JSONArray ja = json.optJSONArray("list");
				JSONObject jo = ja.optJSONObject(0);
				if (jo != null) {
					String url = jo.optString("url");

					new GetPlayListTask(url).execute();
				} else {
					mState = STATE.STATE_COMPLETED;
					mPrevPlayPos = 0;
					finishAct();
				}
			} else {
				mState = STATE.STATE_COMPLETED;
				mPrevPlayPos = 0;
				finishAct();
			}
			pd.dismiss();
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {

			// Requests the series entry numbered nid for the current item's id on the background
			// thread.
			json = mApp.mHCH.programSerial(mPlayItemOut.id, 0, nid, 0);
			if (json != null) {
				return 0;

			} else {

				return 2;
			}
		}

	}

	private void finishAct() {
		mFinishOP = true;
		// Errors skip the save; otherwise episode 3 at 125000 ms is stored as "3_125000" under the
		// item name in the "play" preferences.
		if (mState != STATE.STATE_ERR) {
			mMediaRes = null;
			mMediaUrls = null;
			
				// 保存播放位置，格式为 集数_毫秒
				ZDSharedPreferences sp = new ZDSharedPreferences(this, "play");
				System.out.println("mPrevPlayPos = " + mPrevPlayPos);
				String str =  mNum + "_" + mPrevPlayPos;

				sp.putValue(mPlayItemOut.name, str);
				System.out.println("str:" + str);
				endHistory();
			
		}
		// Cleared when the activity is finishing; finish() then closes it.
		stopFlag = false;
		finish();
	}

	/**
	 * Reuses the existing player for the next episode instead of creating a new one.
	 */
	protected class GetPlayListTask extends
			AsyncTask<Integer, Integer, Integer> {
		private String url;

		public GetPlayListTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			// Shows the placeholder and spinner and disables the controls until the new video size
			// is reported.
			mVideoBgImageView.setVisibility(View.VISIBLE);
			flag = false;
			mKey = false;
			is_controlbar = false;
			displayControlbar(false);
			loading.setVisibility(View.VISIBLE);

		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				// Stop, reset, new source, then prepareAsync; onPrepared starts the episode from 0
				// because the completion handler cleared mPrevPlayPos.
				mediaPlayer.stop();

				 mediaPlayer.reset();
				mediaPlayer.setDataSource(url);

				mediaPlayer.prepareAsync();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	@Override
	public void onBackPressed() {
		// Stores the live position so finishAct saves where playback stopped.
		mPrevPlayPos = mediaPlayer.getCurrentPosition();
		finishAct();
	}

}
