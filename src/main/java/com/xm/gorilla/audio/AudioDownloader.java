/*
 * Downloads one audio file over HTTP GET into filePath/fileName and reports each stage to a
 * DownloadListener. Callers set the listener, the AudioRefer (URL plus optional Referer), the path
 * and the name, then call start, which blocks the calling thread until the transfer ends. pause,
 * resume and cancel only flip the two flags that start's copy loop polls, so they take effect when
 * called from another thread while start runs. The transfer ends by reporting onSuccess,
 * onMaybeSuccess, onCancel or onFail, and URL and IO errors map to onFail.
 */
package com.xm.gorilla.audio;

import android.content.Context;

import com.xm.gorilla.util.Logger;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AudioDownloader {

    AudioRefer refer;
    DownloadListener listener;
    Context context;
    String filePath;
    String fileName;
    /**
     * Used for both the connect and the read timeout, so each wait may last up to 60 000 ms.
     */
    final int timeoutMillis = 60 * 1000;
    /**
     * Set by cancel and cleared by resume; the copy loop in start checks it before each pass and
     * after each chunk.
     */
    private boolean cancelled;
    private boolean paused;

    public AudioDownloader(Context context) {
        this.context = context;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setAudioRefer(AudioRefer refer) {
        this.refer = refer;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Listener, refer, path and name must all be set first, because each is dereferenced here
     * without a null check.
     */
    public void start() {
        Logger.d("start!");
        Logger.d("url: " + refer.getUrl());
        try {
            URL url = new URL(refer.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setDoInput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=utf-8");
            if (StringUtils.isNotEmpty(refer.getRefer())) {
                conn.setRequestProperty("Referer", refer.getRefer());
            }
            conn.connect();
            final int length = conn.getContentLength();
            Logger.d("length: " + length);
            // Reported before the response code is checked, so onStart fires even for a failed
            // request, with -1 when the server sends no Content-Length.
            listener.onStart(length);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.d("response code: " + HttpURLConnection.HTTP_OK);
                final File file = new File(filePath, fileName);
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                byte[] buf = new byte[10 * 1024]; // 10 KB
                int len = 0;
                int receivedBytes = 0;
                LOOP:
                while (true) {
                    // While paused, each outer pass fires onPause, sleeps about 800 ms and skips
                    // the read loop, so onPause repeats until resume.
                    if (paused) {
                        listener.onPause();
                    }
                    if (cancelled) {
                        listener.onCancel();
                        break;
                    }
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Reads in chunks of up to 10 KB until paused is set or the stream ends; when
                    // paused, len keeps its last positive value, so the end-of-stream check below
                    // is skipped.
                    while (!paused && (len = bis.read(buf)) > 0) {
                        bos.write(buf, 0, len);
                        receivedBytes += len;
                        listener.onProgress(receivedBytes);
                        // With a known length the download completes on an exact match, e.g. 25
                        // 000 bytes arrive as chunks totalling 25 000 and then onSuccess fires.
                        if (receivedBytes == length) {
                            bis.close();
                            bos.close();
                            listener.onSuccess(file);
                            break LOOP;
                        } else if (cancelled) {
                            listener.onCancel();
                            file.delete();
                            break LOOP;
                        }
                    }
                    Logger.d("length: " + length);
                    Logger.d("receivedBytes: " + receivedBytes);
                    // When the stream ends with an unknown length and some bytes received, the
                    // file is reported as a possible success; any other early end fails.
                    if (len == -1) {
                        bis.close();
                        bos.close();
                        // E.g. length -1 with 5 000 bytes read gives onMaybeSuccess; length 8 000
                        // with the stream ending at 5 000 gives onFail.
                        if (length == -1 && receivedBytes > 0) {
                            listener.onMaybeSuccess(file);
                        } else {
                            listener.onFail();
                        }
                        break;
                    }
                }
                bis.close();
                bos.close();
                Logger.d("downloadAlbum end");
            } else { // if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                Logger.e("ResponseCode:" + conn.getResponseCode() + ", msg:" + conn.getResponseMessage());
                listener.onFail();
            }
        } catch (MalformedURLException e) {
            Logger.e("wrong: " + e.getMessage());
            listener.onFail();
        } catch (IOException e) {
            Logger.e("wrong: " + e.getMessage());
            listener.onFail();
        }
    }

    public void pause() {
        paused = true;
    }

    /**
     * Clears cancelled as well, so a cancel the loop has not yet seen is dropped.
     */
    public void resume() {
        paused = false;
        cancelled = false;
        listener.onResume();
    }

    public void cancel() {
        cancelled = true;
    }
}
