/*
 * Plays audio in the background through one shared MediaPlayer that bound clients drive via the
 * MediaBinder returned from onBind. A track is loaded either from an AudioRefer URL by setupRefer,
 * with a Referer header when one is set, or from one of two fixed external-storage paths by
 * loadSource. Both load synchronously and set prepared, which gates playMusic and rePlayMusic.
 * While playing, mHandler re-posts message 0 every second to broadcast the current position, and
 * pause, completion and closeMedia cancel it. Duration, buffering start and completion are also
 * sent out as broadcast intents for the UI to react to.
 */
package com.xm.gorilla.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MediaService extends Service implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener {
	/**
	 * Last position read by the ticker, in milliseconds, sent as the currentTime extra.
	 */
	private int currentPosition;
	private AudioRefer audioRefer;
	/**
	 * Created with the service; closeMedia releases it and sets it to null, after which methods
	 * that check for null skip their work.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private MediaBinder binder = new MediaBinder();
	/**
	 * Index into sources used by loadSource; only nextMusic and preciousMusic change it, and
	 * resetMusic reloads the entry it points at.
	 */
	private int currentIndex = 0;

	private String[] sources = {
			Environment.getExternalStorageDirectory() + "/Music/1.mp3",
			Environment.getExternalStorageDirectory() + "/Music/2.mp3" };
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the service;
	 * message 0 is a one-second ticker that runs until removeMessages(0) is called.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (mediaPlayer != null) {
					currentPosition = mediaPlayer.getCurrentPosition();
					Intent intent = new Intent();
					intent.setAction("com.xm.music.currentTime");
					intent.putExtra("currentTime", currentPosition);
					sendBroadcast(intent);
				}
				// Re-posted even when the player is null, so the loop ends only through
				// removeMessages.
				sendEmptyMessageDelayed(0, 1000);
			}
		}

	};
	/**
	 * Duration in milliseconds from the last broadcastDuration, used by onBufferingUpdate to turn
	 * a percentage into time.
	 */
	private int duration;
	private WifiManager.WifiLock wifiLock;
	private int bufferedDuration;
	/**
	 * True only after prepare() succeeded for the current source; setupRefer and loadSource clear
	 * it before loading.
	 */
	private boolean prepared;

	/**
	 * The service itself receives the buffering, completion and info callbacks of its one player.
	 */
	public MediaService() {
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown releases the player and Wi-Fi lock and stops the ticker through the same path
		// clients can call.
		binder.closeMedia();
	}

	public AudioRefer getAudioRefer() {
		return audioRefer;
	}

	public void setAudioRefer(AudioRefer audioRefer) {
		this.audioRefer = audioRefer;
	}

	/**
	 * Returned from onBind so clients call these methods directly; every method works on the
	 * service's shared mediaPlayer and prepared flag.
	 */
	public class MediaBinder extends Binder {

		/**
		 * Resumes from audioRefer's start progress when it is above zero, and does nothing while no
		 * track is prepared; a track loaded before any changeFile starts from its beginning.
		 */
		public void playMusic() {
			if (prepared && !mediaPlayer.isPlaying()) {
				if (audioRefer != null && audioRefer.getStartProgress() > 0) {
					mediaPlayer.seekTo(audioRefer.getStartProgress());
				}
				mediaPlayer.start();
				sendBroadcast(new Intent("com.xm.music.prepared"));
				mHandler.sendEmptyMessage(0);
			}
		}

		public void pauseMusic() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			// The ticker is cancelled even when nothing was playing.
			mHandler.removeMessages(0);
		}

		/**
		 * Unlike playMusic, starts from the current position without seeking to the AudioRefer
		 * start progress.
		 */
		public void rePlayMusic() {
			if (prepared && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				sendBroadcast(new Intent("com.xm.music.prepared"));
				mHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * Loads and prepares the new source but does not start it; callers must call playMusic
		 * afterwards.
		 */
		public void changeFile(AudioRefer audioRefer) {
			setupRefer(audioRefer);
		}

		/**
		 * Only acts while stopped; reset returns the player to idle so loadSource can set a new
		 * data source.
		 */
		public void resetMusic() {
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
				loadSource(currentIndex);
			}
		}

		public void closeMedia() {
			if (mediaPlayer != null) {
				// Stop, release and null in that order, so later null checks see the player as
				// gone.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				// 未加载过音频时没有创建 WifiLock
				if (wifiLock != null) {
					wifiLock.release();
				}
				mHandler.removeMessages(0);
			}

		}

		public void nextMusic() {
			// Only index 0 or 1 passes into loadSource, since sources holds two entries;
			// next is ignored on the last entry.
			if (mediaPlayer != null && currentIndex < sources.length - 1 && currentIndex >= 0) {
				mediaPlayer.reset();
				loadSource(currentIndex + 1);
				if (currentIndex != 2) {
					currentIndex++;
				}
				// playMusic starts only if loadSource prepared the track, and it still seeks to
				// the current AudioRefer start progress when that is above zero.
				playMusic();
			}
		}

		public void preciousMusic() {
			// The index drops with each reload, so from 1 it reloads sources[0] and moves to
			// 0.
			if (mediaPlayer != null && currentIndex < 4 && currentIndex > 0) {
				mediaPlayer.reset();
				loadSource(currentIndex - 1);
				if (currentIndex > 0) {
					currentIndex--;
				}
				playMusic();
			}
		}

		/**
		 * Returns the total length in milliseconds, not the play position.
		 */
		public int getProgress() {
			return mediaPlayer.getDuration();
		}

		public int getPlayPosition() {
			return mediaPlayer.getCurrentPosition();
		}

		/**
		 * Seeks only; playback state and the ticker are left as they are.
		 */
		public void seekToPositon(int seekBarProgress) {
			mediaPlayer.seekTo(seekBarProgress);
		}

		/**
		 * Seeks to progress and, if paused, also starts playback; the ticker is restarted in both
		 * cases.
		 */
		public void seekTo(int before, int progress) {
			if (mediaPlayer != null) {
				if (!mediaPlayer.isPlaying()) {
					Logger.info("mMediaPlayer.isPlaying()");
					mediaPlayer.seekTo(progress);
					mediaPlayer.start();
				} else {
					Logger.info("mMediaPlayer.isPlaying()");
					mediaPlayer.seekTo(progress);
				}
				mHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * Takes effect only while playing; setPlaybackParams needs API level 23. On devices whose
		 * brand or manufacturer matches the checked value, the same source is reloaded by
		 * setupRefer, the speed set again, and seekTo resumes from the saved position, since
		 * setupRefer resets the player.
		 */
		public void setSpeed(float v) {
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(v));
				 if (Build.BRAND.equals("HUAWEI") || Build.MANUFACTURER.equals("HUAWEI")) {
					int current = mediaPlayer.getCurrentPosition();
		 			setupRefer(audioRefer);
				 	mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(v));
		 			seekTo(0,current);
				 }
			}


		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Every call releases the field's previous WifiLock before creating and acquiring a new one, so
	 * only the latest lock is held and released in closeMedia.
	 */
	private void setupRefer(AudioRefer audioRefer) {
		// Stored before the null check, so a later setSpeed reload uses this source.
		this.audioRefer = audioRefer;
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			prepared = false;
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Keeps the CPU awake during playback; this needs the WAKE_LOCK permission.
			mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

			if (wifiLock != null && wifiLock.isHeld()) {
				wifiLock.release();
			}
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
			wifiLock.acquire();
			// A non-empty refer sends it as the Referer header with the parsed URI; otherwise the
			// URL string is passed straight to the player.
			if(StringUtils.isNotEmpty(audioRefer.getRefer())){
				Map<String, String> headers = new HashMap<>();
				headers.put("Referer", audioRefer.getRefer());
				Uri uri = Uri.parse(audioRefer.getUrl());
				try {
					mediaPlayer.setDataSource(this, uri ,headers);
					mediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					Log.d("MediaService", "设置uri资源，准备阶段出错");
					e.printStackTrace();
				}
			}else{
				try {
					mediaPlayer.setDataSource(audioRefer.getUrl());
					// prepare() is synchronous, so the duration broadcast below sees the loaded
					// track; after an IOException it is skipped.
					mediaPlayer.prepare();
					prepared = true;
				} catch (IOException e) {
					Log.d("MediaService", "设置url资源，准备阶段出错");
					e.printStackTrace();
				}
			}


			// Only a prepared source broadcasts its duration, with the URL as the name extra.
			if (prepared) {
				broadcastDuration();
			}
		}
	}

	/**
	 * Callers reset the player first, as setDataSource needs the idle state; the index must be 0
	 * or 1 to stay inside sources.
	 */
	private void loadSource(int currentIndex2) {
		prepared = false;
		try {
			mediaPlayer.setDataSource(sources[currentIndex2]);
			mediaPlayer.prepare();
			prepared = true;
		} catch (IOException e) {
			Log.d("MediaService", "设置资源，准备阶段出错");
			e.printStackTrace();
		}
	}

	private void broadcastDuration() {
		duration = mediaPlayer.getDuration();
		Intent intent = new Intent();
		intent.setAction("com.xm.music.duration");
		intent.putExtra("duration", duration);
		intent.putExtra("name", audioRefer.getUrl());
		sendBroadcast(intent);
	}

	/* 音频的缓冲更新监听器 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int arg1) {
		Logger.debug("onBufferingUpdate arg1 = "+arg1);
		// arg1 is a percentage from 0 to 100; for example, duration 200000 and 50 give 100000 ms
		// buffered.
		bufferedDuration = (duration * arg1) / 100;
		Logger.debug("onBufferingUpdate bufferingDuration = "+bufferedDuration);

	}

	/* 音频播放完成的监听器 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Logger.debug("onCompletion...");
		// Stops the ticker and asks listeners, through the next broadcast, to choose what plays
		// next; the service does not advance itself.
		mHandler.removeMessages(0);
		Intent intent = new Intent();
		intent.setAction("com.xm.music.next");
		this.sendBroadcast(intent);
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
		Logger.debug("onInfo what = "+i);
		if( i == MediaPlayer.MEDIA_INFO_BUFFERING_START){
			//开始缓存
			Intent intent = new Intent();
			intent.setAction("com.xm.music.buffering");
			this.sendBroadcast(intent);
		}
		// Returning false reports the info event as not handled.
		return false;
	}
}
