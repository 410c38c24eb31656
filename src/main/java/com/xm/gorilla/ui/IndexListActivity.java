/*
 * Shows one level of a menu read from a cursor chosen by the "menu_tag" extra, and opens the
 * screen that matches the tapped row's "type" column. A click first records the row, position and
 * type in the application object, then branches on the type: a sub-menu type reopens this activity
 * one level down, others start a feature activity, some only after a cache count or login check.
 * Login and registration go through a ForumDialog that posts messages to MessageHandler, which
 * calls loginSite, loginBbs, register3 or verifyCode3. Those post result codes back to the same
 * handler for toasts. The login methods use the site or webSite fields set by an earlier click.
 */
package com.xm.gorilla.ui;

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
import android.widget.ListView;
import android.widget.Toast;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.CacheManager;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.IndexListAdapter;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.audio.ui.DownLoadingActivity;
import com.xm.gorilla.audio.ui.FavoriteActivity;
import com.xm.gorilla.audio.ui.MyDownloadActivity;
import com.xm.gorilla.audio.ui.PlayHistoryActivity;
import com.xm.gorilla.audio.ui.RootActivity;
import com.xm.gorilla.audio.ui.SecondActivity;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.BbsSite;
import com.xm.gorilla.base.ForumDialog;
import com.xm.gorilla.bbs.FirstBbsActivity;
import com.xm.gorilla.bbs.SearchBbsActivity;
import com.xm.gorilla.blogsina.BlogSearchActivity;
import com.xm.gorilla.callback.Callbacks.RetryLoadCallback;
import com.xm.gorilla.callback.Callbacks.LoadCallback;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.job.JobActivity;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.novel.NovelBookshelfActivity;
import com.xm.gorilla.novel.NovelCategoryActivity;
import com.xm.gorilla.novel.NovelDownloadingActivity;
import com.xm.gorilla.novel.NovelSearchActivity;
import com.xm.gorilla.tianya.TianYaActivity;
import com.xm.gorilla.tianya.TianYaLocalActivity;
import com.xm.gorilla.tools.ExpressToolsActivity;
import com.xm.gorilla.trackbook.CategoryActivity;
import com.xm.gorilla.trackbook.LocalActivity;
import com.xm.gorilla.trackbook.RankingActivity;
import com.xm.gorilla.trackbook.SearchActivity;
import com.xm.gorilla.trackbook.TopicActivity;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Owns its menu cursor from onCreate until onDestroy and shares it with the application object as
 * the current cursor.
 */
public class IndexListActivity extends Activity {
	private Gorilla gorilla;
	private Cursor menuCursor;
	private String menuTag;
	private CacheManager indexAdapter;
	private IndexListAdapter listAdapter;
	private ListView listView;
	private CacheAdapter cacheAdapter;
	private Context context;

	private ProgressDialog progressDialog;

	/**
	 * Type of the last tapped row; MessageHandler reads it to choose between loginBbs and
	 * loginSite.
	 */
	private int siteType;

	/**
	 * Set only in the click branch for types 127, 1401, 1402 and 11301; loginSite relies on a
	 * click there having set it first.
	 */
	private BbsSite site;

	private String userName;

	private String password;

	/**
	 * Set only in the click branch for types 1011 and 1012; loginBbs, verifyCode3 and register3
	 * call through it.
	 */
	private ContentSource webSite;

	private ForumDialog authHelper;

	/**
	 * Created during field initialization, so messages are handled on the looper of the thread
	 * that builds the activity. Worker callbacks post here rather than touching views directly.
	 */
	private MessageHandler handler = new MessageHandler(this);

