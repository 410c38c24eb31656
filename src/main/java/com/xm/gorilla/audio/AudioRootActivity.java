/*
 * Shows the top-level list for the audio controller picked by the "type" extra, loaded once with
 * parameters taken from the intent. onCreate reads the parameters and builds a list with pulling
 * turned off. It then shows a cancelable progress dialog and starts the root load. The
 * controller's callback posts to RootHandler, which on success swaps in the controller's root
 * cursor and on failure shows an error and closes the screen. A tapped row is passed to the
 * controller with the cursor positioned on it.
 */
package com.xm.gorilla.audio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.data.DataCallbacks.LoadCallback;
import com.xm.gorilla.ui.AlbumAdapter;
import com.xm.gorilla.util.LogUtil;

import java.lang.ref.WeakReference;

public class AudioRootActivity extends Activity {

	private Context context;
	private ListView listView;
	private View footerView;
	private ProgressDialog loadingDialog;

	/**
	 * Created during construction, so its messages are handled on the thread that built the
	 * activity instead of whichever thread completes the load.
	 */
	private RootHandler handler = new RootHandler(this);

	private Cursor cursor;
	private AlbumAdapter adapter;
	private AudioAlbumController dataManager;
	private Object params;

	/**
	 * Holds the activity weakly, so a pending message does not keep it reachable. Codes 0 and
	 * 10000 refresh the list, and 1 reports failure and finishes.
	 */
	static class RootHandler extends Handler {
		private WeakReference<AudioRootActivity> activityRef;

		public RootHandler(AudioRootActivity act) {
			activityRef = new WeakReference<AudioRootActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			AudioRootActivity activity = activityRef.get();
			switch (msg.what) {
			case 0:
				activity.refreshList();
				break;
			case 1:
				if (activity.loadingDialog.isShowing()) {
					activity.loadingDialog.dismiss();
				}
				Toast.makeText(activity.context,
						activity.getString(R.string.http_error),
						Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			case 10000:
				activity.refreshList();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug("onCreate");
		context = this;

		Intent thisIntent = getIntent();
		String title = thisIntent.getStringExtra("title");
		int type = thisIntent.getIntExtra("type", -1);
		int paramType = thisIntent.getIntExtra("level", -1);
		LogUtil.debug("paramType: " + paramType);

		// "level" picks how the "params" extra is read: 0 reads an int and boxes it, 1 reads a
		// string, and any other value leaves params unset and only logs an error.
		if (paramType == 0) {
			params = Integer.valueOf(thisIntent.getIntExtra("params", -1));
		} else if (paramType == 1) {
			params = thisIntent.getStringExtra("params");
		} else {
			LogUtil.error("error paramType");
		}

		LogUtil.debug("title: " + title);
		LogUtil.debug("type: " + type);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_textview);
		((TextView) findViewById(R.id.textview_tx)).setText(title);

		footerView = LayoutInflater.from(context).inflate(
				R.layout.loading_item, null);

		PullToRefreshListView plv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		plv.setMode(Mode.DISABLED);
		listView = (ListView) plv.getRefreshableView();

		plv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.debug("onFirstListItemClick: position");
				// Position p maps to cursor row p - 1, so a position past the last row fails the
				// count check and does nothing.
				if (cursor != null && cursor.getCount() > position - 1) {
					cursor.moveToPosition(position - 1);
					dataManager.onRootItemClick(cursor, context);
				}
			}
		});
		dataManager = Gorilla.getInstance().getAudioController(type);
		dataManager.initRootList();

		// The dialog is indeterminate and cancelable, and cancelling it finishes the activity.
		loadingDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip),
				getString(R.string.mintus_tip), true, true);
		loadingDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});

		// The dialog already exists when the load starts, which both handler branches rely on when
		// they dismiss it.
		loadFirstList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug("onDestroy");
	}

	private void loadFirstList() {
		LogUtil.debug("loadFirstList in");
		dataManager.loadRootList(params, new LoadCallback() {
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

	private void refreshList() {
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// Closes the cursor from an earlier refresh before taking the controller's current one.
		closeCursor(cursor);
		cursor = dataManager.getRootCursor();
		LogUtil.debug("cursor size: " + (cursor != null ? String.valueOf(cursor.getCount()) : "null"));

		if (cursor != null && cursor.getCount() > 0) {
			listView.removeFooterView(footerView);
			if (adapter == null) {
				adapter = new AlbumAdapter(context, cursor);
				listView.setAdapter(adapter);
				// Position 1 is the first cursor row, given the one-row offset the click handler
				// assumes.
				listView.setSelection(1);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}

	private void closeCursor(Cursor cur) {
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}
}
