/*
 * Lists the downloaded album tracks supplied by AudioSite under a title taken from the "title"
 * intent extra. loadAlbumCursor runs in onCreate and again whenever AlbumHandler receives REFRESH
 * or RELOAD, closing the old cursor each time, and onDestroy closes the last one.
 * ButtonListAdapter is given the handler so it can post DELETE with a Long id in msg.obj, which
 * deleteTrack handles by asking the site to delete the track and posting REFRESH. The reverse
 * button asks the site to reverse the play list and reloads on success.
 */
package com.xm.gorilla.audio.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.ButtonListAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class DownloadedAlbumActivity extends Activity {

	private static final int REFRESH = 0;

	private static final int RELOAD = 10000;

	private static final int DELETE = 10001;

	private PullToRefreshListView pullRefreshList;

	private ListView listView;

	private Context context;

	private Cursor cursor;

	private ButtonListAdapter adapter;

	private AudioSite audioSite;

	private TextView emptyText;

	private AlbumHandler handler = new AlbumHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;
		String title = getIntent().getStringExtra("title");
		Logger.debug("title: " + title);

		// set custom titlebar
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_download_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_button_textview_button);

		// titlebar
		TextView titleText = (TextView) findViewById(R.id.textview_tx);
		titleText.setText(title);
		Button backButton = (Button) findViewById(R.id.first_bt);
		// The back button is hidden, so this screen has only the reverse action in its title bar.
		backButton.setVisibility(View.INVISIBLE);
		Button rightButton = (Button) findViewById(R.id.second_bt);
		rightButton.setText(R.string.cy_reverse);
		rightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On success RELOAD re-queries the cursor so the new order shows; a failure only
				// logs.
				audioSite.reversePlayList(null, new Callbacks.SimpleCallback() {
					@Override
					public void onSucceed() {
						handler.obtainMessage(RELOAD).sendToTarget();
					}
					@Override
					public void onFailed() {
						Logger.error("error...");
					}
				});
			}
		});

		// list
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshList.setMode(Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();
		pullRefreshList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Logger.debug("id: " + id);
						// The row id from the cursor and this context are handed to the site,
						// which decides what opening an item does.
						audioSite.onDownloadAlbumItemClick(id, context);
					}
				});

		// textview
		emptyText = (TextView) findViewById(R.id.item_info_tx);

		// Assigned after the listeners are set but before the first load; the listeners read it
		// only on user action.
		audioSite = AudioSite.getSite();
		loadAlbumCursor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
		closeCursor(cursor);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void deleteTrack(long id) {
		// REFRESH is posted after the site deletes the track, so the re-query reflects the
		// deletion.
		audioSite.deleteDownloadedTrack(id);
		handler.obtainMessage(REFRESH).sendToTarget();
	}

	private void loadAlbumCursor() {
		closeCursor(cursor);
		cursor = audioSite.getDownloadedAlbumCursor();
		Logger.debug("cursor size: " + (cursor != null ? cursor.getCount() : "null"));
		// An empty or null cursor shows the empty text and hides the list.
		if (cursor != null && cursor.getCount() > 0) {
			if (adapter == null) {
				adapter = new ButtonListAdapter(context, cursor, true);
				listView.setAdapter(adapter);
				// The handler is given only when the adapter is created; later cursors reuse the
				// same adapter, so it keeps the handler.
				adapter.setHandler(handler);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			emptyText.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.INVISIBLE);
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Holds the activity weakly so pending messages do not keep it alive. DELETE casts msg.obj to
	 * Long, so senders must put a Long id there.
	 */
	static class AlbumHandler extends Handler {

		private WeakReference<DownloadedAlbumActivity> activityRef;

		public AlbumHandler(DownloadedAlbumActivity activity) {
			activityRef = new WeakReference<DownloadedAlbumActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadedAlbumActivity activity = activityRef.get();
			switch (msg.what) {
			case REFRESH:
				activity.loadAlbumCursor();
				break;
			case RELOAD:
				activity.loadAlbumCursor();
				break;
			case DELETE:
				activity.deleteTrack((Long)msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
