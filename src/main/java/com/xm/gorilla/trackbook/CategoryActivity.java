/*
 * Shows the category list of a book source chosen by the intent's "type" extra, and opens
 * CategoryListActivity with the title of the tapped row. onCreate configures the source with the
 * "params" extra and reads its category cursor. If the cursor has rows, it is bound at once;
 * otherwise a cancellable progress dialog is shown and the source is asked to load. On success the
 * new cursor is stored and message 0 is posted to the handler, which dismisses the dialog and
 * binds the adapter. The cursor field is shared by the load callback, the click listener and
 * onDestroy.
 */
package com.xm.gorilla.trackbook;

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

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class CategoryActivity extends Activity {
	private static final String logTag = CategoryActivity.class.getName();
	/**
	 * Built with the no-argument Handler constructor during construction, so messages run on the
	 * thread that creates the activity.
	 */
	private CategoryActivityHandler handler = new CategoryActivityHandler(this);
	
	private ListView topicList;
	private ProgressDialog progressDialog;

	private Cursor cursor;
    private int type;
	private Context context;
	private String params;
	private String table;

	private BookApi bookStory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String baseURL = intent.getStringExtra("baseUrl");
		params = intent.getStringExtra("params");
		table = intent.getStringExtra("table");
		String title = intent.getStringExtra("title");
		// Defaults to -1 when the extra is absent, and is passed on unchanged to pick the book
		// source and to the next screen.
		type = intent.getIntExtra("type", -1);

		Logger.debug(logTag, "mBaseURL: " + baseURL);
		Logger.debug(logTag, "mParam: " + params);
		Logger.debug(logTag, "mTable: " + table);
		Logger.debug(logTag, "type: " + type);
		setTitle(title);
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.track_topic_list);
		Logger.debug(logTag, "onCreate in!");
		context = this;
        bookStory = Gorilla.getInstance().getBookStory(type);
		bookStory.init();
		bookStory.setCategorigyParam(params);
		
		topicList = (ListView) findViewById(R.id.topic_list);
		
		topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Taps that arrive before any cursor is set are ignored.
				if (cursor != null) {
					cursor.moveToPosition(position);
					// Only the "title" column is read; the next screen receives it together with
					// the same type.
					String title = cursor.getString(cursor.getColumnIndex("title"));
					Logger.debug(logTag, "click title: " + title);
					Intent intent = new Intent(context, CategoryListActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		});
		
		cursor = bookStory.getCategoryCursor();
		
		// Rows already held by the source are shown directly, with no dialog and no load.
		if (cursor.getCount() > 0) {
			bindAdapter();
		}
		else {
			// The last argument makes the dialog cancellable, and cancelling finishes the activity
			// instead of waiting for the load.
			progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			bookStory.loadCategory(new SimpleCallback() {
				@Override
				public void onSucceed() {
					// The cursor is replaced before the message is posted, so the handler binds
					// the freshly loaded rows.
					cursor = bookStory.getCategoryCursor();
					handler.sendEmptyMessage(0);	
				}

				@Override
				public void onFailed() {
					handler.sendEmptyMessage(1);
				}
			});
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(logTag, "onDestroy in!");
		
		if (cursor != null) {
			cursor.close();
		}
	}
	private void bindAdapter() {
		MobCommonAdapter adapter = new MobCommonAdapter(context, cursor);
		topicList.setAdapter(adapter);
	}
	
	static class CategoryActivityHandler extends Handler {
		private WeakReference<CategoryActivity> activityRef;
		public CategoryActivityHandler(CategoryActivity activity) {
		     activityRef = new WeakReference<CategoryActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// A null value means the activity has been collected, and the message is dropped.
			CategoryActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// Message 1 (load failed) only dismisses the dialog, which leaves the list empty.
			switch(msg.what) {
			case 0:
				activity.bindAdapter();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
