/*
 * Lists the downloaded chapters of the current NovelSite, in an order the user can flip, and opens
 * the one picked. The list comes from site.queryDownloadChapters, and the order button's label
 * follows site.getIndexOrder. Picking an item opens that chapter through the site and posts a
 * NovelItemClickEvent, which makes an open NovelChapterActivity finish. This screen then closes
 * too. Order changes post 1000 to the handler, which reloads the list.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class NovelDownloadIndexActivity extends Activity {
	Cursor cursor;
	Context context;
	ListView listView;
	Button orderButton;

	/**
	 * One more than the "position" extra; used to scroll the list to the current chapter on first
	 * load.
	 */
	int position;

	CursorListAdapter2 adapter;

	NovelSite site;

	ProgressDialog progressDialog;
	private IndexHandler handler = new IndexHandler(this);

	/**
	 * Holds the activity weakly; 1000 and 1002 reload the list, and 1001 closes the progress
	 * dialog if it is showing.
	 */
	static class IndexHandler extends Handler {
		private WeakReference<NovelDownloadIndexActivity> activityRef;

		public IndexHandler(NovelDownloadIndexActivity activity) {
			activityRef = new WeakReference<NovelDownloadIndexActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NovelDownloadIndexActivity activity = activityRef.get();
			switch (msg.what) {
			case 1000:
			case 1002:
				activity.loadList();
				break;

			case 1001:
				if (activity.progressDialog.isShowing()) {
					activity.progressDialog.dismiss();
				}
				break;

			default:
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		context = this;

		Intent intent = getIntent();
		String albumName = intent.getStringExtra("title");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.mobile_common_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
		TextView titleView = (TextView) findViewById(R.id.textview_tx);
		titleView.setText(albumName);

		// For example, an extra of 4 selects list position 5. The click handler subtracts one for
		// the same offset.
		position = intent.getIntExtra("position", 0) + 1;

		PullToRefreshListView pullList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullList.setMode(PullToRefreshBase.Mode.DISABLED);

		listView = pullList.getRefreshableView();

		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position, long id) {
				Logger.debug("id: " + id);
				Logger.debug("position: " + position);
				// position - 1 undoes the one-place offset of list positions, so the site gets the
				// same index the "position" extra uses.
				site.openDownloadChapter(id, position - 1, context);
				Logger.error("send event");
				EventBus.getDefault().post(new NovelItemClickEvent(id));
				// The event goes out before this screen closes, so the chapter screen underneath
				// finishes as well.
				finish();
			}
		});

		site = NovelSite.getNovelSite();

		orderButton = (Button) findViewById(R.id.first_bt);
		updateOrderButton();
		orderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug("on click");
				// Toggles between the two orders: 0 becomes 1, and 1 or any other value becomes 0.
				int order = 0;
				if (site.getIndexOrder() == order) {
					order = 1;
				}
				site.setIndexOrder(order);
				// Reloading through the handler also refreshes the button label, because loadList
				// calls updateOrderButton.
				handler.obtainMessage(1000).sendToTarget();
			}
		});

		// site.onReset() runs before the first query.
		site.onReset();
		loadList();
	}

	private void updateOrderButton() {
		// The label names the order the button would switch to: order 0 offers reverse, any other
		// value offers normal.
		if (site.getIndexOrder() == 0) {
			orderButton.setText(R.string.index_order_reverse);
		} else {
			orderButton.setText(R.string.index_order_normal);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
	}

	/**
	 * 加载显示列表列表
	 */
	private void loadList() {
		cursor = site.queryDownloadChapters();
		Logger.debug("cursor size: " + (cursor == null ? 0 : cursor.getCount()));
		updateOrderButton();
		// 没有记录，显示错误信息
		if (cursor == null || cursor.getCount() <= 0) {
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
		} else {
			// The first non-empty load builds the adapter and scrolls to the saved position; later
			// loads only swap the cursor.
			if (adapter == null) {
				adapter = new CursorListAdapter2(context, cursor, true);
				listView.setAdapter(adapter);
				listView.setSelection(position);
			} else {
				adapter.changeCursor(cursor);
			}
		}
	}
}
