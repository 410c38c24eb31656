/*
 * Runs a background queue of novel downloads driven by command intents whose "flag" extra selects
 * launch, start, pause, resume, cancel or launch-and-start. Starting posts message 0 to a handler,
 * which pulls the next record from the site provider. It then posts either 1, which hands the
 * record's URL and file name to the downloader on a new thread, or 2, which broadcasts that
 * nothing is left. The download listener reports back through broadcasts and, after success or
 * failure, posts message 0 again so records are fetched one after another. The status field is
 * shared by these callbacks, the commands and the activity, which reads it through getInstance and
 * getFlag.
 */
package com.xm.gorilla.novel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.xm.gorilla.audio.AudioDownloader;
import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.audio.DownloadListener;
import com.xm.gorilla.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 后台下载小说的服务
 */
public class NovelDownloadService extends Service {

	/**
	 * Last percentage computed in onProgress; only onCancel resets it to 0.
	 */
	private int progress = 0;
	// 当前状态：0 空闲，1 下载中，2 暂停，3 完成
	private int status;

	/**
	 * Set together with the fields below in prepareData from the current record; id is attached to
	 * broadcasts and currentObject is handed back to the site on start, success and failure.
	 */
	private Long id;
	private Object currentObject;
	// 下载地址
	private String url;
	// 文件名
	private String fileName;

	private AudioRefer audioRefer;

	/**
	 * Created lazily by firstListInit, so the pause and resume commands, which call it without a
	 * check, depend on a launch command having run first.
	 */
	AudioDownloader downloader;

	private ServiceHandler handler;

	// 抽象出的数据操作
	PageTaskProvider site;

	/**
	 * Body of the worker thread started by downloadFile; a paused status (2) is left as it is,
	 * while idle or done becomes downloading before the transfer starts.
	 */
	Runnable downloadTask = new Runnable() {
		@Override
		public void run() {

			Logger.debug("downloadAlbum thread start!");
			if (status == 3 || status == 0) {
				status = 1;
			}
			
			downloader.start();
		}
	};

	private DownloadListener downloadListener = new DownloadListener() {
		// One Intent is reused for every broadcast, so extras put by an earlier callback, such as
		// file or progress, are still present on later ones like the failure broadcast.
		Intent intent = new Intent();
		int fileSize;

		@Override
		public void onSuccess(File file) {
			Logger.debug("downloadAlbum onSuccess " + file.getName());
			site.onSuccess(currentObject);
			// Posting message 0 rather than calling prepareData chains to the next record without
			// nesting inside this callback.
			startTask();
			// 通知
			intent.setAction("my_download_success");
			intent.putExtra("progress", 100);
			intent.putExtra("file", file);
			intent.putExtra("id", id);
			sendBroadcast(intent);

		}

		@Override
		public void onStart(int size) {
			Logger.debug("downloadAlbum onStart");
			fileSize = size;
			status = 1;
			if (site != null) {

				site.onStart(currentObject);
				// 通知
				intent.setAction("my_download_start");
				intent.putExtra("fileSize", fileSize);
				intent.putExtra("id", id);
				sendBroadcast(intent);
			}

		}

		@Override
		public void onResume() {
			status = 1;
			Logger.debug("downloadAlbum onResume");
		}

		@Override
		public void onProgress(int completedSize) {
			if (status == 1) {
				// Percent done from the counts, e.g. 500 of 2000 gives 25; with fileSize 0 the
				// float division gives Infinity, which the int cast turns into Integer.MAX_VALUE,
				// or NaN and so 0 when completedSize is also 0.
				progress = (int) (((float) completedSize / (float) fileSize) * 100);
				// 通知
				intent.setAction("my_download_progress");
				intent.putExtra("progress", progress);
				intent.putExtra("id", id);
				sendBroadcast(intent);
				Logger.debug("downloadAlbum progress " + progress);

				// Reaching exactly 100 marks the download done (3), which downloadFile and
				// launchStart accept for moving to the next record.
				if (progress == 100) {
					status = 3;
					Logger.debug("downloadAlbum Flag_Done ");
				}
			}

		}

		@Override
		public void onPause() {
			status = 2;
			Logger.debug("downloadAlbum onPause");
		}

		@Override
		public void onFail() {
			Logger.error("downloadAlbum failed.");
			if (site != null) {

				site.onFailed(currentObject);

				// 通知
				intent.setAction("my_download_fail");
				sendBroadcast(intent);
				// 或许可以加载下一条记录
				status = 0;
				Logger.debug("downloadAlbum fail");
				startTask();
			}

		}

		@Override
		public void onCancel() {
			progress = 0;
			status = 0;
		}

		@Override
		public void onMaybeSuccess(File file) {
			Logger.debug("May be success");
			// Handled like onSuccess, except that it sets status 3 itself instead of waiting for
			// onProgress to reach 100.
			status = 3;
			site.onSuccess(currentObject);
			startTask();
			// 通知
			intent.setAction("my_download_success");
			intent.putExtra("progress", 100);
			intent.putExtra("file", file);
			intent.putExtra("id", id);
			sendBroadcast(intent);

		}

	};

	/**
	 * Set in onCreate so the activity can read the status without binding; onBind returns null, so
	 * binding offers no channel.
	 */
	private static NovelDownloadService instance;