	/**
	 * Holds the activity through a weak reference, so a queued message does not keep a finished
	 * activity in memory.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<IndexListActivity> activityRef;

		public MessageHandler(IndexListActivity activity) {
			this.activityRef = new WeakReference<IndexListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IndexListActivity activity = activityRef.get();
			// Codes 0, 1, 3, 5 and 106 only show toasts. 100 and 2 start a login, 103 and 105
			// start registration steps, 104 opens phone registration, and 4 handles a successful
			// registration.
			switch (msg.what) {
			case 0:
				Toast.makeText(activity.context, activity.getString(R.string.amhl_login_success), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String message = (String) msg.obj;
				Toast.makeText(activity.context, message, Toast.LENGTH_SHORT).show();
				break;
			case 100:
				// The dialog sends the credentials in the data bundle under "arg1" and "arg2".
				// They are kept in fields so code 2 can retry with the same values.
				activity.userName = msg.getData().getString("arg1");
				activity.password = msg.getData().getString("arg2");
				// Types 1011 and 1012 are the only types that log in through webSite's BBS; every
				// other login uses the site field. For example, a tap on type 1401 sets siteType
				// to 1401, so code 100 goes to loginSite.
				if (activity.siteType == 1011 || activity.siteType == 1012) {
					activity.loginBbs(activity.userName, activity.password);
				} else {
					activity.loginSite(activity.userName, activity.password);
				}
				break;
			case 2:
				activity.loginSite(activity.userName, activity.password);
				break;
			case 3:
				Toast.makeText(activity.context, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Closes the registration dialog and then reopens the login form through loginR,
				// so the new account can sign in.
				activity.authHelper.dismiss();

				Toast.makeText(activity.context, activity.context.getString(R.string.register_success_tip), Toast.LENGTH_SHORT).show();
				activity.authHelper.loginR();
				break;
			case 5:
				Logger.debug("register failed");
				String msgStr = (String) msg.obj;
				Toast.makeText(activity.context, msgStr, Toast.LENGTH_SHORT).show();
				break;
			case 104:
				activity.authHelper.registerByPhoneVerify();
				break;
			case 105:
				String arg1 = (String) msg.obj;
				Logger.debug("phone: " + arg1);
				activity.verifyCode3(arg1);
				break;
			case 103:
				Bundle data = msg.getData();
				activity.register3(data);
				break;
			case 106:
				Toast.makeText(activity.context, activity.getString(R.string.more_not_valid_phone), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// The tag chooses which menu rows the cursor returns; sub-menu clicks pass the row's
		// "sub_menu" value here to go one level deeper.
		menuTag = intent.getStringExtra("menu_tag");
		String title = intent.getStringExtra("title");
		Logger.debug("menuTag-----" + this.menuTag);
		Logger.debug("title-----" + title);
		this.setTitle(title);

		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.index_list);
		Logger.debug("onCreate in");
		context = this;
		authHelper = new ForumDialog(IndexListActivity.this, handler);

		gorilla = (Gorilla) this.getApplication();
		indexAdapter = gorilla.getIndexAdapter();
		cacheAdapter = gorilla.getCacheAdapter();
		menuCursor = indexAdapter.getMenuCursor(menuTag); // 获取菜单
		listAdapter = new IndexListAdapter(this, menuCursor); // 装配菜单

		listView = (ListView) findViewById(R.id.index_list);
		// Each tapped row is read through the shared cursor, so the list allows one selected row
		// at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setAdapter(listAdapter);
	}

	protected void onResume() {
		super.onResume();
		Logger.debug("onResume in");
		// When the user comes back from a deeper menu level, this points the application's current
		// cursor at this level's cursor again.
		gorilla.setCurrCursor(menuCursor);
	}

	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy in");
		// The cursor was opened for this activity in onCreate, so it is closed here and not by the
		// adapter or the application.
		menuCursor.close();
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			// Moves the shared cursor to the tapped row so that every getter below reads that row.
			// Some columns are read by fixed index from Gorilla, others by name.
			menuCursor.moveToPosition(position);
			gorilla.setPosition(position);
			gorilla.setCurrCursor(menuCursor);
			String baseUrl = menuCursor.getString(Gorilla.baseUrlIndex);
			String url = menuCursor.getString(menuCursor.getColumnIndex("url"));
			String params = menuCursor.getString(Gorilla.paramsIndex);
			String tag = menuCursor.getString(menuCursor.getColumnIndex("menu_tag"));
			siteType = menuCursor.getInt(menuCursor.getColumnIndex("type"));
			int menuIndex = menuCursor.getInt(menuCursor.getColumnIndex("menu_index"));
			long id = menuCursor.getLong(menuCursor.getColumnIndex("_id"));
			int level = menuCursor.getInt(menuCursor.getColumnIndex("level"));
			String title = menuCursor.getString(Gorilla.titleIndex);
			Logger.debug("onListItemClick menuTag--->" + tag);
			Logger.error("onListItemClick __id--->" + id);
			Logger.debug("onListItemClick position--->" + position);
			Logger.debug("onListItemClick baseUrl--->" + baseUrl);
			Logger.debug("onListItemClick url--->" + url);
			Logger.debug("onListItemClick params--->" + params);
			Logger.debug("onListItemClick type--->" + siteType);
			Logger.debug("onListItemClick menuIndex--->" + menuIndex);
			Logger.debug("onListItemClick level--->" + level);
			Logger.debug("onListItemClick title--->" + title);

			// Records the chosen row id and type in the application before any target activity
			// starts, so the new screen can read them.
			Gorilla.getInstance().updateSelectedSite(id);

			Gorilla.getInstance().updateSiteType(siteType);

			Intent intent = new Intent();
			// The "sub_menu" column is used as a table name in type 1 and as a menu tag in type 0.
			String table = menuCursor.getString(menuCursor.getColumnIndex("sub_menu"));
			intent.putExtra("title", title);
			intent.putExtra("type", siteType);
			intent.putExtra("params", params);
			// The "title", "type" and "params" extras are already set for every branch. Branches
			// add their own extras, and a later putExtra with the same key replaces the earlier
			// value.
			switch (siteType) {
			case 0: {
				String tag1 = menuCursor.getString(menuCursor.getColumnIndex("sub_menu"));
				Logger.debug("onListItemClick tag--->" + tag1);

				intent.putExtra("menu_tag", tag1);
				// Opens another instance of this activity, so nested menus stack one activity per
				// level.
				intent.setClass(getApplicationContext(), IndexListActivity.class);
				startActivity(intent);
				break;
			}

			// Use the cached list when this page has already been stored, otherwise load it
			case 1: {
				// The cache is looked up by the hash of the page's absolute URL in the table named
				// by "sub_menu". For example, a count of 0 falls through to ProgressActivity with
				// the raw URL parts, and any positive count opens CommonListActivity with the hash
				// and the table.
				int hashCode = PageManager.PageUrl.getAbsUrl(menuCursor).hashCode();
				Class<?> targetClass;
				if (cacheAdapter.getCount(table, "hashcode", Integer.toString(hashCode)) > 0) {
					targetClass = CommonListActivity.class;
					intent.putExtra("hashcode", hashCode);
					intent.putExtra("table", table);
				} else {
					intent.putExtra("baseUrl", baseUrl);
					intent.putExtra("url", url);
					intent.putExtra("params", params);
					targetClass = ProgressActivity.class;
				}
				// The table is recorded in the application on both paths.
				gorilla.setCurrTable(table);
				intent.setClass(getApplicationContext(), targetClass);
				startActivity(intent);
				break;
			}

			case 107: {
				intent.setClass(context, LocalActivity.class);
				Logger.debug("count: " + ManagerRegistry.getZsBookShelfManager().getCount());
				// The local shelf opens only when the bookshelf manager reports at least one
				// entry; otherwise a toast is shown and nothing starts.
				if (ManagerRegistry.getZsBookShelfManager().getCount() > 0) {
					startActivity(intent);
				} else {
					Toast.makeText(context, getString(R.string.local_story_on_content), Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case 105:
			case 111:
			case 112:
			case 118:
			case 120:
			case 125:
			case 129:
			case 131:
			case 1200:
			case 1201:
			case 1220:
			case 1500: {
				// These types all open the generic first-level list; "level" 1 marks it as the
				// first level below this menu.
				intent.setClass(context, FirstListActivity.class);
				intent.putExtra("level", 1);
				startActivity(intent);
				break;
			}

			case 113:
			case 124:
			case 1400:
			case 11300: {
				intent.setClass(context, FirstBbsActivity.class);
				intent.putExtra("level", 1);
				startActivity(intent);
				break;
			}

			case 133: {
				intent.setClass(context, RootListActivity.class);
				intent.putExtra("level", 1);
				startActivity(intent);
				break;
			}

			case 127:
			case 1401:
			case 1402:
			case 11301: {
				// Uses the site that BaseSite currently returns, cast to BbsSite, and keeps it for
				// loginSite. When the user is not logged in, the dialog later posts code 100, and
				// since these types are not 1011 or 1012 the handler calls loginSite.
				site = (BbsSite) BaseSite.getSite();
				if (site.isLogin()) {
					intent.setClass(context, FirstBbsActivity.class);
					intent.putExtra("level", 1);
					startActivity(intent);
				} else {
					authHelper.login();
				}
				break;
			}

			case 104: {
				intent.setClass(context, TianYaActivity.class);
				intent.putExtra("level", 1);
				intent.putExtra("params", params);
				startActivity(intent);
				break;
			}

			case 100: {
				intent.putExtra("level", 0);
				// Replaces the string "params" put earlier with the row's integer menu index, so
				// the target reads an int under that key.
				intent.putExtra("params", menuIndex);
				intent.setClass(context, FirstListActivity.class);
				startActivity(intent);
				break;
			}

			case 101: {
				intent.putExtra("level", 0);
				intent.putExtra("params", menuIndex);
				intent.setClass(context, AboutActivity.MainListActivityOld.class);
				startActivity(intent);
				break;
			}

			case 108: {
				intent.setClass(context, SearchActivity.class);
				startActivity(intent);
				break;
			}

			case 109: {
				intent.setClass(context, TopicActivity.class);
				startActivity(intent);
				break;
			}

			case 110: {
				intent.setClass(context, CategoryActivity.class);
				startActivity(intent);
				break;
			}

			case 106: {
				intent.setClass(context, RankingActivity.class);
				startActivity(intent);
				break;
			}

			case 115:
			case 126: {
				intent.setClass(context, SearchBbsActivity.class);
				startActivity(intent);
				break;
			}

			case 1011:
			case 1012: {
				// Gets this type's content source from the application and keeps it in webSite for
				// loginBbs and the registration calls.
				webSite = Gorilla.getInstance().getWebSite(siteType);
				if (webSite.getBBS().isLogin()) {
					intent.putExtra("level", 0);
					intent.putExtra("params", menuIndex);
					intent.setClass(context, AboutActivity.MainListActivityOld.class);
					startActivity(intent);
				} else {
					// Tells the dialog which site type it serves before opening the login form;
					// the credentials then come back as code 100 and go to loginBbs.
					authHelper.setType(siteType);
					authHelper.loginR();
				}
				break;
			}

			case 1010: {
				intent.setClass(context, BlogSearchActivity.class);
				startActivity(intent);
				break;
			}

			case 1221:
			case 1222: {
				intent.setClass(context, JobActivity.class);
				startActivity(intent);
				break;
			}

			case 1040: {
				Logger.debug("count: " + cacheAdapter.getCount("TianYaLocalTable"));
				// Stored stories open only if the table has at least one row; otherwise a toast
				// says there is nothing collected.
				if (cacheAdapter.getCount("TianYaLocalTable") > 0) {
					intent.setClass(context, TianYaLocalActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.no_collect_story), Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case 1320:
			case 1602: {
				intent.setClass(context, RootActivity.class);
				startActivity(intent);
				break;
			}

			case 1322: {
				AudioSite site = AudioSite.getSite();
				// Play history opens only when the audio site reports at least one history entry.
				if (site.getHistoryCount() > 0) {
					intent.setClass(context, PlayHistoryActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(context, context.getString(R.string.no_collect_story), Toast.LENGTH_SHORT).show();
				}
				break;
			}

			case 1323: {
				intent.setClass(context, MyDownloadActivity.class);
				startActivity(intent);
				break;
			}

			case 1324: {
				intent.setClass(context, DownLoadingActivity.class);
				// Sets the same "type" value that was already put above; the extra keeps the same
				// value.
				intent.putExtra("type", siteType);
				startActivity(intent);
				break;
			}

			case 1325: {
				intent.setClass(context, SecondActivity.class);
				startActivity(intent);
				break;
			}

			case 1321:
			case 20022: {
				intent.setClass(context, com.xm.gorilla.audio.ui.SearchActivity.class);
				startActivity(intent);
				break;
			}

			case 1601: {
				intent.setClass(context, FavoriteActivity.class);
				startActivity(intent);
				break;
			}

			case 1600:
			case 1800:
			case 20021: {
				intent.setClass(context, com.xm.gorilla.audio.ui.FirstListActivity.class);
				startActivity(intent);
				break;
			}

			case 132: {
				intent.setClass(context, com.xm.gorilla.audio.ui.FirstListActivity.class);
				startActivity(intent);
				break;
			}

			case 1700: {
				intent.setClass(context, ExpressToolsActivity.class);
				startActivity(intent);
				break;
			}
			
			case 20009: {
				intent.setClass(context, NovelSearchActivity.class);
				startActivity(intent);
				break;
			}
			
			case 20010: {
				intent.setClass(context, NovelCategoryActivity.class);
				startActivity(intent);
				break;
			}
			
			case 13503:{
				intent.setClass(context, NovelBookshelfActivity.class);
				startActivity(intent);
				break;
			}
			
			case 13504:{
				intent.setClass(context, NovelDownloadingActivity.class);
				startActivity(intent);
				break;
			}
			
			// Types with no branch only log an error; nothing starts.
			default:
				Logger.error("error wrong type: " + siteType);
				break;
			}
		}
	}

	/**
	 * Asks webSite's BBS to send a verification code to the phone number; success or failure is
	 * only logged and shows nothing to the user.
	 */
	private void verifyCode3(String phone) {
		Logger.debug("verifyCode code");
		webSite.getBBS().verifyCode(phone, new SimpleCallback() {

			@Override
			public void onSucceed() {
				Logger.debug("success");
			}

			@Override
			public void onFailed() {
				Logger.debug("failed");
			}
		});
	}

