/*
 * Lists the downloaded tracks of one album, read through a cursor from the track data source for
 * the album id carried in the intent's "url" extra. Taps go to the audio controller picked by the
 * intent's "type" extra. The adapter gets the handler, whose messages delete a track or reload the
 * list on the main thread. Each reload closes the previous cursor before querying a new one, and
 * onDestroy closes the last.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DownloadAlbumDataSourceFactory;
import com.xm.gorilla.data.TrackDataSource;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class DownloadAlbumTrackActivity extends Activity {

	String albumId;
    PullToRefreshListView pullRefreshList;
	private ListView listView;
	private Cursor cursor;
	private TextView emptyView;
	private Context context;
	private DownloadAlbumAdapter adapter;
	private AudioAlbumController downloadHandler;
	/**
	 * Built at field initialisation so it already exists when reloadTracks hands it to the
	 * adapter.
	 */
	private ActivityHandler handler = new ActivityHandler(this);
	TrackDataSource trackStore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate");
		trackStore = DownloadAlbumDataSourceFactory.getTrackDataSource();
		context = this;

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// A missing "type" extra gives -1, which is then passed to getController as is.
		int type = intent.getIntExtra("type", -1);
		albumId = intent.getStringExtra("url");
		LogUtil.debug("title: " + title);
		LogUtil.debug("type: " + type);
		LogUtil.debug("albumId: " + albumId);
		
		// Android requires requestWindowFeature before setContentView; the custom title layout can
		// only be set after the content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.audio_download_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
		TextView title_tx = (TextView)findViewById(R.id.textview_tx);
		title_tx.setText(title);
		
		pullRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// The pull gesture is switched off, so the widget serves as a plain list.
		pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = pullRefreshList.getRefreshableView();
		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.debug("id: " + id);
				// The list's positions run one ahead of the cursor rows because of the header row
				// in front, so click position 1 reads cursor row 0.
				cursor.moveToPosition(position - 1);
				downloadHandler.onTrackClicked(cursor, context);
			}
		});
		emptyView = (TextView) findViewById(R.id.item_info_tx);
		downloadHandler = Gorilla.getAudioControllers().getController(type);			
		reloadTracks();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy");
		closeCursor(cursor);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The reload is posted as message 0 rather than called directly, so it runs on a later pass of
	 * the handler's queue.
	 */
	private void deleteTrack(long trackId) {
		trackStore.deleteTrack(trackId);
		handler.obtainMessage(0).sendToTarget();
	}
	
	private void reloadTracks() {
		closeCursor(cursor);
		// The old cursor was closed just before, so only one query cursor is open at a time.
		cursor = trackStore.queryTracks(albumId);
        LogUtil.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));
		if (cursor != null && cursor.getCount() > 0) {
			// Only the first non-empty result builds the adapter; later results swap the cursor
			// into it.
			if (adapter == null) {
				adapter = new DownloadAlbumAdapter(context, cursor);
				listView.setAdapter(adapter);
				adapter.setHandler(handler);
				// Selects position 1, the first track after the header row.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		} else {
			emptyView.setVisibility(View.VISIBLE);
			pullRefreshList.setVisibility(View.INVISIBLE);
		}
	} 
	
	/**
	 * Skips null and already-closed cursors, so a second call on the same cursor does nothing.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     */
    static class ActivityHandler extends Handler {
    	private WeakReference<DownloadAlbumTrackActivity> activityRef;
    	
        public ActivityHandler(DownloadAlbumTrackActivity app) {
        	activityRef = new WeakReference<DownloadAlbumTrackActivity>(app);
        }
        
        // 0 and 10000 reload the track list, 100 deletes the track whose id is in obj
        @Override
        public void handleMessage(Message msg) {
            DownloadAlbumTrackActivity activity = activityRef.get();
            switch (msg.what) {
            case 0:
            	activity.reloadTracks();
                break;
            case 100:
            	// The sender must put the track id in obj as a Long.
            	long trackId = (Long)msg.obj;
            	activity.deleteTrack(trackId);
                break;
            case 10000:
            	activity.reloadTracks();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }
}
