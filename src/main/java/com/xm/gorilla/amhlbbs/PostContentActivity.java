/*
 * Shows one page of posts, cached as rows in a table keyed by the string form of the page url's
 * hashCode. onCreate builds the url from the "url" and optional "params" extras. If the cache
 * already holds rows it shows them; otherwise it asks AmhlBbs to load them behind a progress
 * dialog. Every async result (load, login, logout, reply) and every action handed back from
 * BbsDialog arrives as a ContentHandler message, whose code picks a private method to run. Moving
 * to another page, to another author view or to the page after a reply starts a new
 * PostContentActivity with table, level and url extras. Some of these paths first delete this
 * url's cached rows and finish the current screen.
 */
package com.xm.gorilla.amhlbbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.callback.Callbacks.RetryLoadCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 帖子内容显示列表
 * static class ContentHandler handler
 */
public class PostContentActivity extends Activity implements OnClickListener {
	/**
	 * Holds the rows for the current url hash and is replaced by refreshList; item clicks and most
	 * menu actions move it to a position before reading columns.
	 */
	private Cursor cursor;
	private String url;
	/**
	 * Kept apart from url so jumpPage can add a different "&page=" parameter to the same base.
	 */
	private String baseUrl;
	/**
	 * Gets the same handler as this activity, so its actions come back here as handler messages.
	 */
	private BbsDialog postActions;
	private AmhlBbs forum;
	private ListView listView;
	private ProgressDialog progressDialog;

	private int level;
	private Context context;

	private String table;
	/**
	 * Filled from getBooleanExtra by autoboxing, so it is never null once onCreate has run.
	 */
	private Boolean replyRefresh; // true after a reply, to jump to the last post

	/**
	 * Only picks the label of context-menu item 3 and is forwarded by loadFirstList; it defaults
	 * to true when the extra is absent.
	 */
	private Boolean thisAuthorOnly;
	private Boolean needToClose; // close this screen after opening another first list

	/**
	 * The credentials are kept after a login attempt so that message 11 (onReload) can repeat the
	 * login with the same values.
	 */
	private String userName;
	private String password;

	private Button loginButton;

