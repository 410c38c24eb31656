/*
 * Shows an album list for the site picked by the intent's integer "type" extra, with the "url"
 * extra as the list parameter. If the site's album object already has the list, it is bound at
 * once. Otherwise a cancellable progress dialog is shown and the list is loaded asynchronously.
 * The load callback posts message 0 or 1 to a Handler that holds the activity weakly; it dismisses
 * the dialog on the main thread and then either binds the cursor or shows an error toast. Tapping
 * a row moves that cursor to the row before the album's click logic reads it.
 */
package com.xm.gorilla.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class AlbumActivity extends Activity {
	private static final String TAG = AlbumActivity.class.getName();
	private ProgressDialog progressDialog;
	private ListView topicList;
	
	private ContentSource contentManager;
	private Cursor cursor;
	/**
	 * Created with the instance, so the load callbacks always have a target; it keeps only a weak
	 * reference to the activity.
	 */
	private AlbumHandler handler = new AlbumHandler(this);
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_topic_list);
		Logger.debug(TAG, "onCreate in!");
		
		context = this;
		topicList = (ListView) findViewById(R.id.topic_list);
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cursor is set only by bindList, so taps before the list is bound are
				// ignored. Moving it to the tapped position lets the click handler read that row.
				if(cursor != null) {
					cursor.moveToPosition(position);
					contentManager.getAlbum().onAlbumListItemClick(cursor, context);
				}
			}			
		});
		
		Intent intent = getIntent();
		String mParam = intent.getStringExtra("url");
		Logger.debug(TAG, "mParam: " + mParam);
		// -1 is passed on to getWebSite when the extra is absent.
		int type = intent.getIntExtra("type", -1);
		Logger.debug(TAG, "type: " + type);
		
		contentManager = Gorilla.getInstance().getWebSite(type);
		boolean valid = contentManager.getAlbum().hasAlbumList(mParam);
		if(valid) {
			bindList();
		} else {
			progressDialog = ProgressDialog.show(this, 
					getString(R.string.loading_tip), 
					getString(R.string.mintus_tip), true, true);
			// The dialog is created cancellable, and cancelling it closes the screen instead of
			// leaving an empty list.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});				
			contentManager.getAlbum().loadAlbumList(mParam, new Callbacks.SimpleCallback() {
				@Override
				public void onSucceed() {
					// The list is not touched here; the result goes through the handler, which
					// applies it on the main thread.
					Message msg = handler.obtainMessage();
					msg.what= 0;
					msg.sendToTarget();
				}
				@Override
				public void onFailed() {
					Message msg = handler.obtainMessage();
					msg.what= 1;
					msg.sendToTarget();
				}			
			});
			
		}
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy in!");      
        // The cursor is set only by bindList, so it is still null if the screen closed before
        // loading finished.
        if(cursor != null) {
            cursor.close();
        }
    }
	
	private void bindList() {
		// The album object supplies the cursor, and the adapter draws each row from it.
		cursor = contentManager.getAlbum().getAlbumListCursor();
	    MobCommonAdapter adapter = new MobCommonAdapter(context, cursor);
	    topicList.setAdapter(adapter);
	}
	
	static class AlbumHandler extends Handler {
        private WeakReference<AlbumActivity> activityRef;
        
        public AlbumHandler(AlbumActivity activity) {
	        this.activityRef = new WeakReference<AlbumActivity>(activity);
        }

		@Override
		public void handleMessage(Message msg) {
			AlbumActivity activity = activityRef.get();
			// A result that comes after the screen was left binds nothing.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			if(activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// 0 binds the loaded list, 1 and 3 both show the same HTTP error toast, and any other
			// code is ignored.
			switch(msg.what) {
                case 0:
                     activity.bindList();
                     
                     break;
                case 1:
    				 Toast.makeText(activity.context,
    					     activity.context.getString(R.string.http_error), Toast.LENGTH_SHORT)
    						.show();
                	 break;

                case 3:
    				 Toast.makeText(activity.context,
    					     activity.context.getString(R.string.http_error), Toast.LENGTH_SHORT)
    						.show();
                	 break;
                default:
                     break;
            }
            
            super.handleMessage(msg);
        }
    }	
}
