/*
 * An Android Service that downloads queued chargeable records one at a time. onStartCommand reads
 * an int "flag": 0 launch, 1 start, 2 pause, 3 resume, 4 cancel and stop, 5 launch and start.
 * Starting posts message 0, and ServiceHandler runs prepareData, which takes the first record from
 * DownloadingManager and resolves its real URL through AudioSite. Message 1 then runs downloadFile
 * on a new thread. The listener keeps status (0 idle, 1 downloading, 2 paused, 3 done) and
 * broadcasts progress. On success it marks the record finished and requests the next one, so the
 * queue runs until getDownloading returns nothing.
 */
package com.xm.gorilla.audio;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.database.DownloadingManager;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.SoundPlayer;

import me.gorilla.model.ChargeableRecord;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadService extends Service {

	private static int launchFlag;

	/**
	 * Set in onCreate, so getInstance() returns null until the service has been created.
	 */
	private static DownloadService instance;

	private DownloadingManager downloadingDao;

	/**
	 * A percentage from 0 to 100, computed in onProgress.
	 */
	private int progress = 0;

	// 0 空闲, 1 下载中, 2 暂停, 3 完成
	private int status;

	private ChargeableRecord downloadItem;

	private String url;

	private String fileName;

	/**
	 * Sent as the "id" extra on the start, progress and success broadcasts.
	 */
	private Long itemId;
	
	/**
	 * Replaced by the whole AudioRefer when the lookup returns one; otherwise only its URL is
	 * overwritten, so other fields can carry over from an earlier item.
	 */
	private AudioRefer audioRefer;

	private AudioDownloader downloader;

	private ServiceHandler handler;

	public int getProgress() {
		return progress;
	}

	public int getFlag() {
		return status;
	}

	public static DownloadService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		status = 0;
		handler = new ServiceHandler(this);
		downloadingDao = AudioSite.getSite().getDownloadingManager();
		this.audioRefer = new AudioRefer();
		Logger.d("service.........onCreate");
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Logger.d("on destroy!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// An intent with no extras makes getExtras() return null; such a start carries no command.
		Bundle bundle = intent == null ? null : intent.getExtras();
		if (bundle == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Bundle.getInt returns 0 for a missing key, so extras without "flag" act as the launch
		// command.
		int cmd = bundle.getInt("flag");
		Logger.d("receive cmd: " + cmd);

		switch (cmd) {
		case 0:
			launchFlag = 0;
			Logger.d("Command_Launch");
			launch();
			break;
		case 1:
			Logger.d("Command_Start");
			requestPrepare();
			break;
		case 2:
			Logger.d("Command_Pause");
			// The downloader is only created by command 0 or 5, so pause and resume need one of
			// those first.
			downloader.pause();
			break;
		case 3:

			downloader.resume();
			break;
		case 4:
			if (downloader != null) {
				downloader.cancel();
			}
			// The service stops even if no downloader exists yet.
			stopSelf();
			break;
		case 5:
			launchStart();
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Only when idle: creates the downloader once and attaches the listener, without starting a
	 * download.
	 */
	private void launch() {
		if (status == 0) {
			if (downloader == null) {
				downloader = new AudioDownloader(this);

			}
			downloader.setDownloadListener(listener);
		}else{
			Logger.d("service is already running!.");
		}
	}

	/**
	 * One Intent object is reused for every broadcast, so extras from earlier events, such as
	 * "fileSize" or "id", stay on later ones.
	 */
	private DownloadListener listener = new DownloadListener() {
		int fileSize;
		Intent intent = new Intent();

		/**
		 * 开始下载
		 * */
		@Override
		public void onStart(int fileLen) {
			fileSize = fileLen;
			status = 1;
			Logger.d("downloadAlbum onStart");
			intent.setAction("my_download_start");
			intent.putExtra("fileSize", fileLen);
			intent.putExtra("id", itemId);
			sendBroadcast(intent);
		}

		@Override
		public void onResume() {
			status = 1;
			Logger.d("downloadAlbum onResume");
		}

		/* 下载进度更新 */
		@Override
		public void onProgress(int progress) {
			// Progress is ignored unless downloading. Float division keeps the fraction: 512 of a
			// 2048-byte file gives 25.
			if (status == 1) {			
				DownloadService.this.progress = (int) ((float) progress / fileSize * 100);
				intent.setAction("my_download_progress");
				intent.putExtra("progress", DownloadService.this.progress);
				intent.putExtra("id", itemId);
				sendBroadcast(intent);
				// Reaching exactly 100 marks the item done and plays a sound.
				if (DownloadService.this.progress == 100) {
					status = 3;
					Logger.d("downloadAlbum Flag_Done ");
					SoundPlayer.play();
				}
			}

		}

		@Override
		public void onPause() {
			status = 2;
			Logger.d("downloadAlbum onPause");
		}

		@Override
		public void onCancel() {
			DownloadService.this.progress = 0;
			status = 0;

		}

		@Override
		public void onMaybeSuccess(File file) {

		}

		@Override
		public void onFail() {
			// Because the Intent is reused, this broadcast carries whatever "id" was put on it
			// last.
			intent.setAction("my_download_fail");
			sendBroadcast(intent);
			status = 0;
			Logger.e("downloadAlbum fail");
		}

		@Override
		public void onSuccess(File file) {
			Logger.d("downloadAlbum onSuccess " + file.getAbsolutePath());
			// The record is saved as finished before the next item is requested; that request goes
			// through the handler rather than running inline.
			markFinished(file.getAbsolutePath());
			requestPrepare();
			intent.setAction("my_download_success");
			intent.putExtra("id", itemId);
			sendBroadcast(intent);
		}
	};

	private void markFinished(String path) {

		// Without a current record, nothing is saved and only an error is logged.
		if (downloadItem != null) {
			downloadItem.setIsFinish(true);
			downloadItem.setPath(path);
			downloadingDao.update(downloadItem);
		} else {
			Logger.e("downloading is null! ");
		}
	}

	private void requestPrepare() {
		Message message = handler.obtainMessage(0);
		message.sendToTarget();
	}

	/**
	 * 设置下载数据，及其他
	 */
	private void prepareData() {
		Logger.d("prepare Data");
		// Only the first record returned is handled per call; a null or empty list sends message
		// 2, which the handler ignores, so the queue simply stops.
		List<ChargeableRecord> downloadingRecords = downloadingDao.getDownloading();
		
		if (downloadingRecords == null || downloadingRecords.size() <= 0) {
			Logger.d("no more data!");
			handler.obtainMessage(2).sendToTarget();
			return;
		}
		downloadItem = downloadingRecords.get(0);
		url = downloadItem.getUrl();
		itemId = downloadItem.getId();
		// The name is the record's title plus the suffix the downloading manager supplies.
		fileName = downloadItem.getTitle() + downloadingDao.getSuffix();
		Logger.d("mId: " + itemId);
		Logger.d("mUrl: " + url);
		Logger.d("mFileName: " + fileName);

		String filePath = AudioSite.getSite().getPath(downloadItem);
		FileUtil.createSDDir(filePath);
		Logger.d("filePath: " + filePath);
		downloader.setFilePath(filePath);

		// Either success form continues with message 1 (downloadFile); a failure sends message 2,
		// so that item is not downloaded.
		AudioSite.getSite().getRealUrl(url, new Callbacks.AudioCallback() {
			
			@Override
			public void onSucceed(String location) {
				audioRefer.setUrl(location);
				handler.obtainMessage(1).sendToTarget();
			}
			
			@Override
			public void onSucceed(AudioRefer referer) {
				audioRefer = referer;
				handler.obtainMessage(1).sendToTarget();
			}
			
			@Override
			public void onFailed() {
				Logger.d("onFailed");
				handler.obtainMessage(2).sendToTarget();
			}
		});
	}

	/**
	 * Holds the service through a WeakReference, so pending messages do not keep it reachable.
	 */
	private static class ServiceHandler extends Handler {

		private WeakReference<DownloadService> serviceRef;

		public ServiceHandler(DownloadService service) {
			this.serviceRef = new WeakReference<DownloadService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadService service = serviceRef.get();
			switch (msg.what) {
			case 0:
				service.prepareData();
				break;

			// Message 2 means nothing to download or a failed lookup; no action is taken.
			case 2:
				break;

			case 1:
				service.downloadFile();
				break;

			default:
				Logger.e("bad message type!");
				break;
			}

		}
	}

	/**
	 * Idle: set up the downloader and prepare. Done: prepare the next item. Downloading or paused:
	 * only logged.
	 */
	private void launchStart() {
		Logger.d("launchStartCmd ");

		if (status == 0) {
			if (downloader == null) {
				downloader = new AudioDownloader(this);
			}
			downloader.setDownloadListener(listener);
			requestPrepare();
		} else if (status == 3) {
			requestPrepare();
		} else {
			Logger.e("service is already running!.");
		}
	}

	private Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {
			Logger.d("downloadAlbum thread start!");
			// A paused status stays 2 here; only 0 and 3 are moved to 1 before start().
			if (status == 0 || status == 3) {
				status = 1;
			}
			downloader.start();
		}
	};

	/**
	 * 开始下载新的任务 1.设置downloader的参数 2.开线程
	 */
	private void downloadFile() {
		Logger.d("downloadFile");
		// Refused only while downloading (status 1), so two download threads are not started from
		// this path.
		if (status == 0 || status == 2 || status == 3) {
			downloader.setAudioRefer(audioRefer);
			downloader.setFileName(fileName);

			new Thread(downloadRunnable).start();
		} else {
			Logger.e("wrong status.");
		}
	}
}
