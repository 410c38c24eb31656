/*
 * Checks the server for a newer app version and downloads its apk, each on a new background thread
 * that reports to the UpdateCallback from that thread. downloadVersion reads back the url that
 * checkVersion stored in the app object, so a check must find a newer version before a download
 * can start. stop sets a volatile flag that the copy loop tests before each read.
 */
package com.xm.gorilla.update;

import com.alibaba.fastjson.JSON;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.common.ServerUrls;
import com.xm.gorilla.util.FileUtil;
import com.xm.gorilla.util.HttpUtil;
import com.xm.gorilla.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the server for a newer version of the app and downloads its apk. Both run on their own
 * thread and report through the UpdateCallback from that thread.
 */
public class Version {

	private UpdateCallback callback;
	/**
	 * Volatile so that a write in stop() from another thread is seen by the download loop.
	 */
	private volatile boolean stopped;

	public Version(UpdateCallback callback) {
		this.callback = callback;
	}

	/**
	 * GET <host>/version -> UpdateResponse. A newer versioncode than the installed one stores the
	 * apk url (getVersionURL) and reports true with the version name and its info text.
	 */
	public void checkVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = HttpUtil.load(ServerUrls.getHost() + "/version");
				if (content == null) {
					callback.onFail("no version information");
					return;
				}
				UpdateResponse response = JSON.parseObject(content, UpdateResponse.class);
				if (response == null || !response.isSuccess() || response.getData() == null) {
					callback.onFail("wrong version information");
					return;
				}
				UpdateResponse.VersionInfo info = response.getData();
				Logger.debug("server versioncode " + info.getVersioncode());
				// Only a strictly greater code counts as new: server code 42 against installed
				// code 42 reports false.
				boolean hasNew = info.getVersioncode() > Gorilla.getInstance().getVersionCode();
				if (hasNew) {
					Gorilla.getInstance().updateVersionURL(info.getUrl());
				}
				callback.onCheckAPPVersionIsNew(hasNew, info.getVersionname(), info.getInfo());
			}
		}).start();
	}

	/**
	 * Downloads the apk at getVersionURL() into <storage root>/update/. Progress goes out in percent;
	 * the path of the finished file is the third argument of onFileDownloadFinish, where both
	 * screens read it.
	 */
	public void downloadVersion() {
		// Cleared before the thread starts, so an earlier stop() does not end this download at
		// once.
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = Gorilla.getInstance().getVersionURL();
				String dir = Gorilla.storageRoot + "/update";
				FileUtil.createSDDir(dir);
				// Names the file after the last path segment: a url ending in /gorilla.apk saves
				// as gorilla.apk.
				String fileName = url.substring(url.lastIndexOf('/') + 1);
				File file = new File(dir, fileName);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(1000 * 6);
					if (conn.getResponseCode() != 200) {
						callback.onDownloadFail("status " + conn.getResponseCode());
						return;
					}
					int length = conn.getContentLength();
					callback.onGetFileNameAndSize(fileName, length);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int size;
					long done = 0;
					while (!stopped && (size = in.read(buf)) > 0) {
						out.write(buf, 0, size);
						done += size;
						// Skips progress when the size is unknown (-1) or 0, which also avoids
						// dividing by zero.
						if (length > 0) {
							// done is a long, so done * 100 cannot overflow on large files;
							// 4,096,000 of 8,192,000 bytes gives 50.
							callback.onProgressChanged((int) (done * 100 / length), false);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// A stopped download never reaches onFileDownloadFinish; the partial file is
					// removed instead.
					if (stopped) {
						file.delete();
						return;
					}
					callback.onProgressChanged(100, true);
					callback.onFileDownloadFinish(0, fileName, file.getPath());
				} catch (IOException e) {
					Logger.error("downloadVersion " + e.getMessage());
					callback.onDownloadFail(String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Ends a running download; the partial file is deleted.
	 */
	public void stop() {
		stopped = true;
	}
}