	// 最后收到的命令
	private static int lastCommand;

	public int getProgress() {
		return progress;
	}

	public int getFlag() {
		return status;
	}

	public static NovelDownloadService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		status = 0;
		handler = new ServiceHandler(this);
		audioRefer = new AudioRefer();

		Logger.debug("service.........onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("on destroy!");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Only site id 1000 is known; any other id returns null, which leaves firstListInit without a
	 * path or listener.
	 */
	private PageTaskProvider getSite(int siteId) {
		Logger.debug("site: " + siteId);
		switch (siteId) {
		case 1000:
			return NovelSite.getDownloadingSite();
		default:
			Logger.error("wrong site");
			return null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no command, so it goes straight to the default handling.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A missing flag extra reads as 0, the launch command.
		int flag = intent.getExtras().getInt("flag");
		Logger.debug("receive cmd: " + flag);
		switch (flag) {
		case 0:
			lastCommand = 0;
			Logger.debug("Command_Launch");
			startLaunch(intent.getExtras().getInt("site"));
			break;
		case 1:
			Logger.debug("Command_Start");
			startTask();
			break;
		case 2:
			Logger.debug("Command_Pause");
			downloader.pause();
			break;
		case 3:
			// 继续
			downloader.resume();
			break;
		case 4:
			// 取消
			if (downloader != null) {
				downloader.cancel();
				downloader = null;
				site = null;
			}
			stopSelf();
			break;
		case 5:
			// 启动并开始下载
			launchStart(intent.getExtras().getInt("site"));
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startTask() {
		Logger.debug("start cmd");
		// Message 0 makes prepareData run on the handler's thread, the main thread where onCreate
		// built the handler, whichever thread calls this.
		handler.obtainMessage(0).sendToTarget();
	}

	private void startLaunch(int site) {
		// Launch only sets things up when idle; any other status means a queue is already in
		// progress.
		if (status != 0) {
			Logger.error("service is already running!.");
		} else {
			firstListInit(site);

		}
	}

	private void firstListInit(int siteId) {
		Logger.debug("firstListInit cmd");

		if (downloader == null) {
			downloader = new AudioDownloader(this);
		}
		if (site == null) {
			site = getSite(siteId);
		}
		if (site != null) {
			String path = site.getPath();
			Logger.debug("path:" + path);
			downloader.setFilePath(path);
			downloader.setDownloadListener(downloadListener);
		} else {
			Logger.error("wrong no downloadAlbum interface.");
		}
	}

	private void launchStart(int site) {
		Logger.debug("launchStartCmd flag " + status);

		// Paused resumes the same file, idle sets up and fetches a record, and done fetches the
		// next one; downloading (1) is rejected.
		switch (status) {
		case 2:
			downloader.resume();
			break;
		case 0:
			firstListInit(site);
			startTask();
			break;
		case 3:
			startTask();
			break;
		default:
			Logger.error("service is already running!.");
			break;
		}
	}

	// 消息：0 准备数据，1 开始下载，2 没有更多数据
	private static class ServiceHandler extends Handler {

		/**
		 * Weak, so a queued message does not keep a destroyed service in memory.
		 */
		private WeakReference<NovelDownloadService> serviceRef;

		public ServiceHandler(NovelDownloadService service) {
			serviceRef = new WeakReference<NovelDownloadService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			NovelDownloadService service = serviceRef.get();
			switch (msg.what) {
			case 0:
				service.prepareData();
				break;
			case 1:
				service.downloadFile();
				break;
			case 2:
				service.notifyNoMoreData();
				break;
			default:
				Logger.error("bad message type!");
				break;
			}
		}
	};

	// start cmd
	private void prepareData() {
		Logger.debug("prepare Data");
		boolean hasData = false;
		// The site is always fetched again from NovelSite here, whatever id was used at launch.
		site = NovelSite.getDownloadingSite();
		if (site != null) {
			hasData = site.hasData();
		}
		if (hasData) {
			currentObject = site.getNextObject();
			url = site.getNextURL(currentObject);
			fileName = site.getNextFileName(currentObject);
			id = site.getID(currentObject);
			Logger.debug("mId  " + id);
			Logger.debug("url  " + url);
			Logger.debug("file name " + fileName);
		} else {
			currentObject = null;
		}
		// Message 1 starts the transfer of the record just read; message 2 reports an empty queue.
		handler.obtainMessage(hasData ? 1 : 2).sendToTarget();

	}

	private void notifyNoMoreData() {
		// 通知
		Intent intent = new Intent();
		// Back to idle, so a later launch or start command can set the queue up again.
		status = 0;
		intent.setAction("my_download_on_more_data");
		sendBroadcast(intent);
	}

	private void downloadFile() {
		Logger.debug("downloadFile");
		// Only idle, paused or done may start a transfer; while downloading (1) this returns
		// without touching the downloader.
		switch (status) {
		case 2:
		case 3:
			// do nothing
			break;
		case 0:
			break;
		default:
			Logger.error("wrong status.");
			return;
		}
		// URL and file name come from the last prepareData, so this runs only after message 0 has
		// read the same record.
		audioRefer.setUrl(url);
		downloader.setAudioRefer(audioRefer);
		downloader.setFileName(fileName);
		new Thread(downloadTask).start();
	}
}
