/*
 * Drives a native media core loaded from a library: Java calls open, pause, seek and stop it, and
 * statsChanged reacts to the events it reports. When the output is defined, statsChanged builds an
 * AudioTrack and a frame buffer. A PlayThread started by prePlay then reads decoded PCM from the
 * core, writes it to the track, and records each written block's media time in a 50-slot ring. The
 * track's periodic notifications consume that ring to advance the current play time and, for
 * video, to pull and draw frames that are due. Stop and pause set mStop and wait for the thread
 * before the track is stopped, paused or released.
 */
package com.dalravel.live.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.File;

public class FunVvInterface implements IPlayer,
        android.media.AudioTrack.OnPlaybackPositionUpdateListener {
    static {
        try {
            // Loads the native core when the class is first used, before any of the native methods
            // below can run.
            System.loadLibrary("fun_funcore");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = "FunVvInterface";
    /**
     * Set once by fvi_init and used there to locate the app's files directory.
     */
    Context mContext = null;


    /**
     * Per-stream audio and video state; prePlay resets both only when playback is fully stopped,
     * so a resume from pause keeps the ring and counters.
     */
    AudioPlay audio = new AudioPlay();
    VideoPlay video = new VideoPlay();

    FunplayerView m_vView = null;
    PlayItemInfo mPlayItemInfo;

    /**
     * Media time of the block the track last reported as played, read from the ring in
     * onPeriodicNotification; waveStop sets it back to 0.
     */
    int m_currentPlayTime = 0;

    boolean m_bInited = false;

    /**
     * mStop asks PlayThread to leave its loops, and mPlayThreading is true while PlayThread.run
     * executes; both are volatile so the caller and the thread see each other's writes.
     */
    Thread m_playThread = null;
    volatile boolean mStop = false;
    volatile boolean mPlayThreading = false;
    AudioTrack m_audioTrack = null;
    /**
     * Target of the last accepted seek, which getCurrentTime reports until audio catches up.
     */
    int m_nSeekTime = -1;
    /**
     * Must be set before a player status arrives, because statsChanged uses it without a null
     * check.
     */
    Handler m_msgHandler = null;
    /**
     * Assigned only in enterPlayerStatus, from the status that statsChanged receives.
     */
    int m_playStatus = FCCB_STATUS_STOP;//0-not play, 1 play, 2 pause, 3 connecting,caching
    /**
     * Set to PLAY_OP_PLAY on play and resume, PLAY_OP_SEEK on seek, PLAY_OP_PAUSE on pause and
     * PLAY_OP_STOP on user stop. Only PLAY_OP_STOP is tested, in enterStatusStop.
     */
    int mPlayOpState = PLAY_OP_PLAY;
    /**
     * Static and shared by all renderers; it stays -1 until initTexFit sets 0 or 1 from the GL
     * version string.
     */
    public static int OpenGlFit = -1;

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_init(android.content.Context)
     */
    @Override
    public void fvi_init(Context c) {
        // Runs once per instance; later calls are ignored even when they pass a different context.
        if (!m_bInited) {
            mContext = c;

            // The app's files directory is created if absent and handed to the core as its working
            // path.
            File fdir = mContext.getFilesDir();
            if (!fdir.exists())
                fdir.mkdir();

            playInit(fdir.getAbsolutePath());
            m_bInited = true;
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#isOSPlayer()
     */
    @Override
    public boolean isOSPlayer() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#setVideoView(android.view.View)
     */
    @Override
    public void setVideoView(View vView) {
        // The view must be a FunplayerView; any other View makes this cast throw
        // ClassCastException.
        m_vView = (FunplayerView) vView;
        // When a view is attached during playback, it receives the current frame geometry and the
        // same frame array, so drawing can continue on the new view.
        if (video.arrColors != null && m_playStatus != FCCB_STATUS_STOP)
            m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight,
                    video.nVideoFitW, video.nVideoFitH, video.arrColors);
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_setViewPro(int)
     */
    @Override
    public void fvi_setViewPro(int val) {
        // Requires setVideoView to have been called first.
        m_vView.setVideoProperty(val);
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#setMsgHandler(android.os.Handler)
     */
    @Override
    public void setMsgHandler(Handler handler) {
        m_msgHandler = handler;
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#setVolume(int)
     */
    @Override
    public void setVolume(int nVolume) {
        if (nVolume > 100)
            nVolume = 100;
        if (nVolume < 0)
            nVolume = 0;

        // The clamped volume is kept even without a track, so statsChanged can apply it once the
        // track exists.
        audio.nVolume = nVolume;

        if (m_audioTrack != null) {
            float fHigh = AudioTrack.getMaxVolume();
            float fLow = AudioTrack.getMinVolume();

            // Maps 0..100 linearly onto the track's gain range; with a range of 0.0 to 1.0, volume
            // 40 gives 0.4 on both channels.
            float fDest = (fHigh - fLow) * nVolume / 100 + fLow;
            m_audioTrack.setStereoVolume(fDest, fDest);
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#getVolume()
     */
    @Override
    public int getVolume() {
        return audio.nVolume;
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#getCurrentTime()
     */
    @Override
    public int getCurrentTime() {
        // While a seek is pending, m_nSeekDest exceeds the count of played blocks, so the seek
        // target is reported instead of a stale time; for example, after seek-over with 40 blocks
        // written, the target is returned until 42 blocks have played.
        if (audio.m_nAudioBlockUsed >= audio.m_nSeekDest)
            return m_currentPlayTime;
        else
            return m_nSeekTime;
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#isPlaying()
     */
    @Override
    public boolean isPlaying() {
        // Waiting for data counts as playing, as well as actual playback.
        return (m_playStatus == FCCB_STATUS_PLAY || m_playStatus == FCCB_STATUS_WAIT);
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_play(com.dalravel.live.player.PlayItemInfo)
     */
    @Override
    public void fvi_play(PlayItemInfo item) {
        // Stops the current stream, then polls up to 20 times 200 ms (4 s) for the STOP status;
        // after a timeout or an interrupt it carries on regardless.
        if (m_playStatus != FCCB_STATUS_STOP) {
            fvi_stop();
            try {
                for (int i = 0; m_playStatus != FCCB_STATUS_STOP && i < 20; i++)
                    Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        // prePlay returns true unconditionally, so the stream is opened after the play thread has
        // been started.
        if (prePlay()) {
            mPlayItemInfo = item;
            Log.d(TAG, "my output m_playUrl url = " + item.getUrl());

            mPlayOpState = PLAY_OP_PLAY;
            // nSel is fixed at 1, so playOpen receives bTcp true.
            int nSel = 1;
            setNetWork();
            if (nSel == 0)
                playOpen(item.getUrl(), false);
            else
                playOpen(item.getUrl(), true);
        }

    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_playFromPause()
     */
    @Override
    public void fvi_playFromPause() {
        // Resumes only from PAUSE; prePlay starts a fresh PlayThread, because pausing made the
        // previous one exit, and wavePlay restarts the paused track.
        if (m_playStatus == FCCB_STATUS_PAUSE && prePlay()) {
            mPlayOpState = PLAY_OP_PLAY;
            Log.d(TAG, "my output playfrom pause.");
            playStart();
            wavePlay();
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_playFromCache()
     */
    @Override
    public void fvi_playFromCache() {
        // Acts only while the status is WAIT.
        if (m_playStatus == FCCB_STATUS_WAIT) {
            playPreCache();
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_bSeekAble()
     */
    @Override
    public boolean fvi_bSeekAble() {
        return bSeekAble();
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_playSeek(int)
     */
    @Override
    public void fvi_playSeek(int nTime) {
        if (bSeekAble()) {
            // Seeks closer than 3000 to the current time are dropped; at 10000, a seek to 12000 is
            // ignored and 13000 is accepted.
            if (Math.abs(nTime - m_currentPlayTime) >= 3000) {
                m_nSeekTime = nTime;

                // Sets the pending seek destination to a very large value so that getCurrentTime
                // returns m_nSeekTime until seek-over sets the real destination; if the core
                // rejects the seek, it is cleared to 0 and normal time reporting resumes.
                audio.m_nSeekDest = 999999999;
                mPlayOpState = PLAY_OP_SEEK;
                if (!playSeek(nTime))
                    audio.m_nSeekDest = 0;

            }
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_stop()
     */
    @Override
    public void fvi_stop() {
        if (m_playStatus != FCCB_STATUS_STOP) {
            // PLAY_OP_STOP makes enterStatusStop skip its own teardown when STOP is reported; the
            // thread is waited for before waveStop, so that it stops writing to a track that is
            // about to be released.
            mPlayOpState = PLAY_OP_STOP;
            mStop = true;
            playStop();
            waitPlayThread();
            waveStop();
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_pause()
     */
    @Override
    public void fvi_pause() {
        if (m_playStatus == FCCB_STATUS_PLAY || m_playStatus == FCCB_STATUS_WAIT) {
            // The play thread is stopped on pause as well and is restarted by prePlay in
            // fvi_playFromPause.
            mPlayOpState = PLAY_OP_PAUSE;
            mStop = true;
            playPause();
            waitPlayThread();
            wavePause();
        }
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#fvi_bVideo()
     */
    @Override
    public boolean fvi_bVideo() {
        return video.bVideo;
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#getItemInfo()
     */
    @Override
    public PlayItemInfo getItemInfo() {
        return mPlayItemInfo;
    }

    /* (non-Javadoc)
     * @see com.dalravel.live.player.IPlayer#setPlayItemInfo(com.dalravel.live.player.PlayItemInfo)
     */
    @Override
    public void setPlayItemInfo(PlayItemInfo item) {
        mPlayItemInfo = item;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {

    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // The notification period equals one written block, so each notification retires one
        // block: the block's recorded media time is read from slot used % 50 (used 53 reads slot
        // 3). Notifications arriving while the ring is empty are ignored.
        if (!audio.isEmpty()) {
            int nPos = audio.m_nAudioBlockUsed % AudioPlay.nSampleBlockCount;
            m_currentPlayTime = audio.m_nAudioSampleAttr[nPos];

            audio.m_nAudioBlockUsed++;

            if (video.bVideo) {
                videoOut();
            }
        }
    }

    @Override
    public void statsChanged(int ntype, int nStatus) {
        Log.d(TAG, " receive status ntype=" + ntype + ",nStatus=" + nStatus);
        switch (ntype) {
            case FCCB_TYPE_PLAYER:// player status changed
            {
                // The message is built first but sent after enterPlayerStatus, which for STOP may
                // wait up to about 2 s and release the track before the handler hears of it.
                Message msg = m_msgHandler.obtainMessage(MES_WHAT_STATUS, ntype, nStatus);

                enterPlayerStatus(nStatus);

                m_msgHandler.sendMessage(msg);
            }
            break;
            case FCCB_TYPE_OP_SEEK_OVER:// position changed
            {
                // Playback time resumes only after two more blocks beyond those already written
                // have played, so blocks queued before the seek keep reporting the target; 40
                // written gives a destination of 42.
                audio.m_nSeekDest = audio.m_nAudioBlockCur + 2;
            }
            break;
            case FCCB_TYPE_OUTPUT_DEFINE:// all stream info ready
            {
                int nSampleRate = getAudioSamplesPerSec();
                // Mono is the default, at 2 bytes per frame; stereo uses 4 bytes per frame, two
                // 16-bit samples, which PlayThread uses to turn block bytes into frames.
                int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                if (getAudioChannels() == 2) {
                    nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
                    audio.m_nSampleBytes = 4;
                }

                // The track buffer is five times the platform minimum, for example 4096 becomes
                // 20480 bytes.
                int nBufferSize = AudioTrack.getMinBufferSize(nSampleRate,
                        nChannelConfig, AudioFormat.ENCODING_PCM_16BIT) * 5;

                m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        nSampleRate, nChannelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, nBufferSize,
                        AudioTrack.MODE_STREAM);
                m_audioTrack.setPlaybackPositionUpdateListener(this);

                // mDataBufSize sizes PlayThread's read buffer and must be set before mInitedAttr,
                // which releases the thread from its wait loop.
                audio.mDataBufSize = getMinAudioBuf();
                audio.mInitedAttr = true;
                setVolume(audio.nVolume);

                // The track starts in stream mode before any data is written; the play thread
                // feeds it afterwards.
                wavePlay();

                video.bVideo = bVideo();
                if (video.bVideo) {
                    video.nVideoWidth = getVideoWidth();
                    video.nVideoHeight = getVideoHeight();
                    video.nVideoFitW = getVideoFitWidth();
                    video.nVideoFitH = getVideoFitHeight();

                    // 2 bytes per pixel of the fitted size, matching the renderer's 5-6-5 upload;
                    // a fitted size of 320 by 240 gives 153600 bytes. m_vView must already be set
                    // for video streams.
                    video.arrColors = new byte[video.nVideoFitW
                            * video.nVideoFitH * 2];
                    m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight,
                            video.nVideoFitW, video.nVideoFitH, video.arrColors);
                }
            }
            break;
            case FCCB_OUTPUT_DEFINE_CHANGE:// video size changed
            {
                // On a size change a new array is allocated and handed to the view; for audio-only
                // streams the event is ignored.
                if (video.bVideo) {
                    video.nVideoWidth = getVideoWidth();
                    video.nVideoHeight = getVideoHeight();
                    video.nVideoFitW = getVideoFitWidth();
                    video.nVideoFitH = getVideoFitHeight();

                    video.arrColors = new byte[video.nVideoFitW
                            * video.nVideoFitH * 2];
                    m_vView.setPicSize(video.nVideoWidth, video.nVideoHeight,
                            video.nVideoFitW, video.nVideoFitH, video.arrColors);
                }
            }
            break;
        }
    }

    @Override
    public int fvi_getVideoW() {
        return getVideoWidth();
    }

    @Override
    public int fvi_getVideoH() {
        return getVideoHeight();
    }

    @Override
    public int fvi_getAudioChannels() {
        return getAudioChannels();
    }

    @Override
    public int fvi_getAudioSamplesPerSec() {
        return getAudioSamplesPerSec();
    }

    @Override
    public int fvi_getDuration() {
        return getDuration();
    }

    @Override
    public int fvi_getStreamPercent() {
        return getStreamPersent();
    }

    @Override
    public int getStatus() {
        return m_playStatus;
    }

    @Override
    public void fvi_uninit() {
        // Stops playback before telling the core to quit.
        fvi_stop();
        playQuit();
    }

    private void setNetWork() {
        setIAP(2);
    }

    /**
     * stop is called only on an initialized track, while release is called in either case; the
     * view is cleared with zero geometry and a null buffer and is then redrawn.
     */
    private void waveStop() {
        if (m_audioTrack != null) {
            if (m_audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                m_audioTrack.stop();
            }
            m_audioTrack.release();
        }

        m_vView.setPicSize(0, 0, 0, 0, null);
        m_vView.draw();
        m_currentPlayTime = 0;
    }

    private void wavePause() {
        // Play and pause are skipped on a track that failed to initialize, because AudioTrack
        // throws IllegalStateException there.
        if (m_audioTrack != null
                && m_audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            m_audioTrack.pause();
    }

    private void wavePlay() {
        if (m_audioTrack != null
                && m_audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            m_audioTrack.play();
    }

    /**
     * Waits at most 20 times 50 ms (1 s) and returns even if the thread is still running.
     */
    private void waitPlayThread() {
        try {
            int nTry = 0;
            while (mPlayThreading && nTry < 20) {
                nTry++;
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    /**
     * Gives notifications up to 1 s to consume the queued blocks, so the tail of the audio plays
     * out before teardown.
     */
    private void waitAudioOver() {
        try {
            int nTry = 0;
            while (!audio.isEmpty() && nTry < 20) {
                nTry++;
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }

    private void enterPlayerStatus(int nStatus) {
        // For STOP, the teardown runs before the status is stored; every other value is stored as
        // received.
        switch (nStatus) {
            case FCCB_STATUS_STOP:// stop
                enterStatusStop();
                m_playStatus = nStatus;
                break;
            case FCCB_STATUS_PLAY:// play
                m_playStatus = nStatus;
                break;
            case FCCB_STATUS_PAUSE:// pause
                m_playStatus = nStatus;
                break;
            default:
                m_playStatus = nStatus;
                break;
        }
    }

    private void enterStatusStop() {
        if (mPlayOpState != PLAY_OP_STOP)// when user stop voluntary there has no need to
        // wait timer
        {
            // Covers stops the user did not request: the remaining audio drains, the thread is
            // stopped, and then the track is released.
            waitAudioOver();

            mStop = true;

            waitPlayThread();
            waveStop();
        }
    }

    private void videoOut() {
        // A frame that is read but not yet due stays in arrColors, flagged by bExistData, until a
        // later call; the view received this same array through setPicSize.
        while (true) {
            if (!video.bExistData) {
                int nVideoLen = readVideoSample(video.arrColors,
                        video.arrColors.length);
                if (nVideoLen <= 0)
                    break;

                video.bExistData = true;

                video.lSampleTime = getVideoSampleTime();
            }

            // Waits only for frames at most 2000 ahead of the play time. With the time at 5000, a
            // frame at 5500 waits, while frames at 4800 or 8000 are drawn at once.
            if (m_currentPlayTime < video.lSampleTime
                    && video.lSampleTime - m_currentPlayTime <= 2000)
                break;

            m_vView.draw();
            video.bExistData = false;
        }
    }

    private boolean prePlay()// true continue play, otherwise brk
    {

        // Any earlier thread is stopped, with a bounded wait, before mStop is cleared for the new
        // one; the new thread idles until mInitedAttr is set.
        mStop = true;
        waitPlayThread();
        mStop = false;
        if (m_playStatus == FCCB_STATUS_STOP) {
            audio.reset();
            video.reset();
        }

        m_playThread = new PlayThread();
        m_playThread.start();
        return true;
    }

    private native void playInit(String path);

    private native void playPause();

    private native void playQuit();

    private native void playStart();

    private native void playStop();

    private native void playPreCache();

    /**
     * Returns false when the core rejects the seek.
     */
    private native boolean playSeek(int nTime);

    private native void playOpen(String strUrl, boolean bTcp);

    private native int readAudioSample(byte[] data, int nLen);

    private native int readVideoSample(byte[] data, int nLen);

    private native int getAudioSampleTime();

    private native int getVideoSampleTime();

    private native void setIAP(int ntype);

    // video
    private native boolean bVideo();

    private native int getVideoWidth();

    private native int getVideoHeight();

    private native int getVideoFitWidth();

    private native int getVideoFitHeight();

    // audio
    private native int getMinAudioBuf();

    private native int getAudioChannels();

    private native int getAudioSamplesPerSec();

    // public
    private native int getStreamPersent();

    private native boolean bSeekAble();

    private native int getDuration();

    private class AudioPlay {
        /**
         * Ring capacity; PlayThread stalls once 50 blocks are written but not yet reported played.
         */
        final static int nSampleBlockCount = 50;
        /**
         * Bytes per PCM frame: 2 for mono, set to 4 by statsChanged for stereo.
         */
        int m_nSampleBytes = 2;

        /**
         * m_nAudioBlockCur counts blocks written and m_nAudioBlockUsed counts blocks reported
         * played. Their difference is the number still queued.
         */
        int m_nAudioBlockUsed = 0;
        int m_nAudioBlockCur = 0;

        int m_nSeekDest = 0;// video can not out when seeking
        int mDataBufSize = 0;

        /**
         * Slot i holds the getAudioSampleTime value read right after block Cur was written, where
         * i equals Cur % 50.
         */
        int[] m_nAudioSampleAttr = new int[nSampleBlockCount];
        /**
         * Causes the first write to set the notification period from that block's length.
         */
        boolean m_bFirstAudiotrackWrite = true;
        boolean mInitedAttr = false;
        /**
         * Range 0..100; reset leaves it as it is.
         */
        int nVolume = 100;

        private AudioPlay() {
            super();
        }

        public void reset() {
            m_nSampleBytes = 2;
            m_nAudioBlockUsed = 0;
            m_nAudioBlockCur = 0;
            m_nSeekDest = 0;// video can not out when seeking
            mDataBufSize = 0;

            m_bFirstAudiotrackWrite = true;
            mInitedAttr = false;
        }

        public boolean isEmpty() {
            return (m_nAudioBlockUsed >= m_nAudioBlockCur);
        }
    }

    private class VideoPlay {
        public boolean bVideo = false;
        public int nVideoWidth = 0;
        public int nVideoHeight = 0;
        public int nVideoFitW = 0;
        public int nVideoFitH = 0;
        /**
         * True while a frame is held in arrColors whose time has not yet come.
         */
        public boolean bExistData = false;
        public byte[] arrColors = null;
        public int lSampleTime;

        /**
         * bVideo is left unchanged; statsChanged sets it again when the output is defined.
         */
        public void reset() {
            nVideoHeight = 0;
            nVideoWidth = 0;
            nVideoFitW = 0;
            nVideoFitH = 0;
            bExistData = false;
            arrColors = null;
            lSampleTime = 0;
        }
    }

    private class PlayThread extends Thread {
        @Override
        public void run() {
            // Brackets run so that waitPlayThread can tell when the thread has ended.
            mPlayThreading = true;
            try {
                playAudioThread();
            } catch (InterruptedException e) {

                e.printStackTrace();
            }

            mPlayThreading = false;
        }

        private void playAudioThread() throws InterruptedException {
            // wait until the stream info has set up the audio attributes
            while (true) {
                // Polls every 50 ms until statsChanged has set up the track and buffer size, and
                // leaves early if mStop is set.
                if (audio.mInitedAttr)
                    break;
                else {
                    Thread.sleep(50);
                    if (mStop)
                        return;
                }
            }

            // Sized once per thread from mDataBufSize.
            byte[] arrAudio = new byte[audio.mDataBufSize];

            while (!mStop) {
                // Idles in 50 ms steps while the status is anything but PLAY, for example WAIT.
                if (m_playStatus != FCCB_STATUS_PLAY) {
                    Thread.sleep(50);
                    continue;
                }
                int nAudioLen = readAudioSample(arrAudio, arrAudio.length);

                if (nAudioLen <= 0) {
                    Thread.sleep(30);
                    continue;
                }

                // Period in frames equals block bytes divided by frame bytes, so a 4096-byte
                // stereo block gives 1024 frames and one notification per block of that size.
                if (audio.m_bFirstAudiotrackWrite) {
                    m_audioTrack
                            .setPositionNotificationPeriod(nAudioLen
                                    / audio.m_nSampleBytes);
                    audio.m_bFirstAudiotrackWrite = false;
                }

                int nRet = m_audioTrack.write(arrAudio, 0, nAudioLen);

                // A partial write is logged but still counted as a block; a negative result ends
                // the thread.
                if (nRet >= nAudioLen) {

                } else if (nRet >= 0) {
                    Log.e(TAG, "audiotrack write only partial.");
                } else if (nRet < 0) {
                    Log.e(TAG, "audiotrack write error.");
                    break;
                }

                while (!mStop) {
                    // Throttles the reader: with 50 unplayed blocks it sleeps 30 ms at a time
                    // until a notification frees a slot or mStop is set.
                    if ((audio.m_nAudioBlockCur - audio.m_nAudioBlockUsed) < AudioPlay.nSampleBlockCount) {
                        int nPos = audio.m_nAudioBlockCur
                                % AudioPlay.nSampleBlockCount;
                        audio.m_nAudioSampleAttr[nPos] = getAudioSampleTime();
                        audio.m_nAudioBlockCur++;

                        break;
                    } else
                        Thread.sleep(30);
                }
            }

            Log.d(TAG, "playthread over.");
        }
    }
}
