/*
 * Lists music entries with a button whose label and action follow each entry's status from
 * MusicSite: 0 download, 1 downloading, 2 delete. At 0 a click marks the entry 1, shows a
 * notification, resolves the real URL and runs DownloadTask on the thread pool. The task resets
 * the status on failure and always cancels the notification. At 1 a click cancels the download; at
 * 2 it deletes the local copy. Both reset the status to 0. Rows refresh through
 * notifyDataSetChanged, or, in local-music mode after a delete, through message 10000 to the
 * handler.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.audio.AudioRefer;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.music.MusicSite;
import com.xm.gorilla.util.Logger;

import java.util.regex.Pattern;

import me.gorilla.dao.GrSiteListCacheDao;

public class MusicDownloadAdapter extends ButtonListAdapter {

	private Context context;
	private MusicSite musicSite;

	public MusicDownloadAdapter(Context context, Cursor c) {
		super(context, c, true);
		this.context = context;
		// Fetched once here and again in changeCursor. Binds and DownloadTask results use this
		// field.
		musicSite = MusicSite.getMusicSite();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Refetched after the swap, so later binds use the instance current at that time.
		musicSite = MusicSite.getMusicSite();
	}

	/**
	 * bind record data to View
	 */
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		final String title;
		title = cursor.getString(GrSiteListCacheDao.Properties.Title.ordinal);
		if (title != null && title.length() > 0) {
			Pattern pattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
			if (pattern.matcher(title).find()) {
				viewHolder.title.setText(Html.fromHtml(title));
			} else {
				viewHolder.title.setText(title);
			}
			viewHolder.title.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}

		// The summary view shows the artist column.
		String summary = cursor.getString(GrSiteListCacheDao.Properties.Artist.ordinal);
		if (summary != null && summary.length() > 0) {
			viewHolder.summary.setText(summary);
			viewHolder.summary.setVisibility(View.VISIBLE);
		} else {
			viewHolder.summary.setVisibility(View.GONE);
		}

		final long id = cursor.getLong(GrSiteListCacheDao.Properties.Id.ordinal);

		// Read at bind time and captured by the listener, so a click acts on this value. Each
		// branch changes the status and then rebinds so the next click sees the new one.
		final int status = musicSite.getStatus(id);
		Logger.debug("status: " + status);
		switch (status) {
		case 0:
			viewHolder.deleteButton.setText(R.string.icon_download_description);
			break;
		case 1:
			viewHolder.deleteButton.setText(R.string.icon_downloading_description);
			break;
		case 2:
			viewHolder.deleteButton.setText(R.string.story_delete);
			break;
		default:
			Logger.error("error, wrong status");
		}
		// The row's own URL is used to cancel or delete. The resolved URL is used only for the
		// download.
		final String url = cursor.getString(GrSiteListCacheDao.Properties.Url.ordinal);
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug("on click: " + id + " status: " + status);
				switch (status) {
				case 0:
					Gorilla.showDownloadNotification(context, (int)id, title);
					musicSite.updateStatus(id, 1);
					// Rebinding now shows the downloading label before the URL lookup returns.
					notifyDataSetChanged();
					musicSite.getRealURL(id, new Callbacks.AudioCallback() {

						@Override
						public void onSucceed(String url) {
							// The thread-pool executor lets several downloads run at once instead
							// of one after another. params[0] carries the id as text.
							new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(id), url, null);
						}

						@Override
						public void onSucceed(AudioRefer audioRefer) {
						}

						// On failure the status is reset to 0 and the notification is cancelled.
						@Override
						public void onFailed() {
							musicSite.updateStatus(id, 0);
							Gorilla.cancelDownloadNotification(context, (int)id);
							// The lookup calls back on its own thread; the list and toast need the main one.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								// Posted to the main looper: the lookup calls back on its own
								// thread, and the list and the toast need the main thread.
								@Override
								public void run() {
									notifyDataSetChanged();
									Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					break;
				case 1:
					Gorilla.cancelDownloadNotification(context, (int)id);
					musicSite.updateStatus(id, 0);
					musicSite.cancelDownloading(url);
					notifyDataSetChanged();
					Toast.makeText(context, R.string.download_cancel, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					musicSite.deleteLocalByURL(url);
					musicSite.updateStatus(id, 0);
					if (musicSite.isLocalMusic()) {
						Logger.debug("need to refresh");
						// In local-music mode, message 10000 asks the handler's owner to refresh.
						// Otherwise a rebind shows the reset label.
						Message msg = handler.obtainMessage(10000);
						msg.sendToTarget();
					} else {
						notifyDataSetChanged();
					}
					Toast.makeText(context, R.string.content_deleted, Toast.LENGTH_SHORT).show();
					break;
				default:
					Logger.error("error, wrong status");
				}
			}
		});

		// Rows of this adapter never show the extra-text view.
		viewHolder.moreText.setVisibility(View.GONE);
	}

	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * Set by downloadFile on the worker thread, then read by onDownloadResult on the main
		 * thread.
		 */
		private long downloadId;

		@Override
		protected Boolean doInBackground(String... params) {
			return downloadFile(params);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDownloadResult(result);
		}

		protected void onDownloadResult(Boolean result) {
			Logger.debug("onPostExecute " + result);
			if (!result) {
				// Only failure resets the status here; success leaves it as MusicSite.downloadFile
				// left it. Both outcomes rebind and cancel the notification.
				musicSite.updateStatus(downloadId, 0);
				Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.download_success, Toast.LENGTH_SHORT).show();
			}
			notifyDataSetChanged();
			Gorilla.cancelDownloadNotification(context, (int) downloadId);
		}

		protected Boolean downloadFile(String... params) {
			// params[0] is the id sent as text and parsed back. params[1] is the resolved URL from
			// getRealURL.
			downloadId = Long.valueOf(params[0]);
			String url = params[1]; 
			Logger.debug("id " + downloadId);
			Logger.debug("url " + url);
			return musicSite.downloadFile(downloadId, url);
		}
	}

}
