/*
 * Lets the user pick tracks from an album held by the AudioSite singleton and queue them for
 * download. onCreate wires the title bar, the select-all box, the album chooser and the list, then
 * shows a cancellable loading dialog and asks the site to load the selected album. The site's
 * callback posts SUCCESS or ERROR to BatchHandler, whose SUCCESS branch runs onCursorLoaded to
 * swap in the site's download cursor, create or rebind the CheckBoxListAdapter and refresh the
 * buttons. Choosing another album repeats that load path, and the download button hands the
 * adapter's selection and cursor to the site and starts DownloadService when any track was queued.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CheckBoxListAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.audio.DownloadService;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.database.DownloadingManager;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class BatchDownLoadActivity extends Activity {

	private static final int SUCCESS = 0;

	private static final int ERROR = 1;

	/**
	 * BatchHandler treats this code exactly like SUCCESS.
	 */
	private static final int RELOAD = 10000;

	private Context context;

	private TextView infoText;

	private Button selectAlbumButton;

	private Button downloadNowButton;

	private Button downloadingButton;

	private AudioSite site;

	/**
	 * Cursor bound to the adapter; it is replaced on every load and is also what selectAll and
	 * startDownloading resolve row selections against.
	 */
	private Cursor cursor;

	private ListView listView;

	/**
	 * Stays null until the first non-empty cursor arrives, so the methods that read it must only
	 * run after that.
	 */
	private CheckBoxListAdapter adapter;

	private ProgressDialog loadingDialog;

	/**
	 * Created with the activity, so messages posted from the site's callbacks are handled on the
	 * thread that built the activity.
	 */
	private BatchHandler handler = new BatchHandler(this);

	private DownloadingManager downloadingManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;
		// set custom titlebar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be installed after it.
		setContentView(R.layout.audio_download);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_button_textview_button);

		// titlebar
		TextView title = (TextView) findViewById(R.id.textview_tx);
		title.setText(getString(R.string.download_batch));
		Button backButton = (Button) findViewById(R.id.first_bt);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// downloading
		downloadingButton = (Button) findViewById(R.id.second_bt);
		downloadingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DownLoadingActivity.class);
				startActivity(intent);
			}
		});

		// select all
		final CheckBox selectAllCb = (CheckBox) findViewById(R.id.select_all_cb);
		selectAllCb
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The adapter is still null until the first cursor arrives, so there is
						// nothing to select before that.
						if (adapter == null) {
							return;
						}
						// Marks or clears every row of the current cursor, then the download
						// button follows the new selection.
						adapter.selectAll(cursor, isChecked);
						updateDownloadNowButton();
						adapter.notifyDataSetChanged();
					}
				});

		// info
		infoText = (TextView) findViewById(R.id.info_tx);

		// select album
		selectAlbumButton = (Button) findViewById(R.id.select_album_bt);
		selectAlbumButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(site.getAlbumInfo(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dialog items are zero-based while page ids start at 1: tapping
								// the first album (which 0) selects page id 1, and picking the
								// page already shown only logs.
								if (!site.isCurrentPageId(which + 1)) {
									site.setAlbumSelectPageId(which + 1);
									// Replaces the field, so onCursorLoaded and the ERROR branch
									// dismiss this new dialog rather than the first one.
									loadingDialog = ProgressDialog.show(
											context,
											getString(R.string.loading_tip),
											getString(R.string.mintus_tip),
											true, true);
									loadingDialog
											.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(
														DialogInterface arg0) {
													BatchDownLoadActivity.this
															.finish();
												}
											});
									Logger.debug("info: " + site.getSelectAlbumInfo());
									reloadSelectedAlbum();
									// Unchecking fires the listener above, which clears the
									// selection on the cursor still bound before the new album's
									// cursor arrives.
									if (selectAllCb.isChecked()) {
										selectAllCb.setChecked(false);
									}
								} else {
									Logger.debug("same page id");
								}
							}
						});
				builder.show();
			}
		});

		// download now
		downloadNowButton = (Button) findViewById(R.id.download_now_bt);
		downloadNowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Logger.error("click now");
				// The site reports how many downloads it started; the service is started only for
				// a positive count, while the toast shows either way.
				int startCount = site.startDownloading(adapter.getSelected(),
						cursor);
				if (startCount > 0) {
					startDownloadService();
				}
				updateDownloadingButton();
				Toast.makeText(context, R.string.download_is_in_queune,
						Toast.LENGTH_SHORT).show();
			}
		});

		// list
		PullToRefreshListView pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshListView.setMode(Mode.DISABLED);
		listView = pullRefreshListView.getRefreshableView();

		pullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter stores a ViewHolder as each row's tag; the box is toggled
						// first and its new state copied into the adapter, so tapping the first
						// track (position 1) sets adapter index 0.
						CheckBoxListAdapter.ViewHolder holder = (CheckBoxListAdapter.ViewHolder) view.getTag();
						holder.checkBox.toggle();
						Logger.debug("is select: " + holder.checkBox.isChecked());
						// the list's first position is the pull-to-refresh header
						adapter.setCheckBox(position - 1, holder.checkBox.isChecked());
						adapter.notifyDataSetChanged();
						updateDownloadNowButton();
					}
				});

		// site init
		site = AudioSite.getSite();
		// downloadInit runs before the downloading manager is fetched and before the first album
		// load.
		site.downloadInit();
		downloadingManager = site.getDownloadingManager();

		// Cancellable, so pressing back dismisses it and the cancel listener closes the activity.
		loadingDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				BatchDownLoadActivity.this.finish();
			}
		});

		loadAlbum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDownloadingButton();
	}

	private void refreshViews() {
		// Each label is overwritten only when the site supplies a non-null text.
		if (site.getDownloadTotal() != null) {
			infoText.setText(site.getDownloadTotal());
		}
		if (site.getSelectAlbumInfo() != null) {
			selectAlbumButton.setText(site.getSelectAlbumInfo());
		}
		updateDownloadNowButton();
		updateDownloadingButton();
	}

	private void updateDownloadNowButton() {
		// Enabled only while the adapter reports at least one checked row.
		downloadNowButton.setEnabled(adapter.isSelected());
	}

	private void updateDownloadingButton() {
		// Re-checked in onResume, so coming back from the downloading screen updates whether it
		// can be opened.
		downloadingButton.setEnabled(downloadingManager.isExist());
	}

	private void loadAlbum() {
		Logger.debug("load page in");
		// The callbacks only post a message, so all view work happens in BatchHandler.
		site.loadSelectedAlbum(new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(SUCCESS);
			}
			@Override
			public void onFailed() {
				handler.sendEmptyMessage(ERROR);
			}
		});
	}

	private void reloadSelectedAlbum() {
		Logger.debug("loadAlbumSelected in");
		// Issues the same request as loadAlbum, after the album chooser has set the new page id on
		// the site.
		site.loadSelectedAlbum(new Callbacks.SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.debug("onSucceed");
				handler.sendEmptyMessage(SUCCESS);
			}
			@Override
			public void onFailed() {
				handler.sendEmptyMessage(ERROR);
			}
		});
	}

	private void onCursorLoaded() {
		// Dismisses whichever dialog the field holds at this point, the first-load one or the
		// album-switch one.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// The previous cursor is closed before the site is asked for a fresh one.
		closeCursor(cursor);
		cursor = site.getDownloadCursor();
		Logger.debug("cursor size: " + cursor.getCount());

		// An empty result leaves the text as it was; an existing adapter is switched to the
		// empty cursor.
		if (cursor != null && cursor.getCount() > 0) {
			if (adapter == null) {
				adapter = new CheckBoxListAdapter(context, cursor, true);
				listView.setAdapter(adapter);
				// Position 0 is the list header, so selecting 1 brings the first track to the top.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
			refreshViews();
		} else if (adapter != null) {
			adapter.changeCursor(cursor);
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	void startDownloadService() {
		Intent intent = new Intent(this, DownloadService.class);
		// DownloadService reads the integer "flag" extra to decide what to do.
		intent.putExtra("flag", 5);
		startService(intent);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive. ERROR
	 * dismisses the loading dialog, shows a toast and closes the screen.
	 */
	static class BatchHandler extends Handler {

		private WeakReference<BatchDownLoadActivity> activityRef;

		public BatchHandler(BatchDownLoadActivity activity) {
			activityRef = new WeakReference<BatchDownLoadActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BatchDownLoadActivity activity = activityRef.get();
			switch (msg.what) {
			case RELOAD:
				activity.onCursorLoaded();
				break;
			case SUCCESS:
				activity.onCursorLoaded();
				break;
			case ERROR:
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context,
						activity.getString(R.string.http_error), Toast.LENGTH_SHORT)
						.show();
				activity.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}
}
