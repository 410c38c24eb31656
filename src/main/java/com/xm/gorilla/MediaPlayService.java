/*
 * Plays a single audio file in a started service that is driven by intents whose "op" extra
 * selects play, pause, stop, seek or change track. Play and change-track prepare the player
 * synchronously on a new thread while holding the service's lock, which releasePlayer and
 * stopPlayer also take. Progress is reported by a main-thread handler that rebroadcasts the
 * current position every 5 seconds until its message is removed. Results go back to the UI only as
 * broadcasts: duration, prepared, current time, buffering, and "next" when a track ends or fails
 * to load.
 */
package com.xm.gorilla;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.xm.gorilla.util.LogUtil;

import java.io.IOException;

import org.jsoup.helper.StringUtil;

public class MediaPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Last position in ms sampled by the progress handler and sent as the "currentTime" extra.
     */
    private int currentPosition;
    private String fileName;
    /**
     * Track length in ms, read by sendDuration after prepare; onBufferingUpdate scales it to get
     * bufferingDuration.
     */
    private int duration;
    /**
     * Estimated buffered length in ms (duration times buffered percent); op 4 seeks only to
     * positions below it.
     */
    private int bufferingDuration;
    private final boolean playStatus = false;
    private MediaPlayer mediaPlayer = null;
    /**
     * Set by onPrepared and cleared only in onCreate; play checks it when resuming an existing
     * player to rebroadcast "prepared" and restart the progress ticks.
     */
    private boolean prepared = false;
    /**
     * Start position in ms taken from each command; onPrepared seeks there when it is above 0, and
     * it is 0 when the extra is absent.
     */
    int startProgress;

	@Override
    public void onCreate() {
        super.onCreate();
        prepared = false;
    }

    @Override
    public void onDestroy() {
        // releasePlayer takes the service lock, so destruction waits for any worker thread that is
        // still preparing.
        releasePlayer();
        progressHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null) {
            return;
        }

        int operation = intent.getIntExtra("op", -1);
        // Replaced on every command, so a command without a "file" extra sets it to null; only ops
        // 1 and 6 use it to load a source.
        fileName = intent.getStringExtra("file");
        startProgress = intent.getIntExtra("startProgress", 0);
        LogUtil.info("startProgress "+startProgress);
        LogUtil.info("onStart op--->" + operation);
        switch (operation) {
        case 1:
                play();
                break;
        case 2:
                pausePlayer();
                break;
        case 3:
                stopPlayer();
                break;
        // Example: duration 200000 and 50% buffered give bufferingDuration 100000, so progress
        // 80000 seeks, while 120000 skips the seek and only broadcasts "prepared" and resumes
        // playback.
        case 4:{
                int progress = intent.getExtras().getInt("progress");
                LogUtil.debug("on line progress = " + progress + " bufferingDuration = "+ bufferingDuration+" playType = ");
                if(progress < bufferingDuration){
                    seekTo(progress);
                }else{
                    sendBroadcast(new Intent("com.xm.music.prepared"));
                    startPlayback();
                }
                break;
        }
        // Unlike op 4, this always seeks, whatever has been buffered.
        case 5:{
                int progress = intent.getExtras().getInt("progress");
                LogUtil.debug("off line progress = " + progress + " bufferingDuration = "+ bufferingDuration+" playType = ");
                seekTo(progress);
                break;
        }
        case 6:
                changeFile();
                break;
        default:
                LogUtil.error("onStart--->wrong op command");
                break;
        }
    }

	
	@Override
	public IBinder onBind(Intent arg0) {
		LogUtil.info("onBind ...");
		return null;
	}
    
    /**
     * Runs on a new thread because prepare() blocks; the thread holds the service lock, so a second
     * play waits until the first has finished preparing.
     */
    private void play(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                synchronized (MediaPlayService.this) {
                // An existing player means a track was already loaded, so op 1 just resumes it
                // rather than reloading fileName.
                if(mediaPlayer != null){
                    LogUtil.info("play already have mMediaplay.");
                    mediaPlayer.start();
                    if(prepared){
                        sendBroadcast(new Intent("com.xm.music.prepared"));
                        progressHandler.sendEmptyMessage(0);
                    }
                    return;
                }
                LogUtil.info("play create mMediaplay.");
                try
                {
                    // A blank name only logs: nothing is broadcast and mediaPlayer stays null.
                    if(!StringUtil.isBlank(fileName))
                    {
                        LogUtil.info("fileName: " + fileName);
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(fileName);
                        mediaPlayer.setOnCompletionListener(MediaPlayService.this);
                        mediaPlayer.setOnPreparedListener(MediaPlayService.this);
                        mediaPlayer.setOnErrorListener(MediaPlayService.this);
                        mediaPlayer.setOnInfoListener(MediaPlayService.this);
                        mediaPlayer.setOnSeekCompleteListener(MediaPlayService.this);
                        mediaPlayer.setOnBufferingUpdateListener(MediaPlayService.this);
                        // prepare blocks this worker thread until the source is ready, so
                        // getDuration in sendDuration returns the real length.
                        mediaPlayer.prepare();
                        sendDuration();
                        return;
                    } else
                    {
                        LogUtil.error("wrong file name!");
                    }
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                    // A failed load drops the player and broadcasts "next", which makes the
                    // activity move on to the following track.
                    releaseFailedPlayer();
                }
                catch(IllegalStateException e)
                {
                    e.printStackTrace();
                    releaseFailedPlayer();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    releaseFailedPlayer();
                }
                }

            }
        }).start();
    }

    private void releaseFailedPlayer() {
        releasePlayer();
        sendBroadcast(new Intent("com.xm.music.next"));
    }

    /**
     * Shares the service lock with the worker threads, so it cannot release a player while prepare
     * is running on it.
     */
    private synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    private void changeFile(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                synchronized (MediaPlayService.this) {
                if (mediaPlayer != null) {
                    LogUtil.info("change reset.");
                    // reset returns a used player to the idle state, which setDataSource requires.
                    mediaPlayer.reset();
                } else {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(MediaPlayService.this);
                    mediaPlayer.setOnPreparedListener(MediaPlayService.this);
                    mediaPlayer.setOnErrorListener(MediaPlayService.this);
                    mediaPlayer.setOnInfoListener(MediaPlayService.this);
                    mediaPlayer.setOnSeekCompleteListener(MediaPlayService.this);
                    mediaPlayer.setOnBufferingUpdateListener(MediaPlayService.this);
                }
                
                try {
                    mediaPlayer.setDataSource(fileName);
                    mediaPlayer.prepare();
                    sendDuration();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                }
            }
            
        }).start();
    }
    
    public void onPrepared(MediaPlayer mediaplayer)
    {
        LogUtil.info("get prepared!");
        prepared = true;
        sendBroadcast(new Intent("com.xm.music.prepared"));
        LogUtil.info("startProgress: "+startProgress);
        // A saved start position is reached through seekTo, which also starts playback and the
        // ticks, so only one of the two branches starts the player.
        if(startProgress > 0){
            seekTo(startProgress);
        }else{
            startPlayback();
        }
    }
    
    private void startPlayback(){
        // Skipping a player that is already playing avoids a second start and a duplicate chain of
        // progress ticks.
        if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
            LogUtil.info("startPlay");
            mediaPlayer.start();
            progressHandler.sendEmptyMessage(0);
        }
    }
    
	private synchronized void stopPlayer(){
        if(mediaPlayer != null) {
            LogUtil.info("stop start");
            // The player is released and nulled, so a later op 1 builds a new one from fileName.
            mediaPlayer.stop();
            LogUtil.info("stop done release start");
            mediaPlayer.release();
            LogUtil.info("release done");
            mediaPlayer = null;
        }
        progressHandler.removeMessages(0);
	}

	private void pausePlayer() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			LogUtil.debug("mMediaPlayer.pause()");
			mediaPlayer.pause();
		}
        // Ticks are removed even when nothing was playing, so the reported position stops
        // changing.
        progressHandler.removeMessages(0);
	}
    
	// Broadcasts the current position every 5 seconds while message 0 is queued
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    if(mediaPlayer != null){
                        currentPosition = mediaPlayer.getCurrentPosition();
                        Intent intent = new Intent();
                        intent.setAction("com.xm.music.currentTime");
                        intent.putExtra("currentTime", currentPosition);
                        sendBroadcast(intent);
                    }
                    // The message re-posts itself even when the player is null; only the
                    // removeMessages(0) calls in onDestroy, stopPlayer, pausePlayer and
                    // onCompletion end the chain.
                    sendEmptyMessageDelayed(0, 5000);
                    break;
            }
        }
    };
    
    private void sendDuration() {
        if (mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
            Intent intent = new Intent();
            intent.setAction("com.xm.music.duration");
            intent.putExtra("duration", duration);
            // The file name goes out with the duration so the receiver can tell which track was
            // loaded.
            intent.putExtra("name", fileName);
            sendBroadcast(intent);
        }
    }
    
    private void seekTo(int progress) {
        if (mediaPlayer != null) {
            // A paused or stopped player is started after the seek, so a seek always results in
            // playback.
            if (!mediaPlayer.isPlaying()) {
                LogUtil.debug("!mMediaPlayer.isPlaying()");
                mediaPlayer.seekTo(progress);
                mediaPlayer.start();
            } else {
                LogUtil.debug("mMediaPlayer.isPlaying()");
                mediaPlayer.seekTo(progress);
            }
            progressHandler.sendEmptyMessage(0);
        }
    }
    
	@Override
	public void onCompletion(MediaPlayer mp) {
        LogUtil.info("onCompletion...");
        // Ticks stop before "next" is broadcast, and the activity answers "next" by loading the
        // following track.
        progressHandler.removeMessages(0);
        Intent intent = new Intent();
        intent.setAction("com.xm.music.next");
        sendBroadcast(intent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.error("onError what = " + what);
        // Returning false makes MediaPlayer call onCompletion afterwards, so an error also leads
        // to a "next" broadcast.
        return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Example: duration 240000 ms at 25% gives 240000 * 25 / 100 = 60000 ms buffered.
		bufferingDuration = duration * percent / 100;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtil.info("onInfo what = "+what);
		// Only info code 701 is forwarded, as a "buffering" broadcast; other codes are just
		// logged.
		if(what == 701){
			Intent intent = new Intent();
			intent.setAction("com.xm.music.buffering");
			sendBroadcast(intent);
		}
        return false;
	}
}
