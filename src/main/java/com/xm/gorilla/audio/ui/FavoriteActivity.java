/*
 * Shows the favorites list from AudioSite in a pull-to-refresh widget with pulling turned off. The
 * user can open an entry, delete one, or clear them all. Every change posts message 0 to
 * FavoriteHandler, which calls refreshList on the main thread. refreshList closes the previous
 * cursor, fetches a fresh one, and either hands it to the adapter or shows the info text when it
 * is empty. The same handler is given to the adapter, and a message 10001 whose obj is a Long row
 * id goes to deleteFavorite. onCreate runs favoriteInit before the first refresh, which happens in
 * onResume.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.ButtonListAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class FavoriteActivity extends Activity {
	private PullToRefreshListView pullRefreshList;
	private Button clearButton;
	private Context context;
	/**
	 * 缓存列表需要用到的变量
	 */
	private ListView listView;

	private ButtonListAdapter adapter;

	private Cursor cursor;

	/**
	 * Built in the field initializer, so it exists before onCreate passes it to the dialog and the
	 * adapter. It holds the activity only weakly, so queued messages do not keep a finished
	 * activity alive.
	 */
	private FavoriteHandler handler = new FavoriteHandler(this);

	private AudioSite audioSite;
	private TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;
		String title = getIntent().getStringExtra("title");
		Logger.debug("title: " + title);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
		// custom title bar is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_download_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_button_textview);

		((TextView) findViewById(R.id.textview_tx)).setText(title);

		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling is disabled, so the widget serves only as a container for its inner ListView.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();

		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.debug("id: " + id);
				MobclickAgent.onEvent(Gorilla.getInstance(), "fm_living_favorite");
				// The adapter's row id, not the list position, identifies the favorite handed to
				// AudioSite.
				audioSite.onFavoriteListItemClick(id, context);
			}
		});

		clearButton = (Button) findViewById(R.id.first_bt);
		clearButton.setText(R.string.hima_clear_history);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.tips);
				builder.setCancelable(true);
				builder.setMessage(R.string.tips_delete_all_message);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Logger.debug(" positive");
								audioSite.clearFavorite();
								// 修改数据库成功后刷新列表
								handler.obtainMessage(0).sendToTarget();
							}
						});
				builder.setNegativeButton(R.string.k75_cancel, null);
				builder.show();
			}
		});

		infoText = (TextView) findViewById(R.id.item_info_tx);

		// favoriteInit runs here, and onResume always follows onCreate, so the site is prepared
		// before refreshList first reads the list.
		audioSite = AudioSite.getSite();
		audioSite.favoriteInit();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up changes made while another screen was in front.
		refreshList();
	}

	private void deleteFavorite(Long rowId) {
		// TODO: 删除成功或失败后的处理
		audioSite.getFavoriteListManager().deleteById(rowId);
		// Posting message 0 instead of calling refreshList directly queues the refresh after the
		// handler message now being handled.
		handler.obtainMessage(0).sendToTarget();
	}

	private void refreshList() {

		// The old cursor is closed before the field is overwritten, so it is not left open once
		// nothing refers to it.
		closeCursor(cursor);
		cursor = audioSite.getFavoriteList();
		Logger.debug("mCursor.getCount(): " + (cursor == null ? 0 : cursor.getCount()));
		// An empty list hides the list view and shows the info text instead; a later non-empty
		// result switches the two back.
		if (cursor != null && cursor.getCount() > 0) {

			Logger.debug("cursor size: " + cursor.getCount());
			infoText.setVisibility(View.INVISIBLE);
			pullRefreshList.setVisibility(View.VISIBLE);

			if (adapter == null) {
				// Only the first non-empty result builds the adapter and attaches the handler.
				// Later refreshes just swap the cursor. setSelection(1) skips the pull-to-refresh
				// header row at position 0.
				adapter = new ButtonListAdapter(this, cursor, true);
				listView.setAdapter(adapter);
				adapter.setHandler(handler);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}

		
		} else {
			infoText.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.INVISIBLE);
		}

	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	/**
	 * Reached through message 1. The OK button posts message 2 back to the same handler.
	 */
	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.http_error);
		builder.setMessage(R.string.http_error)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								handler.obtainMessage(2)
										.sendToTarget();
							}
						})
				.setNegativeButton(R.string.k75_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.show();
	}

	/**
	 * Created when the activity is constructed, on the main thread, so every handleMessage call
	 * runs there and may touch views.
	 */
	static class FavoriteHandler extends Handler {

		private WeakReference<FavoriteActivity> activityRef;

		public FavoriteHandler(FavoriteActivity activity) {
			activityRef = new WeakReference<FavoriteActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FavoriteActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				activity.refreshList();
				break;
			case 1:
				activity.showErrorDialog();
				break;
			case 10001:
				// For 10001, msg.obj must be a Long row id; any other type throws
				// ClassCastException here.
				activity.deleteFavorite(((Long) msg.obj).longValue());
				break;
			default:
				Logger.error("wrong message type!");
			}
			super.handleMessage(msg);
		}
	}

}
