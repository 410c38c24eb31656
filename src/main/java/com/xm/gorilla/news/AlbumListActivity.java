/*
 * Lists the items of one album through NewsDataManager and can read them aloud. onCreate registers
 * a headset-hook broadcast receiver and a media button receiver and initialises the manager's
 * album list. It then either shows the cached list for the "params" id at once or loads it behind
 * a cancellable progress dialog. Load results arrive as message 0 or 1 on a Handler that holds the
 * activity weakly; 0 refreshes the cursor-backed list, and 1 shows an error and finishes the
 * screen. The title button starts reading at the first item and a long press starts at the pressed
 * row, each only once the speech service is installed; onDestroy undoes the registrations and
 * releases the cursor and the manager's list.
 */
package com.xm.gorilla.news;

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
import com.iflytek.cloud.SpeechUtility;
import com.xm.gorilla.MusicIntentReceiver;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks;
import com.xm.gorilla.util.LogUtil;
import com.xm.gorilla.util.ServiceInstallHelper;

import java.lang.ref.WeakReference;

public class AlbumListActivity extends Activity implements View.OnClickListener {
	private NewsDataManager newsManager;	
	private CursorListAdapter adapter;
	private AutoReadController autoReader;
	private ServiceInstallHelper installPrompt = new ServiceInstallHelper(
			this);
	private ProgressDialog progressDialog;
	private View loadingFooter;
	private Context context;
	private AlbumListHandler handler = new AlbumListHandler(this);
	private ListView listView;
	private Cursor cursor;

	private ComponentName mediaReceiver;
	/**
	 * Reacts only to the "com.xm.music.headsethook" action, and passes it to the reader only while
	 * reading is in progress.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.debug("onReceive " + action);
			
			if (action.equals("com.xm.music.headsethook")) {
				LogUtil.debug("KEYCODE_HEADSETHOOK");				
				if(autoReader.isReading()) {
					autoReader.onHeadsetHook();
				} else {
					LogUtil.warn("New auto read not start.");
				}
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate in...");

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// -1 when the extra is absent; it is used below to ask whether that album's list is
		// cached.
		Long selectID = intent.getLongExtra("params", -1);
		LogUtil.debug("title: : " + title);
		LogUtil.debug("selectID: : " + selectID);
		setTitle(title);
		
		// The custom title feature is requested before setContentView, which Android requires, and
		// the title layout is set right after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_read);

		Button titleRead = (Button) findViewById(R.id.title_read);
		titleRead.setOnClickListener(this);

		TextView textView = (TextView) findViewById(R.id.textview_tx);
		textView.setText(title);

		context = this;		
		// The reader is given the same handler that receives the load results.
		autoReader = new AutoReadController(this, handler);
		
		loadingFooter = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView pullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is turned off, so the view serves only as the list container.
		pullList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		listView = pullList.getRefreshableView();

		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the item by the adapter's row id, not by its position.
				newsManager.openItem(id, context);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.debug("long click: " + position);
				if (!SpeechUtility.getUtility().checkServiceInstalled()) {
					installPrompt.showInstallPrompt();
				} else {
					// Reading starts at an index one below the list position, e.g. a long press at
					// position 3 starts reading at index 2.
					autoReader.startReading(position - 1);
				}

				// Returning true consumes the long press, so the item click does not also fire
				// after reading starts.
				return true;
			}
		});

		IntentFilter headsetFilter = new IntentFilter(); 
		headsetFilter.addAction("com.xm.music.headsethook");
		registerReceiver(headsetReceiver, headsetFilter);

		mediaReceiver = new ComponentName(this,
				MusicIntentReceiver.class);
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Registered here and unregistered in onDestroy, matching the broadcast receiver above.
		am.registerMediaButtonEventReceiver(mediaReceiver);

		newsManager = NewsDataManager.getInstance();
		newsManager.initAlbumList();

		boolean valid = newsManager.isAlbumListCached(selectID);
		// A cached list is shown at once with no dialog, so progressDialog stays null on this
		// path.
		if (valid) {
			showList();
		} else {
			progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), 
													   getString(R.string.mintus_tip),
													   true, true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			loadFirstList();
		}
		
	}

	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy in...");
        unregisterReceiver(headsetReceiver);	
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.unregisterMediaButtonEventReceiver(mediaReceiver);
        // Clearing the weak reference makes any message still queued hit the null check in
        // handleMessage and do nothing.
        handler.activityRef.clear();
        closeCursor(cursor);
        newsManager.clearAlbumList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug("onResume in...");
		// The manager is asked to resume its album list each time the screen comes back to the
		// foreground.
		newsManager.resumeAlbumList();
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_read:
			if (!SpeechUtility.getUtility().checkServiceInstalled()) {
				installPrompt.showInstallPrompt();
			} else {
				autoReader.startReading(0);
			}
			break;
		default:
			break;
		}

	}
	
	private void loadFirstList() {
		LogUtil.debug("loadFirstList in");
		
		newsManager.loadAlbumList(new DataCallbacks.LoadCallback() {
			@Override
			public void onSucceed() {
				LogUtil.debug("onSucceed");
				handler.sendEmptyMessage(0);				
			}

			@Override
			public void onFailed() {
                handler.sendEmptyMessage(1);				
			}
        });	
	}
	
	private void showList() {
		// The dialog exists only on the loading path, hence the null check before dismissing it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The previous cursor is closed before a new one is fetched, so a refresh does not leave
		// the old one open.
		closeCursor(cursor);
		cursor = newsManager.getAlbumListCursor();
		
		LogUtil.debug("cursor size: " + cursor.getCount());
		
		// An empty result leaves the list and footer unchanged. The first non-empty cursor creates
		// the adapter and selects position 1; later ones are swapped in with changeCursor.
		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(loadingFooter);
			if (adapter == null) {
				adapter = new CursorListAdapter(context, cursor, true);
				listView.setAdapter(adapter);
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}			
		} 
	}
	
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	static class AlbumListHandler extends Handler {
        private WeakReference<AlbumListActivity> activityRef;
        
		public AlbumListHandler(AlbumListActivity activity) {
	        this.activityRef = new WeakReference<AlbumListActivity>(activity);
        }

		@Override
        public void handleMessage(Message msg) {
			AlbumListActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
            // 0 and 10000 both refresh the list; 1 dismisses the dialog, shows the HTTP error
            // toast and closes the screen.
            switch (msg.what) {
                case 0:
                	activity.showList();
                	break;
                case 1:
                	if (activity.progressDialog.isShowing()) {
            			activity.progressDialog.dismiss();
            		}
                	Toast.makeText(activity.context,
            		     activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
            		activity.finish();
                	break;                                      
                case 10000:
                	activity.showList();
                	break;                
                 default:
                	break;
            }
            super.handleMessage(msg);
        }		
	}	
}