	/**
	 * Created when the activity object is built, before onCreate, so it can be passed to BbsDialog
	 * there; a Handler built with no arguments uses the looper of the thread that creates it.
	 */
	private ContentHandler handler = new ContentHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("onCreate in");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.amhl_post_content);
		context = this;

		postActions = new BbsDialog(this, handler);

		listView = (ListView) findViewById(R.id.post_content__list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 1 rows open a first list, type 3 opens the page-jump dialog, and any other
				// type shows the per-item actions for that position.
				cursor.moveToPosition(position);
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				Logger.debug("i: " + position);
				Logger.debug("type: " + type);
				switch (type) {
				case 1:
					loadFirstList();
					break;
				case 3:
					jump();
					break;
				default:
					postActions.selectedItemMenu(position);
					break;
				}
			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				// These item ids are the keys used in onContextItemSelected: 0 reply, 1 browser, 2
				// copy, 3 author view, 4 copy link, 5 favourite; the order in the menu differs
				// from the id order.
				menu.add(Menu.NONE, 0, Menu.NONE, R.string.amhl_reply);
				// Both labels use id 3, which always runs openAllAuthorPosts; only the text
				// depends on thisAuthorOnly.
				if (thisAuthorOnly) {
					menu.add(Menu.NONE, 3, Menu.NONE, R.string.amhl_menu_this_author);
				} else {
					menu.add(Menu.NONE, 3, Menu.NONE, R.string.amhl_menu_all_author);
				}
				menu.add(Menu.NONE, 5, Menu.NONE, R.string.amhl_menu_favority);
				menu.add(Menu.NONE, 2, Menu.NONE, R.string.context_menu_copy);
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.amhl_menu_browser);
				menu.add(Menu.NONE, 4, Menu.NONE, R.string.amhl_menu_copy_link);
			}
		});

		loginButton = (Button) findViewById(R.id.amhl_login);
		loginButton.setOnClickListener(this);
		Button replyButton = (Button) findViewById(R.id.amhl_reply);
		replyButton.setOnClickListener(this);

		Intent intent = getIntent();
		level = intent.getIntExtra("level", -1);
		// The key must stay spelled "reply_refres" to match the extra set in reloadLatestPage.
		replyRefresh = intent.getBooleanExtra("reply_refres", false);
		thisAuthorOnly = intent.getBooleanExtra("this_author_only", true);
		needToClose = intent.getBooleanExtra("need_to_close", false);
		Boolean reload = intent.getBooleanExtra("reload", false);

		baseUrl = intent.getStringExtra("url");
		String param = intent.getStringExtra("params");
		table = intent.getStringExtra("table");

		// The parameter is appended as given; for example jumpPage passes "&page=3", giving
		// baseUrl followed by "&page=3".
		if (param != null) {
			url = baseUrl + param;
		} else {
			url = baseUrl;
		}
		Logger.debug("mFid: " + level);
		Logger.debug("mBaseURL: " + baseUrl);
		Logger.debug("mParam: " + param);
		Logger.debug("mURL: " + url);
		Logger.debug("mIsThisAuthor: " + thisAuthorOnly);
		Logger.debug("mTable: " + table);

		forum = new AmhlBbs(this, table);
		// This runs before any load, so the button already shows the current login state when the
		// page first appears.
		updateLoginButton();

        // update refer URL when reloading
		if (reload) {
			String referURL = intent.getStringExtra("referURL");
			Logger.debug("mReferURL: " + referURL);
			forum.setReferURL(referURL);
		}

		// The cache key is String.valueOf(url.hashCode()); refreshList, clearContent and
		// reloadLatestPage build the same key, so any change to how url is formed must keep them
		// in step.
		cursor = Gorilla.getInstance().getCacheAdapter().getCursor(table, "hashcode", String.valueOf(url.hashCode()));
		if (cursor.getCount() > 0) {
			refreshList();
		} else {
			if (replyRefresh) {
				// The last argument makes the dialog cancelable, so Back dismisses it and the
				// listener below closes the screen.
				progressDialog = ProgressDialog.show(this, getString(R.string.amhl_reply_success_tip),
						getString(R.string.mintus_tip), true, true);
			} else {
				progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
						getString(R.string.mintus_tip), true, true);
			}
			// cancelling the dialog closes the activity
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});

			// The callbacks only dismiss the dialog and post code 0 or 1, so refreshList and the
			// error toast run inside handleMessage on the handler's thread.
			forum.loadPostContent(reload, level, url, new SimpleCallback() {
				@Override
				public void onSucceed() {
					Logger.debug("onSucceed");
					progressDialog.dismiss();
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onFailed() {
					Logger.debug("onFailed");
					progressDialog.dismiss();
					handler.sendEmptyMessage(1);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with wakeUnlock in onPause, so the lock is held only while this screen is in the
		// foreground.
		Gorilla.getInstance().wakeLock(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Gorilla.getInstance().wakeUnlock(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast works because the menu was created for the ListView, which supplies
		// AdapterContextMenuInfo with the long-pressed position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Logger.debug("menu_reply list item: " + info.position);
		switch (item.getItemId()) {
		case 0:
			replyToItem(info.position);
			break;
		case 3:
			openAllAuthorPosts(info.position);
			break;
		case 5:
			saveFavorite();
			break;
		case 2:
			copyPostContent(info.position);
			break;
		case 4:
			copyLink();
			break;
		case 1:
			openInBrowser();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.amhl_login:
			Logger.debug("onClick: login");
			// One button serves for both login and logout; its text is kept in step by
			// updateLoginButton.
			if (forum.isLogin()) {
				logout();
			} else {
				postActions.login();
			}
			break;
		case R.id.amhl_reply:
			if (forum.isLogin()) {
				postActions.reply();
			} else {
				postActions.login();
			}
			break;
		}
	}

	private void replyToItem(int index) {
		cursor.moveToPosition(index);
		// The "sub_menu" column supplies the reply subject; if it is null or empty, the tap does
		// nothing.
		String subject = cursor.getString(cursor.getColumnIndex("sub_menu"));
		Logger.debug("subject: " + subject);
		if (subject != null && subject.length() > 0) {
			if (forum.isLogin()) {
				postActions.reply(subject);
			} else {
				// need to login in
				postActions.login();
			}
		}
	}

	private void openAllAuthorPosts(int index) {
		cursor.moveToPosition(index);
		// A row with no "absurl" value leaves the screen as it is and only logs.
		String thisAuthorURL = cursor.getString(cursor.getColumnIndex("absurl"));

		Logger.debug("menuThisAuthor url: " + thisAuthorURL);
		if (thisAuthorURL != null) {
			String url = AmhlBbs.getURL(thisAuthorURL);
			Logger.debug("url: " + url);
			Intent intent = new Intent();
			intent.putExtra("table", table);
			intent.putExtra("level", level);
			intent.putExtra("url", url);
			// The new screen is always opened with false, which changes the label of menu item 3
			// there.
			intent.putExtra("this_author_only", false);
			intent.setClass(context, PostContentActivity.class);
			startActivity(intent);
			// Removing this url's cached rows before finishing means that opening the page again
			// reloads it from the network.
			clearContent();
			finish();
		} else {
			Logger.info("menuThisAuthor url is none, do nothing!");
		}
	}

	private void saveFavorite() {
		Logger.debug("menuFavorites in");
		// save2Favorites receives the cursor at whatever position it was last moved to; this
		// method does not move it.
		forum.save2Favorites(cursor);
		Toast.makeText(this, getString(R.string.amhl_menu_favority_tip), Toast.LENGTH_SHORT).show();
	}

	private void copyPostContent(int index) {
		cursor.moveToPosition(index);
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String summary = cursor.getString(cursor.getColumnIndex("summary"));
		// Title and summary are joined, and null parts are skipped: title "A" with a null summary
		// copies "A", and two nulls leave "" so nothing is copied.
		String content = "";
		if (title != null) {
			content = title;
		}
		if (summary != null) {
			content = content + summary;
		}
		Logger.debug("title: " + title);
		Logger.debug("summary: " + summary);
		Logger.debug("content: " + content);
		if (content.length() > 0) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(Gorilla.logTag, content);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(PostContentActivity.this, getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
		}
	}

	private void copyLink() {
		Logger.debug("menuCopyLink in");
		// The copied link is the forum's current url, not a value from the row.
		String url = forum.getURL();
		Logger.debug("url:  " + url);
		if (url != null && url.length() > 0) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(Gorilla.logTag, url);
			clipboard.setPrimaryClip(clip);
			Toast.makeText(PostContentActivity.this, getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
		}
	}

	private void openInBrowser() {
		String url = forum.getURL();
		Logger.debug("url:  " + url);
		if ((url != null) && (url.length() > 0)) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private void jump() {
		postActions.jump();
	}

	/**
	 * Called from onCreate and on login or logout success (messages 4 and 9).
	 */
	private void updateLoginButton() {
		if (forum.isLogin()) {
			Logger.debug("set logout");
			loginButton.setText(getString(R.string.amhl_logout));
		} else {
			Logger.debug("set logint");
			loginButton.setText(getString(R.string.more_login));
		}
	}

	private void clearContent() {
		Logger.debug("clear content");
		Gorilla.getInstance().getCacheAdapter().delete(table, "hashcode", String.valueOf(url.hashCode()));
	}

	private void refreshList() {
		// The old cursor is closed before it is replaced, so it is not leaked.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// make sure the cursor is latest data
		cursor = Gorilla.getInstance().getCacheAdapter().getCursor(table, "hashcode", String.valueOf(url.hashCode()));
		if (cursor.getCount() > 0) {
			Logger.debug("refresh size: " + cursor.getCount());
			CursorListAdapter adapter = new CursorListAdapter(this, cursor);
			listView.setAdapter(adapter);

			Logger.debug("mIsReplyRefresh: " + replyRefresh);
			if (replyRefresh) {
				// jump to the last reply
				int size = cursor.getCount();
				Logger.debug("size: " + size);
				// The last row is at count minus one, so 20 rows select position 19.
				listView.setSelection(size - 1);
			}
		} else {
			// no data was loaded
			handler.sendEmptyMessage(8);
		}
	}

	private void jumpPage(int page) {
		// The new screen gets baseUrl plus this parameter, so a jump to page 3 uses "&page=3";
		// this screen is not finished.
		String param = "&page=" + page;
		Logger.debug("jumpPage param: " + param);
		Intent intent = new Intent();
		intent.putExtra("table", table);
		intent.putExtra("level", level);
		intent.putExtra("url", baseUrl);
		intent.putExtra("params", param);
		intent.setClass(context, PostContentActivity.class);
		startActivity(intent);
	}

	private void loadFirstList() {
		Logger.debug("loadFirstList");
		String url = cursor.getString(cursor.getColumnIndex("url"));
		if (url != null && url.length() > 0) {
			url = AmhlBbs.getURL(url);
			Logger.debug("url: " + url);
			Intent intent = new Intent();
			intent.putExtra("table", table);
			intent.putExtra("level", level);
			intent.putExtra("url", url);
			intent.putExtra("this_author_only", thisAuthorOnly);
			// The opened screen closes itself and clears its cache on its own next first-list tap;
			// this screen does so only if it was itself opened with the flag.
			intent.putExtra("need_to_close", true);
			intent.setClass(context, PostContentActivity.class);
			startActivity(intent);

			forum.save2History(cursor, level, true);
			if (needToClose) {
				clearContent();
				finish();
			}
		} else {
			// cancel action && do nothing
			Logger.error("url is null!");
		}
	}

	/**
	 * 登录逻辑处理
	 */
	private void doLogin(String userName, String passWord) {
		Logger.debug("userName: " + userName);
		// The dialog can be cancelled but has no cancel listener here, so cancelling only hides
		// it; the field is overwritten on every call.
		progressDialog = ProgressDialog
				.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
		forum.login(userName, passWord, new RetryLoadCallback() {
			@Override
			public void onSucceed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onFailed(String message) {
				Logger.debug("message: " + message);
				progressDialog.dismiss();
				// obtainMessage ties the message to the handler; obj carries the failure text that
				// message 5 shows as a toast.
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.obj = message;
				msg.sendToTarget();
			}

			@Override
			public void onReload() {
				progressDialog.dismiss();
				Logger.debug("need to reload!");
				// Message 11 calls doLogin again with the stored userName and password.
				handler.sendEmptyMessage(11);
			}

            @Override
            public void onNetWorkFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(8);
            }

		});
	}

	private void logout() {
		progressDialog = ProgressDialog.show(this, getString(R.string.amhl_logout_tip),
				getString(R.string.mintus_tip), true, true);
		forum.logout(new SimpleCallback() {
			@Override
			public void onSucceed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(9);
				// Message 9 refreshes the button from forum.isLogin(), so the button text depends
				// on this flag being cleared by the time that message is handled.
				forum.updateIsLogin(false);
			}

			@Override
			public void onFailed() {
				Logger.debug("onFailed");
				progressDialog.dismiss();
				handler.sendEmptyMessage(8);
			}
		});
	}

	private void submitReply(String subject, String reply) {
		// The draft is saved before sending and cleared only in onSucceed, so the text is kept
		// when a reply fails.
		forum.saveReply2Draft(reply);
		progressDialog = ProgressDialog.show(this, getString(R.string.replying_tip), getString(R.string.mintus_tip),
				true, true);
		forum.reply(subject, reply, new SimpleCallback() {
			@Override
			public void onSucceed() {
				Logger.debug("login success!");
				forum.clearReplyDraft();
				progressDialog.dismiss();
				handler.sendEmptyMessage(6);
			}

			@Override
			public void onFailed() {
				Logger.debug("onFailed");
				progressDialog.dismiss();
				handler.sendEmptyMessage(7);
			}
		});
	}

	/**
	 * reply success, reload latest page
	 */
	private void reloadLatestPage() {
		// After a reply, the cached rows for the last page are deleted so the new screen fetches
		// that page again, and "reply_refres" makes it scroll to the last row.
		String url = forum.getLastPageURL();

		Logger.debug("loadLatestPage: " + url);
		Gorilla.getInstance().getCacheAdapter().delete(table, "hashcode", String.valueOf(url.hashCode()));
		// finish only marks this activity to close, so the startActivity call below still runs.
		finish();

		Intent intent = new Intent();
		intent.putExtra("table", table);
		intent.putExtra("level", level);
		intent.putExtra("url", url);
		intent.putExtra("reply_refres", true);
		intent.setClass(context, PostContentActivity.class);
		startActivity(intent);
	}

	/**
	 * static handler holding only a weak reference to the activity
	 */
	static class ContentHandler extends Handler {
		private WeakReference<PostContentActivity> activityRef;

		public ContentHandler(PostContentActivity activity) {
			activityRef = new WeakReference<PostContentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PostContentActivity activity = activityRef.get();

			// Codes sent from this class: 0 and 1 for loading, 4, 5 and 11 for login, 6 and 7 for
			// replies, 9 for logout, and 8 for network failure or an empty refresh; the other
			// codes arrive through the shared handler.
			switch (msg.what) {
			case 100: // login request from post action selection
				// The credentials are stored on the activity before the attempt, so a later code
				// 11 can retry with them.
				activity.userName = msg.getData().getString("arg1");
				activity.password = msg.getData().getString("arg2");
				activity.doLogin(activity.userName, activity.password);
				break;

			case 101: // reply according user action
				activity.submitReply(msg.getData().getString("arg1"), msg.getData().getString("arg2"));
				break;

			case 102: // jump according user action
				// The target page number arrives in arg1 and becomes the "&page=" parameter.
				activity.jumpPage(msg.arg1);
				break;

			case 0: // load content onSucceed
				activity.refreshList();
				break;

			case 1: // load content onFailed
				Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;

			case 4: // login onSucceed
				// refresh login button
				activity.updateLoginButton();
				Toast.makeText(activity.context, activity.getString(R.string.amhl_login_success), Toast.LENGTH_SHORT)
						.show();
				break;

			case 5: // login onFailed
				// Sets the login label directly instead of calling updateLoginButton.
				activity.loginButton.setText(activity.getString(R.string.more_login));
				String message = (String) msg.obj;
				Toast.makeText(activity.context, message, Toast.LENGTH_SHORT).show();
				break;

			case 6: // reply success
				activity.reloadLatestPage();
				break;

			case 7: // reply failed
				Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;

			case 8: // network failed
				Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;

			case 9: // logout successfully
				activity.updateLoginButton();
				Toast.makeText(activity.context, activity.getString(R.string.amhl_logout_success_tip),
						Toast.LENGTH_SHORT).show();
				break;

			case 11:
				activity.doLogin(activity.userName, activity.password);
				break;
			case 1000:
				// Codes 1000–1005 run the same methods as the context menu, with the row index in
				// arg1 where the method needs one.
				activity.replyToItem(msg.arg1);
				break;
			case 1001:
				activity.openInBrowser();
				break;
			case 1002:
				activity.copyPostContent(msg.arg1);
				break;
			case 1003:
				activity.openAllAuthorPosts(msg.arg1);
				break;
			case 1004:
				activity.copyLink();
				break;
			case 1005:
				activity.saveFavorite();
				break;
			default:
				Logger.error("wrong type!");
				break;
			}
		}
	}
}
