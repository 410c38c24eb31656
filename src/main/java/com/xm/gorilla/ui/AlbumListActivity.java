/*
 * Shows one album list taken from the shared ListController returned by BaseSite.getSite(), and
 * lets the user have rows read aloud by ReadDialog. onCreate either loads the list in the
 * background behind a cancellable progress dialog or, when the controller already holds the list
 * for the "params" id, fills it at once. The load callback posts message 0 or 1 to AlbumHandler,
 * which either refreshes the list or shows an error and finishes; message 10000 also refreshes.
 * onDestroy undoes the headset receiver and media button registrations made in onCreate, then
 * closes the cursor and clears the controller.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ListController;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.site.ReadDialog;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import java.lang.ref.WeakReference;

public class AlbumListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created from the first non-empty cursor and reused afterwards; later cursors are swapped in
	 * through changeCursor.
	 */
	private CursorListAdapter2 albumAdapter;
	private ListView listView;
	private ListController albumSite;

	/**
	 * The cursor currently shown; refreshAlbumList closes it before fetching the next one, and
	 * onDestroy closes the last one.
	 */
	private Cursor cursor;
	private Context activityContext;
	private View loadingView;
	private ReadDialog ttsReader;
	/**
	 * Created only when the list has to be loaded, so it stays null on the already-loaded path.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Built when the field is initialised, so it exists before onCreate hands it to ReadDialog.
	 */
	private AlbumHandler handler = new AlbumHandler(this);
	private ComponentName mediaButtonReceiver;

	/** handle the intent when press the headset button */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d("onReceive " + action);
			// Only this action, the one registered in onCreate, starts reading, and auto_read runs
			// only once the reader's auto-read flag is set.
			if (action.equals("com.xm.music.headsethook")) {
				Logger.d("KEYCODE_HEADSETHOOK");
				// new auto read when press the headset button
				if (ttsReader.getAutoReadFlag()) {
					ttsReader.auto_read();
				} else {
					Logger.e("New auto read not start.");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.d("onCreate in...");

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Defaults to -1 when the extra is missing; the value is then passed to isAlbumListExist.
		Long selectID = intent.getLongExtra("params", -1L);
		Logger.d("title: : " + title);
		Logger.d("selectID: : " + selectID);

		this.setTitle(title);

		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title bar to be applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.mobile_common_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);
		Button read = (Button) this.findViewById(R.id.title_read);
		read.setOnClickListener(this);
		((TextView) this.findViewById(R.id.textview_tx)).setText(title);

		activityContext = this;

		ttsReader = new ReadDialog(this, handler);
		loadingView = LayoutInflater.from(activityContext).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulling is switched off, so the pull-to-refresh view acts only as a plain list here.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		listView = pullRefreshListView.getRefreshableView();
		pullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				albumSite.onAlbumListItemClick(id, activityContext);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Logger.d("long click: " + position);

				if (TtsChecker.hasTTS(activityContext)) {
					// The position is shifted down by one before reading, so position 1 becomes
					// reader index 0; nothing is read when TtsChecker finds no TTS.
					ttsReader.newsRead(position - 1);
				}

				// Returning true consumes the long click, so the item click does not also fire.
				return true;
			}
		});

		// register the broadcast receiver of headset
		IntentFilter headsetIf = new IntentFilter();
		headsetIf.addAction("com.xm.music.headsethook");
		registerReceiver(headsetReceiver, headsetIf);

		// register the broadcast receiver of the media button
		mediaButtonReceiver = new ComponentName(this,
				MusicIntentReceiver.class);
		AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

		// The site is fetched and initialised before any load starts, because every later callback
		// and lifecycle method uses albumSite.
		albumSite = (ListController) BaseSite.getSite();
		albumSite.albumListInit();

		// Example: if the controller already holds the list for selectID 42, no dialog is shown
		// and refreshAlbumList runs straight away; otherwise, cancelling the dialog finishes the
		// activity.
		if (!albumSite.isAlbumListExist(selectID)) {
			progressDialog = ProgressDialog.show(this,
					getString(R.string.loading_tip),
					getString(R.string.mintus_tip), true, true);

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					AlbumListActivity.this.finish();
				}
			});
			loadFirstList();
		} else {
			refreshAlbumList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("onDestroy in...");
		// Unregisters the same receiver objects that onCreate registered, pairing each
		// registration with one removal.
		unregisterReceiver(headsetReceiver);

		AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

		closeCursor(cursor);
		albumSite.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume in...");
		albumSite.onAlbumListResume();
	}

	/** the click event of the read button, start the tts */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_read) {
			if (TtsChecker.hasTTS(activityContext)) {
				// The title-bar button always starts reading from index 0, unlike the long click,
				// which starts at the pressed row.
				ttsReader.newsRead(0);
			}
		}
	}

	/** load the first album list */
	private void loadFirstList() {
		Logger.d("loadFirstList in");
		albumSite.loadAlbumList(new Callbacks.SimpleCallback() {

			@Override
			public void onFailed() {
				// The callback only posts a message, leaving UI work to AlbumHandler on the thread
				// that owns the handler.
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSucceed() {
				Logger.d("onSucceed");
				handler.sendEmptyMessage(0);
			}

		});
	}

	/** refresh the album list */
	private void refreshAlbumList() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Closing before reassigning keeps a single open cursor; a null or empty result leaves the
		// list and adapter showing their earlier state.
		closeCursor(cursor);
		cursor = albumSite.getAlbumListCursor();
		Logger.d("cursor size: " + (cursor != null ? cursor.getCount() : 0));

		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(loadingView);
			if (albumAdapter == null) {
				albumAdapter = new CursorListAdapter2(activityContext, cursor,
						true);
				listView.setAdapter(albumAdapter);
				// The selection is set only when the adapter is first attached, so a later refresh
				// keeps the user's scroll position.
				listView.setSelection(1);
			} else {
				albumAdapter.changeCursor(cursor);
			}
		}
	}

	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The handler is static and holds only a weak reference, so a message still queued after the
	 * activity is gone does not keep the activity in memory.
	 */
	static class AlbumHandler extends Handler {

		private WeakReference<AlbumListActivity> activityRef;

		public AlbumHandler(AlbumListActivity activity) {
			activityRef = new WeakReference<AlbumListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AlbumListActivity activity = activityRef.get();
			// Messages that arrive after the activity has been collected or has begun finishing
			// are ignored.
			if (activity == null || activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			// load succeeded
			case 0:
				activity.refreshAlbumList();
				break;
			// load failed
			case 1:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				Toast.makeText(activity.activityContext,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				// A failed load closes the screen, since there is no list to show.
				activity.finish();
				break;
			// refresh request
			case 10000:
				activity.refreshAlbumList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
