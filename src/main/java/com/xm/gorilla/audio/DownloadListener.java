/*
 * Callbacks AudioDownloader fires for one download's start, byte progress, pause, resume, cancel
 * and outcome.
 */
package com.xm.gorilla.audio;

import java.io.File;

public interface DownloadListener {
    void onSuccess(File file);
    void onMaybeSuccess(File file);
    void onFail();
    void onCancel();
    void onPause();
    void onResume();
    void onStart(int contentLength);
    /**
     * 下载进度回调
     * @param t 已下载的字节
     */
    void onProgress(int t);
}
