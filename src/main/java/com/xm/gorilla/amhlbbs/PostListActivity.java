/*
 * Shows one page of forum post rows cached in the table named by the launching intent, and fetches
 * the page first when the cache holds no rows for its URL. Rows are looked up by the string form
 * of the page URL's hashCode, so each distinct URL (base plus optional params) has its own slice
 * of the cache. Repository callbacks do not touch views; they post numbered messages to
 * PostHandler, whose switch drives refreshing, error toasts, login, posting and page jumps.
 * Tapping a row branches on its type column to open a thread, descend into a sub-list, start a new
 * post or pick a page.
 */
package com.xm.gorilla.amhlbbs;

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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class PostListActivity extends Activity {

    private Context mContext;

    /**
     * Credentials are stored when message 100 arrives, so that message 8 (a login that asks to be
     * reloaded) can retry with the same pair.
     */
    private String mUserName;
    private String mPassWord;
    /**
     * Forum level from the "level" extra, or -1 when the extra is absent; it is passed unchanged
     * to loadPostList and to every screen this one starts.
     */
    private int mForumId;
    /**
     * mBaseURL is the page address without params; mURL is the address actually loaded and the
     * source of the cache key.
     */
    private String mBaseURL;
    private String mURL;
    /**
     * Cursor over the cached rows for mURL. The adapter shows the same cursor, so a click position
     * indexes the row on screen; it is replaced on each refresh and closed in onDestroy.
     */
    private Cursor mCursor;
    private ListView listView;
    private ProgressDialog progressDialog;
    private AmhlBbs repository;
    private String mTable;
    private BbsDialog mActions;
    /**
     * URL of the type 2 row last tapped while logged in; postNew builds the submit address from
     * it.
     */
    private String mPostURL;

    /**
     * Created during activity construction on the main thread, so messages posted from repository
     * callbacks are handled on that thread.
     */
    private PostHandler handler = new PostHandler(this);

    static class PostHandler extends Handler {

        /**
         * Weak reference, so a queued message does not keep a finished activity alive.
         */
        private WeakReference<PostListActivity> mActivity;

        public PostHandler(PostListActivity activity) {
            mActivity = new WeakReference<PostListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PostListActivity activity = mActivity.get();
            // Codes 0, 1, 3, 4, 5, 6, 7 and 8 are sent from this class; 100, 102 and 103 carry
            // dialog input and are not sent here, since the handler is handed to BbsDialog in
            // onCreate.
            switch (msg.what) {
                case 0:
                    activity.refreshList();
                    break;
                // Sent when the first load fails; with an empty list there is nothing to show, so
                // the screen finishes after the toast.
                case 1:
                    Toast.makeText(activity.mContext, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 3:
                    activity.reloadPost();
                    break;
                case 103: {
                    Logger.debug("MSG_POST_NEW");
                    // The bundle carries the subject as arg1 and the message as arg2.
                    Bundle data = msg.getData();
                    activity.postNew(data.getString("arg1"), data.getString("arg2"));
                    break;
                }
                case 4:
                    Toast.makeText(activity.mContext, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5: {
                    Toast.makeText(activity.mContext, activity.getString(R.string.amhl_login_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case 6: {
                    String tip = (String) msg.obj;
                    Toast.makeText(activity.mContext, tip, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 100: {
                    // The credentials are stored in the fields before the login, so code 8 can
                    // reuse them.
                    Bundle data = msg.getData();
                    activity.mUserName = data.getString("arg1");
                    activity.mPassWord = data.getString("arg2");
                    activity.login(activity.mUserName, activity.mPassWord);
                    break;
                }
                case 7:
                    Toast.makeText(activity.mContext, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Login asked to be reloaded: repeat it with the last stored credentials.
                case 8: {
                    activity.login(activity.mUserName, activity.mPassWord);
                    break;
                }
                case 102:
                    // arg1 holds the chosen page number.
                    activity.jumpToPage(msg.arg1);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate in");
        Intent intent = getIntent();
        mForumId = intent.getIntExtra("level", -1);
        mBaseURL = intent.getStringExtra("url");
        String params = intent.getStringExtra("params");
        mTable = intent.getStringExtra("table");
        String title = intent.getStringExtra("title");
        // Params are appended to the base, e.g. base plus "&page=2" from jumpToPage; the result is
        // both the URL that is loaded and the value hashed for the cache key.
        if (params != null) {
            mURL = mBaseURL + params;
        } else {
            mURL = mBaseURL;
        }
        Logger.debug("mFid: " + mForumId);
        Logger.debug("mURL: " + mURL);
        Logger.debug("mBaseURL: " + mBaseURL);
        Logger.debug("mParam: " + params);
        Logger.debug("mTable: " + mTable);
        setTitle(title);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hxyl_list);
        mContext = this;
        mActions = new BbsDialog(this, handler);

        listView = (ListView) findViewById(R.id.hxyl_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long id) {
                // Moves the shared cursor, so the reads below and the helpers called from the
                // switch all see the tapped row.
                mCursor.moveToPosition(position);
                int type = mCursor
                        .getInt(mCursor.getColumnIndex("type"));
                Logger.debug("i: " + position);
                Logger.debug("type: " + type);
                switch (type) {
                    case 0:
                        openItem();
                        break;
                    case 1:
                        openFirstList();
                        break;
                    case 2:
                        // New posts require a login; without one the login dialog is shown
                        // instead.
                        if (repository.isLogin()) {
                            mPostURL = mCursor.getString(mCursor.getColumnIndex("url"));
                            Logger.debug("mPostURL: " + mPostURL);
                            mActions.postNew();
                        } else {
                            mActions.login();
                        }
                        break;
                    case 3:
                        jump();
                        break;
                    default:
                        Logger.error("wrong type!");
                        break;
                }
            }
        });
        repository = new AmhlBbs(this, mTable);
        mCursor = Gorilla
                .getInstance()
                .getCacheAdapter()
                .getCursor(mTable, "hashcode", String.valueOf(mURL.hashCode()));
        // A cache hit shows the rows at once with no network request; otherwise a cancellable
        // progress dialog covers the fetch.
        if (mCursor.getCount() > 0) {
            refreshList();
        } else {
            progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                    getString(R.string.mintus_tip), true, true);
            // Cancelling the dialog abandons the screen rather than leaving an empty list.
            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // Success re-reads the cache through message 0; failure sends 1, which closes the
            // screen.
            repository.loadPostList(mForumId, mURL, new SimpleCallback() {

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
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
    }

    /**
     * Closes the previous cursor before querying again, so only one stays open, then installs a
     * new adapter over the fresh cursor, so that clicks index the rows the list shows.
     */
    private void refreshList() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = Gorilla
                .getInstance()
                .getCacheAdapter()
                .getCursor(mTable, "hashcode", String.valueOf(mURL.hashCode()));
        Logger.debug("refresh size: " + mCursor.getCount());
        CursorListAdapter listAdapter = new CursorListAdapter(this, mCursor);
        listView.setAdapter(listAdapter);
    }

    /**
     * Starts a new list for the row's URL, resolved by AmhlBbs.getURL, and finishes this one so
     * Back skips the parent list. No params are passed, so the new screen's mURL is the resolved
     * URL itself. A null or empty URL only logs.
     */
    private void openFirstList() {
        Logger.debug("loadFirstList");
        String url = mCursor.getString(mCursor.getColumnIndex("url"));
        if (url == null || url.length() <= 0) {
            Logger.error("url is null!");
            return;
        }
        url = AmhlBbs.getURL(url);
        Logger.debug("url: " + url);
        Intent intent = new Intent();
        intent.putExtra("table", mTable);
        intent.putExtra("level", mForumId);
        intent.putExtra("url", url);
        intent.setClass(mContext, PostListActivity.class);
        startActivity(intent);
        finish();
    }

    private void jump() {
        mActions.jump();
    }

    /**
     * Passes the base URL and the page param separately, so the new screen rebuilds mURL as base
     * plus param; page 3, for example, gives "&page=3". Unlike openFirstList, it leaves this
     * screen on the back stack.
     */
    private void jumpToPage(int page) {
        String param = "&page=" + page;
        Logger.debug("jumpPage param: " + param);
        Intent intent = new Intent();
        intent.putExtra("table", mTable);
        intent.putExtra("level", mForumId);
        intent.putExtra("url", mBaseURL);
        intent.putExtra("params", param);
        intent.setClass(mContext, PostListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the thread view for the tapped row, then records that row in history through the same
     * cursor position.
     */
    private void openItem() {
        Logger.debug("loadItem");
        String url = AmhlBbs.getURL(mCursor.getString(mCursor
                .getColumnIndex("url")));
        Logger.debug("url: " + url);
        Intent intent = new Intent();
        intent.putExtra("table", mTable);
        intent.putExtra("level", mForumId);
        intent.putExtra("url", url);
        intent.setClass(mContext, PostContentActivity.class);
        startActivity(intent);
        repository.save2History(mCursor, mForumId, false);
    }

    /**
     * Drafts are cleared only on success and saved on failure, so the subject and message of a
     * failed post are kept. Success posts 3 to open the reloaded thread; failure only posts 4 for
     * a toast.
     */
    private void postNew(final String sub, final String msg) {
        Logger.debug("postNew in");
        // mPostURL is set when a type 2 row is tapped while logged in, before the post dialog
        // opens.
        String packetURL = AmhlBbs.getURL(mPostURL);
        Logger.debug("postNew url: " + packetURL);
        Logger.debug("postNew subject: " + sub);
        Logger.debug("postNew message: " + msg);
        progressDialog = ProgressDialog
                .show(this, getString(R.string.loading_tip),
                        getString(R.string.mintus_tip), true, true);
        repository.postNew(packetURL, sub, msg, new SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("success");
                progressDialog.dismiss();
                AmhlBbs.clearPostSubjectDraft();
                AmhlBbs.clearPostMessageDraft();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onFailed() {
                Logger.debug("failed!");
                progressDialog.dismiss();
                AmhlBbs.savePostSubjectDraft(sub);
                AmhlBbs.savePostMessageDraft(msg);
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Opens the content screen at the address repository.getReloadURL() returns, flagged as a
     * reload and carrying this list's URL as referURL.
     */
    private void reloadPost() {
        Logger.debug("reloadPost");
        String packetURL = repository.getReloadURL();
        packetURL = AmhlBbs.getURL(packetURL);
        Logger.debug("url: " + packetURL);
        Intent intent = new Intent();
        intent.putExtra("table", mTable);
        intent.putExtra("level", mForumId);
        intent.putExtra("url", packetURL);
        intent.putExtra("reload", true);
        intent.putExtra("referURL", mURL);
        intent.setClass(mContext, PostContentActivity.class);
        startActivity(intent);
    }

    /**
     * Each of the four callback outcomes dismisses the progress dialog and then posts a code: 5
     * for success, 6 for failure with its description in obj, 8 for a retry, 7 for network
     * failure.
     */
    private void login(String user, String pass) {
        Logger.debug("userName: " + user);
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
        repository.login(user, pass, new RetryLoadCallback() {

            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onFailed(String desc) {
                Logger.debug("message: " + desc);
                progressDialog.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 6;
                msg.obj = desc;
                msg.sendToTarget();
            }

            @Override
            public void onReload() {
                progressDialog.dismiss();
                Logger.debug("need to reload!");
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onNetWorkFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(7);
            }

        });
    }

}