	/**
	 * Sends the registration form from the dialog's bundle. Results are posted to the handler as
	 * code 4 on success, 5 with the error text on failure and 3 on network failure, so the UI
	 * changes run on the handler's looper.
	 */
	private void register3(Bundle data) {
		webSite.getBBS().register(data, new LoadCallback() {

			@Override
			public void onSucceed(String info) {
			}

			@Override
			public void onSucceed() {
				handler.obtainMessage(4).sendToTarget();
			}

			@Override
			public void onFailed(String info) {
				Message msg1 = handler.obtainMessage(5);
				msg1.obj = info;
				msg1.sendToTarget();
			}

			@Override
			public void onReload() {
			}

			@Override
			public void onNetWorkFailed() {
				handler.obtainMessage(3).sendToTarget();
			}
		});
	}

	/**
	 * Shows a cancelable, indeterminate progress dialog, then logs in through the site field.
	 * Every callback dismisses the dialog before posting its code. onReload is treated like
	 * success and posts 0, a failure posts 1 with the message text, and a network failure posts 3.
	 */
	private void loginSite(String userName, String passWord) {
		Logger.debug("userName: " + userName);
		progressDialog = ProgressDialog.show(IndexListActivity.this, getString(R.string.loading_tip), this.getString(R.string.mintus_tip), true,
				true);
		site.login(userName, passWord, new RetryLoadCallback() {

			@Override
			public void onSucceed() {
				progressDialog.dismiss();

				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed(String execption) {
				Logger.debug("message: " + execption);
				progressDialog.dismiss();

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = execption;
				msg.sendToTarget();
			}

			@Override
			public void onReload() {
				progressDialog.dismiss();

				Logger.debug("need to reload! here do nothing.");

				handler.sendEmptyMessage(0);
			}

			@Override
			public void onNetWorkFailed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Works like loginSite but uses webSite's BBS; the handler calls it only for types 1011 and
	 * 1012. It also maps a reload to the success code 0.
	 */
	private void loginBbs(String userName, String passWord) {
		Logger.debug("userName: " + userName);
		progressDialog = ProgressDialog.show(IndexListActivity.this, getString(R.string.loading_tip), this.getString(R.string.mintus_tip), true,
				true);
		webSite.getBBS().login(userName, passWord, new RetryLoadCallback() {

			@Override
			public void onSucceed() {
				progressDialog.dismiss();

				handler.sendEmptyMessage(0);
			}

			@Override
			public void onFailed(String execption) {
				Logger.debug("message: " + execption);
				progressDialog.dismiss();

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = execption;
				msg.sendToTarget();
			}

			@Override
			public void onReload() {
				progressDialog.dismiss();

				Logger.debug("need to reload! here do nothing.");

				handler.sendEmptyMessage(0);
			}

			@Override
			public void onNetWorkFailed() {
				progressDialog.dismiss();
				handler.sendEmptyMessage(3);
			}
		});
	}
}
