/*
 * Full-screen live TV player: it fetches the channel list, plays the chosen channel's stream in
 * one MediaPlayer drawn on an OsPlayerView surface, and shows the current and next programme.
 * Every channel change goes through playLive, which resets the player and prepares it
 * asynchronously. onPrepared then starts playback, and onVideoSizeChanged hides the loading
 * overlay. A timer ticks once a second into MyHandler, and the shared counter time is reset by
 * key-ups, taps and list focus moves; once it passes a threshold the control bars hide. Key
 * handling branches on isShow: with the bars hidden, up/down switch channels, and with them shown,
 * up/down move focus in the channel list.
 */
package com.dalravel.live.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.dorvivel.live.ApiCallBack;
import com.dorvivel.live.LiveListApi;
import com.dorvivel.live.R;
import com.dorvivel.live.ScheduleApi;
import com.dorvivel.live.TVListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ActFullOsplayer 

	extends Activity implements 
	View.OnClickListener,View.OnKeyListener,CallListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,
	MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnInfoListener, OnViewChangeListener,
	MediaPlayer.OnVideoSizeChangedListener,MediaPlayer.OnErrorListener{
	private static final String TAG = ActFullOsplayer.class.getSimpleName();
	public enum STATE {


		STATE_IDLE,
		STATE_PREPARED,
		STATE_STARTED,
		STATE_PAUSED,
		STATE_COMPLETED,
		STATE_ERR
	}

	/**
	 * Surface view the player draws into; its holder is handed to the player in onCreated.
	 */
	OsPlayerView m_videoView;  
	
	/**
	 * num_txt shows the 1-based channel number and is hidden after about nine idle ticks.
	 */
	TextView now_txt,next_txt,num_txt;
	private TextView title;
	LinearLayout bottomControlBar,leftControlBar;
	ListView mListView;
	/**
	 * Null until the list request succeeds; the key handlers check it before switching channels.
	 */
	LiveListApi.ChannelList tv_list;
	ProgressDialog mProgressDialog;
	STATE mState;
	ImageView mVideoBgImageView;
	RelativeLayout loading;
	MediaPlayer mediaPlayer;

	final int MSG_WHAT_SCALE = 10000;
	
	int mScale = 3;
	int mImgW = 0;
	int mImgH = 0;
	int mPrevPlayPos = 0;

	Timer m_timer = new Timer();
	/**
	 * Idle counter in timer ticks (about seconds), reset to 0 by any interaction; MyHandler hides
	 * the bars once it exceeds 5.
	 */
	int time;
	SharedPreferences mSP;
	/**
	 * Mirrors whether the control bars are shown; set only by displayControlbar and read by the
	 * key handlers to choose their mode.
	 */
	boolean isShow = true;
	View m_layoutTopView; 

	//声音
	private SeekBar voice_seek;
	private AudioManager mAudioManager;
	private int currentVolume;
	/**
	 * Created during construction on the main thread, so its messages are handled on the UI
	 * thread.
	 */
	MyHandler mHandler = new MyHandler();
	private LinearLayout voiceControlBar;

	/**
	 * Row that has list focus, set from onItemSelected; it can differ from mCurrentPos, the
	 * channel playing.
	 */
	int listViewPosition;  
	int mCurrentPos = 0;
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so the title bar and
		// full-screen flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.live_playerfull_os);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		now_txt = (TextView)findViewById(R.id.now);
		next_txt = (TextView)findViewById(R.id.next);
		num_txt = (TextView)findViewById(R.id.num);
		leftControlBar = (LinearLayout)findViewById(R.id.left);
		bottomControlBar = (LinearLayout)findViewById(R.id.bottom);
		voiceControlBar = (LinearLayout)findViewById(R.id.voice);
		loading = (RelativeLayout)findViewById(R.id.loading);
		title = (TextView)findViewById(R.id.tv);
		mProgressDialog = new ProgressDialog(this);

		// Must run before the list request, because the request's success callback calls playLive
		// and needs the player and views.
		initMediaPlayer();
		LiveListApi api = new LiveListApi(new ApiCallBack() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				tv_list = (LiveListApi.ChannelList) t;
				setupListView();
				// mCurrentPos is still 0 here, so the first channel in the list starts.
				playLive(tv_list.list.get(mCurrentPos).url);
				playTitle(tv_list.list.get(mCurrentPos).name);
				setCurrentSchedule(mCurrentPos);
			}
		});
		api.execute();
		// First tick comes after 2 s, then one per second. It runs on the timer's thread, so it
		// only posts messages and leaves view changes to the handler.
		m_timer.schedule(new TimerTask() {  
			@Override  
			public void run() {  
				mHandler.sendEmptyMessage(1);  
				mHandler.sendEmptyMessage(2);  
			}  
		}, 2000, 1000);
	}
	public synchronized void displayControlbar(boolean bShow) {

		// The starting value is always replaced: shown is VISIBLE, hidden is INVISIBLE, so the
		// bars keep their layout space.
		int visible_flag = View.GONE;
		if(bShow)
			visible_flag = View.VISIBLE;
		else
			visible_flag = View.INVISIBLE;
		bottomControlBar.setVisibility(visible_flag);
		leftControlBar.setVisibility(visible_flag);
		voiceControlBar.setVisibility(visible_flag);

		isShow = bShow;

	}
	/**
	 * Requests the programme guide for the channel at pos and fills now_txt and next_txt when the
	 * reply arrives; on failure both texts stay as they were.
	 */
	private void setCurrentSchedule(int pos){
		ScheduleApi scheduleApi = new ScheduleApi(new ApiCallBack() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ScheduleApi.Schedule schedule = (ScheduleApi.Schedule)t;
				if(schedule.just.title.length() != 0){	
					now_txt.setText(schedule.just.title);
				}else{
					// Placeholder text used when the current programme has an empty title.
					now_txt.setText("暂无节目");
				}
				// next.time holds epoch milliseconds; without it next_txt keeps its previous text.
				if(schedule.next.time != null && schedule.next.time.length() != 0){
					long data = Long.parseLong(schedule.next.time);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(data);
					// Fields are not zero-padded, so 20:05 shows as 20:5.
					next_txt.setText(c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE)+"\t"+schedule.next.title);
				}
			}
		});
		int cid = tv_list.list.get(pos).cid;
		scheduleApi.setParams(cid).execute();
	}
	protected void setupListView() {
		mListView = (ListView)findViewById(R.id.tv_list);
		TVListAdapter adapter = new TVListAdapter(ActFullOsplayer.this,tv_list.list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Set before playLive, which reads it for the channel number.
				mCurrentPos = position;
				playLive(tv_list.list.get(position).url);
				setCurrentSchedule(position);
				playTitle(tv_list.list.get(position).name);
				// The overlay stays until onVideoSizeChanged reports a non-zero size.
				loading.setVisibility(View.VISIBLE);
				num_txt.setVisibility(View.VISIBLE);
			}
		});
		mListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Moving focus through the list counts as activity and restarts the hide
				// countdown.
				time = 0;
				listViewPosition = position;	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Shows mCurrentPos+1, so callers update mCurrentPos first; for example, index 4 shows 5.
	 */
	private void playLive(String url) {
		num_txt.setText(String.valueOf(mCurrentPos+1));
		if(mediaPlayer!=null){
			// reset returns the player to the idle state, where setDataSource is allowed, whatever
			// state it was in.
			mediaPlayer.stop();
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(url);
			} catch (Exception e) {
				
				e.printStackTrace();
				// A bad URL leaves the player reset with no source, so nothing plays until the
				// next switch.
				return;
			}
			// Returns at once; onPrepared starts playback once the player is ready.
			mediaPlayer.prepareAsync();
		}
	}
	private void playTitle(String title){
		this.title.setText("正在加载："+title);
	}
	/**
	 * Wires this activity as every player listener, stores it in CallReceiver.callListener until
	 * onDestroy, and sets up the video view and the volume bar.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		CallReceiver.callListener = this;


		m_videoView = (OsPlayerView)this.findViewById(R.id.player_videofull);
		m_videoView.setViewChangeListener(this);
		m_videoView.setOnClickListener(ActFullOsplayer.this);
		
		voice_seek = (SeekBar) findViewById(R.id.voice_seek);
		// The seek bar range matches the music stream's volume steps, so its progress equals the
		// stream volume.
		voice_seek.setMax(mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		voice_seek.setProgress(currentVolume);
		voice_seek.setOnSeekBarChangeListener(new VolumeSeekBarChangeListener());
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		Log.d(TAG, "" + what + "," + extra);
		// Any playback error closes the player screen; returning false also lets the player call
		// onCompletion, which is empty here.
		finish();
		return false;
	}
	/**
	 * Steps the volume by one, held between 0 and the stream maximum; with a maximum of 15, a step
	 * up from 15 stays at 15.
	 */
	private void setVolume(boolean b){
		if(b){
			if(currentVolume < mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
				currentVolume++;
			}
		}else {
			if(currentVolume > 0){
				currentVolume--;
			}
		}
		this.setVolume(currentVolume);
	}
	private void setVolume(int vol) {
		voice_seek.setProgress(vol);
		// Flags 0 apply the change without showing the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
	}
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		System.out.println("VideoSizeChanged");
		System.out.println("width = " + width);
		System.out.println("height = " + height);

		mImgH = height;
		mImgW = width;
		// A positive size is the first sign that frames are arriving, so the loading overlay is
		// hidden then.
		if( mImgH > 0 && mImgW > 0){
			loading.setVisibility(View.GONE);	
		}
	}

	@Override
	public void onChange(int nLeft, int nTop, int nRight, int nBottom) {

	}

	@Override
	public void onCreated() {

		// Attaching the view's holder is what lets the player render video onto the surface.
		mediaPlayer.setDisplay(m_videoView.getHolder());
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {


		mImgW = mediaPlayer.getVideoWidth();
		mImgH = mediaPlayer.getVideoHeight();
		// Sizes the surface buffer to the stream only when both dimensions are known, since the
		// player reports 0 for an unknown size.
		if((mImgW != 0 && mImgH != 0) && (m_videoView != null)){
			m_videoView.getHolder().setFixedSize(mImgW, mImgH);
		}
		mediaPlayer.start();
	}

	@Override
	public void onReceive(Context context, Intent intent){

	}

	@Override
	public void onClick(View v){

		// A tap on the video shows the bars and restarts the countdown.
		time = 0;
		displayControlbar(true);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event){
		return false;
	}

	/**
	 * With the bars shown, a held left/right keeps stepping volume here; onKeyUp steps it once per
	 * press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		if(isShow == true && event.getRepeatCount() > 0){
			switch(keyCode){

			case KeyEvent.KEYCODE_DPAD_LEFT:

				voiceControlBar.setVisibility(View.VISIBLE);
				this.setVolume(false);
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:

				voiceControlBar.setVisibility(View.VISIBLE);
				this.setVolume(true);
				break;

			default:

				break;

			}

		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Any key-up restarts the hide countdown. Bars hidden: up/down switch channel, centre/enter
	 * shows bars, back exits. Bars shown: back hides them, up/down wrap list focus. Up/down do
	 * nothing until the channel list has arrived.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){

		// Any key release counts as activity.
		time = 0;
		if(isShow == false){

			switch(keyCode){

			case KeyEvent.KEYCODE_BACK:
				finish();
				break;

			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:

				time = 0;
				displayControlbar(true);
				break;


			case KeyEvent.KEYCODE_DPAD_UP:

				if(tv_list == null) break;
				// Wraps around: with 20 channels, up from index 0 goes to 19.
				if(mCurrentPos == 0){
					mCurrentPos = tv_list.list.size() - 1;
					playLive(tv_list.list.get(tv_list.list.size() - 1).url);
				}else{
					--mCurrentPos;
					playLive(tv_list.list.get(mCurrentPos).url);
				}
				setCurrentSchedule(mCurrentPos);
				// Keeps the list highlight on the channel now playing.
				mListView.setSelection(mCurrentPos);
				playTitle(tv_list.list.get(mCurrentPos).name);
				loading.setVisibility(View.VISIBLE);
				num_txt.setVisibility(View.VISIBLE);		
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(tv_list == null) break;
				// Wraps around: with 20 channels, down from index 19 goes to 0.
				if(mCurrentPos == tv_list.list.size()-1){
					mCurrentPos = 0;
					playLive(tv_list.list.get(0).url);
				}else{
					++mCurrentPos;
					playLive(tv_list.list.get(mCurrentPos).url);
				}
				setCurrentSchedule(mCurrentPos);
				mListView.setSelection(mCurrentPos);
				playTitle(tv_list.list.get(mCurrentPos).name);
				loading.setVisibility(View.VISIBLE);
				num_txt.setVisibility(View.VISIBLE);
				break;


			case KeyEvent.KEYCODE_DPAD_LEFT:

				// Shows the volume bar alone; the countdown later hides it along with the others.
				voiceControlBar.setVisibility(View.VISIBLE);
				this.setVolume(false);
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:

				voiceControlBar.setVisibility(View.VISIBLE);
				this.setVolume(true);
				break;
			default : 

				break;
			}

		}else{

			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back with the bars shown only hides them; a second back then exits.
				displayControlbar(false);
				break;
			// 按向下或向上键
			case KeyEvent.KEYCODE_DPAD_UP:  
				if(tv_list == null) break;
				// Only the top edge is handled here: up on row 0 jumps focus to the last row.
				if(listViewPosition == 0){
					mListView.setSelectionFromTop(mListView.getCount()-1,0);
					mListView.requestFocus();
				}

				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(tv_list == null) break;
				// Down on the last row jumps focus back to row 0.
				if(listViewPosition == tv_list.list.size()-1){
					mListView.setSelectionFromTop(0,0);
					mListView.requestFocus();
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:

				this.setVolume(false);
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:

				this.setVolume(true);
				break;
			default:

				break;
			}


		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts timer ticks: after 6 idle ticks the bars hide, and after 9 the channel number hides
	 * too; for example, a key at tick 0 hides the bars at tick 6.
	 */
	class MyHandler extends Handler{
		@Override  
		public void handleMessage (Message msg) {  
			switch (msg.what) {  

			case 1:  

				time++;  
				if(time>5)
					displayControlbar(false);
				if(time>8){
					num_txt.setVisibility(View.INVISIBLE);
				}
				break;  
			default:  
				break;  
			}  
		}  
	}


	/**
	 * Applies the volume only when the user lets go of the thumb; progress set by setVolume never
	 * reaches the stream through this listener.
	 */
	class VolumeSeekBarChangeListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			currentVolume = seekBar.getProgress();
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, 0);
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy(){

		mState = STATE.STATE_IDLE;
		Thread th = new Thread(){
			@Override
			public void run() {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		};
		th.start();
		// Clears the static reference so the receiver no longer calls into this finished activity.
		CallReceiver.callListener = null;
		// Stops the ticks so no more messages are posted to mHandler.
		m_timer.cancel();
		super.onDestroy();
	}


}
