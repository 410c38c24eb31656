/*
 * Shows a site's first-level forum list in a pull-to-refresh list and hosts the login, logout,
 * register and new-post actions for it. Every network step goes through the shared BbsSite
 * returned by BaseSite.getSite(). Its callbacks turn each outcome into a MSG_ code posted to
 * MyHandler, whose handleMessage does the UI work: dismissing the progress dialog, showing toasts,
 * redrawing rows or reloading the list. ForumDialog reports back the same way, sending codes 100,
 * 101 and 103 with the user's input in a Bundle. refresh() swaps in a fresh cursor from the site
 * whenever the data changes, and the login button's label follows bbsSite.isLogin().
 */
package com.xm.gorilla.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.BbsSite;
import com.xm.gorilla.base.ForumDialog;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class FirstBbsActivity extends Activity implements OnClickListener {

	/**
	 * The MSG_ codes are the what values that MyHandler switches on; each one names an outcome
	 * reported by a site callback.
	 */
	private static final int MSG_LOAD_SUCCEED = 0;
	private static final int MSG_LOAD_FAILED = 1;
	private static final int MSG_LOGIN_SUCCESS = 2;
	private static final int MSG_LOGIN_FAIL = 3;
	private static final int MSG_LOGIN_RELOAD = 4;
	private static final int MSG_NETWORK_FAIL = 5;
	private static final int MSG_LOAD_MORE_FAILED = 6;
	private static final int MSG_POST_NEW_SUCCESS = 7;
	private static final int MSG_POST_NEW_FAILED = 8;
	private static final int MSG_REGISTER_SUCCESS = 9;
	private static final int MSG_REGISTER_FAILED = 10;
	private static final int MSG_POST_REPLY_ERROR = 11;
	private static final int MSG_LOGOUT_SUCCESS = 12;
	private static final int MSG_AUTOLOGIN_SUCCESS = 13;
	private static final int MSG_LOGOUT_RELOAD = 14;
	private static final int MSG_REGISTER_MESSAGE_SUCCESS = 15;
	private static final int MSG_LOGIN_SUCCESS_LOAD_PAGE = 16;
	private static final int MSG_BEFORE_POST_SUCCESS = 17;
	private static final int MSG_BEFORE_FAILED = 18;
	
	
	/**
	 * Set in showBt(); updateBt() switches its label between logout and login, so showBt() must
	 * run before the first updateBt().
	 */
	Button loginBt;
	private Context mContext;
	private String mTitle;
	/**
	 * Cursor the adapter currently shows; refresh() closes it before taking the next one from the
	 * site.
	 */
	private Cursor mCursor;
	
	private CursorListAdapter2 firstListAdapter;
	
	
	private ListView mActualListView;
	/**
	 * Loading row that the scroll listener adds as a footer while more pages exist; refresh()
	 * removes it once rows are present.
	 */
	private View mLoadingLayout;

	private BbsSite bbsSite;
	private ForumDialog mInfoDialog;
	private Button mPostBt;
	
	/**
	 * Replaced by each long operation (first load, login, logout, post, register); the callbacks
	 * dismiss whichever dialog is current.
	 */
	private ProgressDialog mProgressDialog;
	private int mType;
	/**
	 * Last credentials entered in the login dialog, stored from message 100 before login() is
	 * called.
	 */
	private String userName;
	private String passWord;
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity;
	 * callbacks post here instead of touching views directly.
	 */
	private MyHandler mHandler = new MyHandler(this);
	
	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a closed
	 * activity reachable.
	 */
	static class MyHandler extends Handler {
		private WeakReference<FirstBbsActivity> mOuter;
		
		public MyHandler(FirstBbsActivity activity) {
			mOuter = new WeakReference<FirstBbsActivity>(activity);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			FirstBbsActivity theOuter = mOuter.get();
			switch (msg.what) {
			case MSG_LOAD_SUCCEED: {
				theOuter.mProgressDialog.dismiss();
				// The first load, paging and reloads all end here; refresh() rereads the rows from
				// the site.
				theOuter.refresh();
				break;
			}
			case MSG_LOAD_FAILED: {
				theOuter.mProgressDialog.dismiss();
				// arg1 is a string resource ID from getNoNetWorkStringID(), so makeText's int
				// overload looks up the text. The activity then closes, because it has no list to
				// show.
				int errorId = msg.arg1;
				Toast.makeText(theOuter.mContext,
						errorId, Toast.LENGTH_SHORT).show();
				theOuter.finish();
				break;
			}
			case MSG_NETWORK_FAIL: {
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_LOGIN_SUCCESS: {
				Logger.debug("MSG_LOGIN_SUCCESS");

				theOuter.updateBt();
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.amhl_login_success), Toast.LENGTH_SHORT).show();
				
				break;
			}
			case MSG_AUTOLOGIN_SUCCESS: {
				Logger.debug("MSG_AUTOLOGIN_SUCCESS");
				theOuter.updateBt();
				break;
			}
			case MSG_LOGIN_RELOAD: {

				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.amhl_login_success), Toast.LENGTH_SHORT).show();
				
				// The site asked for a full reload after login, so the rows are fetched again
				// instead of only relabeling the button.
				theOuter.reloadFirstList();
				break;
			}
			case MSG_LOGIN_FAIL : {
				// obj carries the failure text passed to the site callback's onFailed(message).
				String errorMessage = (String)msg.obj;
				Toast.makeText(theOuter.mContext,
						errorMessage, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_LOGOUT_SUCCESS: {
				Logger.debug("MSG_LOGOUT_SUCCESS");
				
				// ZdBBS rebuilds the list from the logout answer, so the rows are read again
				// (refresh also updates the buttons).
				theOuter.refresh();
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.amhl_logout_success_tip), Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_LOGOUT_RELOAD: {
				theOuter.reloadFirstList();
				break;
			}
			case MSG_POST_NEW_SUCCESS: {
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.post_new_success), Toast.LENGTH_SHORT).show();
				// The list is reloaded so the new thread appears.
				theOuter.reloadFirstList();
				break;
			}
			case MSG_POST_NEW_FAILED: {
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_REGISTER_SUCCESS : {
				
				theOuter.updateBt();
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.register_success_tip), Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_REGISTER_FAILED : {
				
				String message = (String)msg.obj;
				Logger.debug(message);
				Toast.makeText(theOuter.mContext,
						message, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_REGISTER_MESSAGE_SUCCESS : {
				
				theOuter.updateBt();
				// obj carries the site's own success text, shown instead of the fixed register
				// tip.
				String message = (String)msg.obj;
				Toast.makeText(theOuter.mContext,
						message, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_POST_REPLY_ERROR : {
				String message = (String)msg.obj;
				Toast.makeText(theOuter.mContext,
						message, Toast.LENGTH_SHORT).show();
				break;
			}
			case MSG_LOGIN_SUCCESS_LOAD_PAGE: {
				Logger.debug("MSG_LOGIN_SUCCESS_LOAD_PAGE");

				// Starts a fresh first-page load through loadPage().
				theOuter.loadPage();
				break;
			}
			case MSG_BEFORE_POST_SUCCESS: {
				
				// beforePostNew() allowed posting, so the dialog's new-post form opens; its input
				// comes back as code 101.
				theOuter.mInfoDialog.postNew();
				break;
			}
			case MSG_BEFORE_FAILED: {
				Toast.makeText(theOuter.mContext,
						theOuter.getString(R.string.amhl_no_right), Toast.LENGTH_SHORT).show();
				break;
			}
			// login request sent by the info dialog
			case 100: {
				// The dialog's Bundle holds the user name under arg1 and the password under arg2.
				theOuter.userName = msg.getData().getString("arg1");
				theOuter.passWord = msg.getData().getString("arg2");
				theOuter.login(theOuter.userName, theOuter.passWord);
				break;
			}
			// new post request sent by the info dialog
			case 101: {
				
				Logger.debug("MSG_POST_NEW");
				Bundle arg = msg.getData();
				// Here arg1 is the subject and arg2 the message body.
				String subject = arg.getString("arg1");
				String message = arg.getString("arg2");
				theOuter.postNew(subject, message);
				
				break;
			}
			// register request sent by the info dialog
			case 103: {
				
				Bundle data = msg.getData();
				// The whole Bundle goes to the site's register(), which picks out the fields it
				// needs.
				theOuter.register(data);
				
				break;
			}
			default:
				Logger.error("wrong message.");
				break;
			}

			super.handleMessage(msg);
		}
	};

	
	/**
	 * Reads the title from the Intent, builds the custom title bar and the list, and wires the
	 * list listeners. It then binds the shared site, sets up the buttons, tries auto-login and
	 * starts the first page load behind a cancelable progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("onCreate");
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", -1);
		mTitle = intent.getStringExtra("title");
		
		Logger.debug("title: " + mTitle);
		// requestWindowFeature must come before setContentView, or Android throws; the custom
		// title layout is set once the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pull_list_button_button);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview_button);
		
		TextView classNamet = (TextView)this.findViewById(R.id.textview_tx);
		classNamet.setText(mTitle);
		mContext = this;
		
		// The dialog gets mHandler, so user input comes back as messages 100, 101 and 103.
		mInfoDialog = new ForumDialog(this, mHandler);
		
		View loadingLayout = LayoutInflater.from(mContext).inflate(R.layout.loading_item, null);
		mLoadingLayout = loadingLayout;

		PullToRefreshListView pullRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Only pull-from-end is enabled; paging is also driven by the scroll listener below.
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mActualListView = pullRefreshList.getRefreshableView();
		
		mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Logger.debug("onFirstListItemClick: position");
				// Rows without a URL are ignored. When the site requires login and the user is
				// logged out, the login dialog opens instead of the thread.
				if (!bbsSite.firstListItemHasURL(id)) {
					
					Logger.error("wrong no url.");
				} else {
					if (!bbsSite.needLogin()) {

						bbsSite.onFirstListItemClick(id, mContext);
					} else {
						
						if (!bbsSite.isLogin()) {

							mInfoDialog.login();
						} else {

							bbsSite.onFirstListItemClick(id, mContext);
						}
					}
				}

			}
		});
		
		mActualListView.setOnScrollListener(new OnScrollListener() {

			// Set when the last row comes into view and more pages exist; it is cleared on the
			// next idle state, so each stop at the bottom triggers one page load.
			private boolean isLastRow = false;
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					isLastRow = false;
					Logger.debug("onScrollStateChanged: get next page");
					loadDataMore();
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// One past the index of the last visible row. For example, first 10 with 8 visible
				// and 18 total gives 18 == 18, so the list is at the bottom. The > 0 test skips an
				// empty list, where 0 == 0.
				int preLastIndex = firstVisibleItem + visibleItemCount;
				if (preLastIndex > 0 && preLastIndex == totalItemCount){
					// is sliding to the bottom

					if (bbsSite.hasMoreFirstList()) {
						isLastRow = true;

						// The footer is added only while exactly one footer is present; once
						// added, the count is 2, so later scroll events do not add it again.
						if (mActualListView.getFooterViewsCount() == 1) {
							
							mActualListView.addFooterView(mLoadingLayout);
							Logger.debug("onScroll is last row");
						}
					}
				}
			}
		});
		
		// bbsSite is assigned only here. The listeners above use it only when events fire, but
		// showBt() and updateBt() need it right away.
		bbsSite = (BbsSite) BaseSite.getSite();
		bbsSite.firstListInit();
		
		mInfoDialog.setType(Gorilla.getInstance().getType());
		
		// buttons
		showBt();
		updateBt();
		
		// Auto-login runs alongside the page load; its success only relabels the button.
		if (!bbsSite.isLogin()) {

			autoLogin();
		}
			
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip), true,
				true);
		// Cancelling the first load's dialog leaves the screen rather than showing an empty list.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		
		// The result comes back as MSG_LOAD_SUCCEED, which closes this dialog and fills the list,
		// or as MSG_LOAD_FAILED, which closes the activity.
		loadPage();
	}
	
	/**
	 * Finds and wires the title and bottom buttons. The post button is hidden when the site does
	 * not show it, and the second bottom button is hidden in every case.
	 */
	private void showBt() {
		
		// post
		mPostBt = (Button)findViewById(R.id.pull_first_bt);
		mPostBt.setOnClickListener(this);
		if (!bbsSite.isPostBtShow()) {
			
			mPostBt.setVisibility(View.GONE);
			
			Logger.debug("post gone");
		} else {
			
			Logger.debug("display post");
		}
		
		// login
		loginBt = (Button)findViewById(R.id.first_bt);

        // The same button logs out when logged in and opens the login dialog otherwise, matching
        // the label set by updateBt().
        loginBt.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				if (bbsSite.isLogin()) {
					
					// logout
					logout();
					
				} else {
					
					mInfoDialog.login();
				}
			}
		});
        
        // register
		Button registerBt = (Button)findViewById(R.id.second_bt);

		registerBt.setOnClickListener(this);
		
		registerBt.setText(R.string.register);
		

		Button initBt = (Button)findViewById(R.id.pull_second_bt);
		initBt.setVisibility(View.GONE);
	}
	
	private void updateBt() {
		
		if (bbsSite.isLogin()) {
			
			loginBt.setText(R.string.amhl_logout);
		} else {
			
			loginBt.setText(R.string.more_login);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy");
	}
	
	/**
	 * Handles the post and register buttons; the login button has its own listener in showBt().
	 */
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.pull_first_bt: {
			
			if (!bbsSite.isLogin()) {
				
				mInfoDialog.login();
			} else {
				
				if (bbsSite.isPostBtShow()) {

					// The site checks posting rights first; the answer comes back as
					// MSG_BEFORE_POST_SUCCESS or MSG_BEFORE_FAILED.
					bbsSite.beforePostNew(new Callbacks.SimpleCallback() {
						
						public void onSucceed() {
							mHandler.obtainMessage(MSG_BEFORE_POST_SUCCESS).sendToTarget();
						}
						
						public void onFailed() {
							Logger.error("error failed.");
							mHandler.obtainMessage(MSG_BEFORE_FAILED).sendToTarget();
						}
					});
				}
			}
			break;
		}
		case R.id.second_bt: {

			
			// Sites whose registration needs verification only get a toast; the others open the
			// dialog's register form, which answers with code 103.
			if (bbsSite.registerNeedVerification()) {

				Toast.makeText(mContext,
						getString(R.string.not_funciton), Toast.LENGTH_SHORT).show();
			} else {
				
				mInfoDialog.register();
			}
			break;
			
		}
		default:
			
			break;
		}
	}
	
	/**
	 * Fetches the first page; on failure, the site's no-network string ID rides in arg1.
	 */
	private void loadPage() {

		bbsSite.loadFirstList(new Callbacks.SimpleCallback() {
			
			public void onSucceed() {
				Logger.debug("onSucceed");
				mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
			}
			
			public void onFailed() {
				Logger.debug("onFailed");
				Message message = mHandler.obtainMessage(MSG_LOAD_FAILED);
				message.arg1 = bbsSite.getNoNetWorkStringID();
				message.sendToTarget();
			}
		});
	}
	
	/**
	 * Fetches the next page and reuses MSG_LOAD_SUCCEED to redraw. A failure is only logged, so
	 * the loading footer stays in place.
	 */
	private void loadDataMore() {
		
		bbsSite.loadFirstListMore(new Callbacks.SimpleCallback() {
			
			public void onSucceed() {
				Logger.debug("onSucceed");
				mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
			}
			
			public void onFailed() {
				Logger.debug("onFailed");
			}
		});
	}

	/**
	 * The old cursor is closed before it is replaced. When the new cursor is empty, the adapter
	 * is handed it too and the footer is left as it was.
	 */
	private void refresh() {
		
		if ((mCursor != null) && !mCursor.isClosed()) {
			
			mCursor.close();
		}

		// The new cursor comes from the site on every call; the old one was closed just above.
		mCursor = bbsSite.getFirstListCursor();
		
		Logger.debug("refresh: " + mCursor.getCount());
		// When rows exist, the footer goes, and the adapter is created on the first call and only
		// handed the new cursor afterwards.
		if (mCursor.getCount() > 0) {
			mActualListView.removeFooterView(mLoadingLayout);
		
			if (firstListAdapter == null) {
				
				firstListAdapter = new CursorListAdapter2(
						mContext, mCursor, true);
				mActualListView.setAdapter(firstListAdapter);
				mActualListView.setSelection(1);
			} else {
				
				firstListAdapter.changeCursor(mCursor);
			}
		} else if (firstListAdapter != null) {
			firstListAdapter.changeCursor(mCursor);
		}
		
		// Login state can change together with the data, so the button label is set again.
		updateBt();
		return;
	}
	
	/**
	 * Tries a stored login without a dialog. Only success and network failure post messages;
	 * reload requests and other failures pass silently.
	 */
	private void autoLogin() {
		Logger.debug("autoLogin");
		if (!bbsSite.isLogin()) {
		
			Logger.debug("autoLogin go");
			bbsSite.autoLogin(new Callbacks.RetryLoadCallback() {
				
				public void onSucceed() {
					Logger.debug("success");
					mHandler.obtainMessage(MSG_AUTOLOGIN_SUCCESS).sendToTarget();
				}
				
				public void onReload() {
	
				}
				
				public void onNetWorkFailed() {
					
					mHandler.obtainMessage(MSG_NETWORK_FAIL).sendToTarget();
				}
				
				public void onFailed(String message) {
				}
			});
		} else {

			loadPage();
		}
	}
	
	/**
	 * Runs from message 100 behind its own progress dialog. The site answers with success, a
	 * request to reload the list, a network error or a failure text.
	 */
	private void login(String userName, String passWord) {
		Logger.debug("userName: " + userName);
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip), true,
				true);
			bbsSite.login(userName, passWord, new Callbacks.RetryLoadCallback() {
				
				public void onSucceed() {
					mProgressDialog.dismiss();
					mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
				}
				
				public void onReload() {
					mProgressDialog.dismiss();
					Logger.debug("need to reload!");
					mHandler.sendEmptyMessage(MSG_LOGIN_RELOAD);
				}
				
				public void onNetWorkFailed() {
					mProgressDialog.dismiss();
					mHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
				}
				
				public void onFailed(String message) {
					Logger.debug("message: " + message);
					mProgressDialog.dismiss();
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_LOGIN_FAIL;
					msg.obj = message;
					msg.sendToTarget();
				}
			});
	}
	
	/**
	 * Asks the site to fetch the list again from scratch. The results use the same messages as
	 * loadPage(), so a failure here also closes the activity.
	 */
	private void reloadFirstList() {

		bbsSite.reloadFirstList(new Callbacks.SimpleCallback() {
			
			public void onSucceed() {
				Logger.debug("onSucceed");
				mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
			}
			
			public void onFailed() {
				Logger.debug("onFailed");
				Message message = mHandler.obtainMessage(MSG_LOAD_FAILED);
				message.arg1 = bbsSite.getNoNetWorkStringID();
				message.sendToTarget();
			}
		});
	}
	
	/**
	 * Network and other failures only close the dialog, leaving the login state and label
	 * unchanged.
	 */
	private void logout() {

		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip), true,
				true);
		bbsSite.logout(new Callbacks.RetryLoadCallback() {

			
			public void onSucceed() {

				mProgressDialog.dismiss();
				mHandler.obtainMessage(MSG_LOGOUT_SUCCESS).sendToTarget();
			}

			
			public void onReload() {

				mProgressDialog.dismiss();
				Logger.debug("need to reload!");
				mProgressDialog.dismiss();
				mHandler.sendEmptyMessage(MSG_LOGOUT_RELOAD);
			}
			
			public void onNetWorkFailed() {
				
				mProgressDialog.dismiss();
			}

			public void onFailed(String arg0) {
				
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * On failure, the subject and message are saved as site drafts so the typed text is kept;
	 * success clears those drafts. onError shows the site's own error text.
	 */
	private void postNew(final String subject, final String message) {
		Logger.debug("postNew in");
		Logger.debug("postNew subject: " + subject);
		Logger.debug("postNew message: " + message);
		
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip), true,
				true);
		bbsSite.postNew(subject, message, new Callbacks.ResultCallback() {

			
			public void onSucceed() {
				
				Logger.debug("success");
				mProgressDialog.dismiss();
				
				bbsSite.clearPostDraftSubject();
				bbsSite.clearPostDraftMessage();
				
				mHandler.sendEmptyMessage(MSG_POST_NEW_SUCCESS);
			}
			
			public void onFailed() {

				Logger.debug("failed!");
				mProgressDialog.dismiss();
				
				bbsSite.saveSubject2Draft(subject);
				bbsSite.saveMessage2Draft(message);
				
				mHandler.sendEmptyMessage(MSG_POST_NEW_FAILED);
			}

			public void onError(String errorMessage) {
				Logger.debug("on error!");
				mProgressDialog.dismiss();
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_POST_REPLY_ERROR;
				msg.obj = errorMessage;
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * Hands this context and the title to the site's reLoadFirstList, then closes this screen.
	 */
	private void reloadPost() {
		Logger.debug("reloadPost");
		
		bbsSite.reLoadFirstList(mContext, mTitle);
		
		finish();
	}
	
	/**
	 * There are two success forms: without text, the button is relabeled and a fixed tip is shown;
	 * with text, the site's message is shown. A reload only closes the dialog.
	 */
	private void register(Bundle bundle) {
		Logger.debug("register in");
		
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.loading_tip), getString(R.string.mintus_tip), true,
				true);
		bbsSite.register(bundle, new Callbacks.LoadCallback() {

			
			public void onSucceed() {
				mProgressDialog.dismiss();
				mHandler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
			}
			
			public void onSucceed(String message) {
				mProgressDialog.dismiss();
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_REGISTER_MESSAGE_SUCCESS;
				msg.obj = message;
				msg.sendToTarget();
			}

			public void onReload() {
				mProgressDialog.dismiss();
			}

			public void onNetWorkFailed() {
				mProgressDialog.dismiss();
				
				mHandler.sendEmptyMessage(MSG_NETWORK_FAIL);
			}

			public void onFailed(String message) {
				mProgressDialog.dismiss();
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_REGISTER_FAILED;
				msg.obj = message;
				msg.sendToTarget();
			}
		});
	}
}
