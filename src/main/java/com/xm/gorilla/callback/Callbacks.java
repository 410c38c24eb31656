/*
 * Groups the listener interfaces that asynchronous loads, tasks, audio lookups and parsers report
 * through, nested in one interface so callers import a single type. Most pair a success method
 * with one or more failure methods; they differ in what they carry, such as a content string, a
 * progress count or percentage, an error string or numeric code, or an audio reference. Some add
 * extra outcomes, such as a separate network-failure, reload or empty-result signal. No method has
 * a default body, so every implementer must handle each outcome.
 */
package com.xm.gorilla.callback;

import com.xm.gorilla.audio.AudioRefer;

public interface Callbacks {
    /**
     * onSucceed comes with and without a content string, so a loader can report either a bare
     * success or the loaded text.
     */
    public interface LoadCallback {
        void onSucceed();

        void onFailed(String error);

        void onNetWorkFailed();

        void onSucceed(String content);

        void onReload();
    }

    public interface CompleteCallback {
        void onFinish();
    }

    /**
     * Reports failure as an int code, where ProgressCallback reports an error string.
     */
    public interface TaskCallback {
        void onProgress(String name);

        void onProgress(int progress);

        void OnStart();

        void onFinish();

        void onFailed(int code);
    }

    public interface ProgressCallback {
        void onStart();

        void onProgress(String name);

        void onProgress(int progress);

        void onFinish();

        void onFailed(String error);
    }

    public interface ChapterLoaderCallback {
        void onChapterLoaderFailed();

        void onChapterLoaderSuccess(String content);

        void onChapterLoaderUnReadable();
    }

    public interface StringFinishCallback {
        void onFinish(String content);
    }

    public interface FinishCallback {
        void onFinish(String content);

        void onSucceed(Boolean finish);

        void onFailed();
    }

    public interface SimpleCallback {
        void onSucceed();

        void onFailed();
    }

    public interface CountCallback {
        void onSucceed();

        void onFailed();

        void onProgress(int count);
    }

    public interface ResultHandler {
        void onResult(Boolean result, String string);
    }

    public interface ResultCallback {
        void onSucceed();

        void onFailed();

        void onError(String error);
    }

    public interface EmptyCallback {
        void onSucceed();

        void onFailed();

        void onEmpty();
    }

    /**
     * onSucceed is overloaded to deliver either a full AudioRefer or just an id string.
     */
    public interface AudioCallback {
        void onSucceed(AudioRefer refer);

        void onSucceed(String id);

        void onFailed();
    }

    /**
     * The same outcomes as LoadCallback except the success that carries content.
     */
    public interface RetryLoadCallback {
        void onSucceed();

        void onFailed(String error);

        void onNetWorkFailed();

        void onReload();
    }
}
