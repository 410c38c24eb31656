/*
 * Shows the rows of the cache table "Local1Table" in a list, passing the sort string "upadtetime
 * DESC" to the query. Tapping a row moves the shared cursor to that row, and loadItem then reads
 * the row's url and level. It opens PostContentActivity with those values and the table name from
 * the intent, then records the row in history through AmhlBbs. The cursor stays open for the
 * adapter's whole life and is closed only in onDestroy.
 */
package com.xm.gorilla.amhlbbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.util.Logger;

/**
 * Lists the locally stored entries; tapping one opens its post content.
 */
public class HistoryListActivity extends Activity {
	private static final String TAG = HistoryListActivity.class.getName();

	private Cursor cursor;
	private AmhlBbs historyManager;
	private Context context;
	private ListView listView;

	private String table;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "onCreate in");

		Intent intent = getIntent();
		// The table name is not used in the query below, which names its table directly; it is
		// handed to AmhlBbs and forwarded to the post screen.
		table = intent.getStringExtra("table");
		String title = intent.getStringExtra("title");
		Logger.debug(TAG, "mTable: " + table);
		setTitle(title);

		// Android requires this call before setContentView; calling it after content has been
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hxyl_list);
		context = this;

		listView = (ListView) findViewById(R.id.hxyl_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built on this same cursor, so list positions match cursor rows,
				// and loadItem reads whichever row the cursor points at.
				cursor.moveToPosition(position);
				loadItem();
			}
		});
		historyManager = new AmhlBbs(this, table);
		cursor = Gorilla.getInstance().getCacheAdapter()
                       .getCursor("Local1Table", "menu_tag", "Local1Table", "upadtetime DESC");
		Logger.debug(TAG, "refresh size: " + cursor.getCount());

		CursorListAdapter adapter = new CursorListAdapter(this, cursor);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.debug(TAG, "onDestroy in");

		// The check avoids closing a cursor twice; closing it also frees the data the adapter was
		// showing.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * open the post content of the item at the cursor's current position and record it in history
	 */
	private void loadItem() {
		Logger.debug(TAG, "loadItem");
		String url = cursor.getString(cursor.getColumnIndex("url"));
		int level = cursor.getInt(cursor.getColumnIndex("level"));

		url = AmhlBbs.getURL(url);
		Logger.debug(TAG, "url: " + url);
		Logger.debug(TAG, "fid: " + level);

		Intent intent = new Intent();
		intent.putExtra("table", table);
		intent.putExtra("level", level);
		intent.putExtra("url", url);
		intent.setClass(context, PostContentActivity.class);
		startActivity(intent);

		// The cursor is still on the tapped row here, because startActivity only queues the launch
		// and returns at once.
		historyManager.save2History(cursor);
	}
}
