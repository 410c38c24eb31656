/*
 * Screen that shows a site's first list in a pull-to-refresh list, with buttons to read items
 * aloud, post, and log in or out. Each network action calls a RegisterSite method with a callback
 * that only posts an integer code to JobHandler, and the handler does the UI work on the main
 * thread: toasts, list refresh, the account label, and chained steps such as autoLogin after
 * registration. Some codes carry a String in msg.obj, and others carry a Bundle in msg.getData().
 * The shared progressDialog field holds one dialog at a time, and the cursor field holds the
 * list's current cursor.
 */
package com.xm.gorilla.job;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ForumDialog;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.site.ReadDialog;
import com.xm.gorilla.site.RegisterSite;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.StringUtils;

public class JobActivity extends Activity {

    private Context context;
    /**
     * Built as a field, so it binds to the thread that constructs the activity, which is the main
     * thread. The callbacks below report through it instead of touching views from their own
     * threads.
     */
    private JobHandler handler = new JobHandler(this);
    /**
     * One shared field: each operation replaces it with a new dialog, and a callback dismisses
     * whichever dialog the field holds when the callback runs.
     */
    private ProgressDialog progressDialog;
    private Button autoReadButton;
    private Button postButton;
    private Button accountButton;
    private View loadingView;
    /**
     * One past the last visible row; it equals the total item count when the bottom of the list is
     * on screen.
     */
    private int lastVisibleIndex;
    private ListView listView;
    private RegisterSite site;
    /**
     * Owned here: refreshList closes the previous cursor before it takes a new one from the site.
     */
    private Cursor cursor;
    private CursorListAdapter2 adapter;
    private ReadDialog newsReader;
    private ForumDialog jobService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCrate in");
        context = this;
        // requestWindowFeature must come before setContentView, and the custom title layout is set
        // after it, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pull_list_button_button);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview_button);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated once and reused as the loading footer, which onScroll adds and refreshList
        // removes.
        loadingView = inflater.inflate(R.layout.loading_item, null);
        //read news aloud
        newsReader = new ReadDialog(this, handler);
        String title = getIntent().getStringExtra("title");
        TextView titleText = (TextView) findViewById(R.id.textview_tx);
        if (!StringUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        //init site
        site = (RegisterSite) BaseSite.getSite();
        site.firstListInit();
        //post jobInfo
        jobService = new ForumDialog(this, handler);
        PullToRefreshListView refreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only the bottom end can be pulled; loading more pages is driven by the scroll listener
        // below.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = refreshView.getRefreshableView();
        refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row id, not the position, for the site to look up.
                site.onFirstListItemClick(id, context);
            }
        });
        //scroll setting
        refreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the bottom row comes into view and consumed at the next idle state, so a
            // scroll that reaches the end issues one load instead of one per onScroll callback.
            private boolean autoloading = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (autoloading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    autoloading = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    loadMoreList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
                // Example: first 10, 8 visible and a total of 18 gives 18 == 18, so the bottom is
                // showing. The check lastVisibleIndex > 0 excludes an empty list, where both
                // values are 0.
                if (lastVisibleIndex > 0 && lastVisibleIndex == totalItemCount) {
                    if (adapter != null && site.hasMoreFirstList()) {
                        autoloading = true;
                        // The footer is added only while exactly one footer is present, so
                        // repeated onScroll calls at the bottom do not stack it.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(loadingView);
                            Logger.debug("onScroll is last row");
                        }
                    }
                }
            }
        });
        //listen to long click event
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("long click: " + position);
                if (TtsChecker.hasTTS(context))
                    newsReader.newsRead(position - 1);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        setupButtons();
        // autoLogin runs in the background while loadFirstList starts right away, so the list can
        // load before the login result arrives.
        if (!site.isLogin()) {
            autoLogin();
        }
        loadFirstList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps results to codes: plain success posts 9 and success with text posts 11, and both then
     * run autoLogin. Failure posts 10 with the error text, network failure posts 5, and onReload
     * only closes the dialog.
     */
    private void register(final Bundle data) {
        Logger.debug("register in");
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        site.register(data, new Callbacks.LoadCallback() {
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(9);
            }

            @Override
            public void onSucceed(String message) {
                progressDialog.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.obj = message;
                msg.sendToTarget();
            }

            @Override
            public void onFailed(String error) {
                progressDialog.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = error;
                msg.sendToTarget();
            }

            @Override
            public void onReload() {
                progressDialog.dismiss();
            }

            @Override
            public void onNetWorkFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Bundle keys arg1, arg2 and arg3 feed the subject, phone and message drafts. On success the
     * subject and message drafts are cleared but the phone is saved; on failure or error all three
     * are saved before the code is posted.
     */
    private void postNew(final Bundle data) {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        site.postNew(data, new Callbacks.ResultCallback() {
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                site.clearPostDraftSubject();
                site.clearPostDraftMessage();
                //save draft
                site.savePhone2Draft(data.getString("arg2"));
                handler.sendEmptyMessage(16);
            }

            @Override
            public void onFailed() {
                progressDialog.dismiss();
                //save draft
                site.saveSubject2Draft(data.getString("arg1"));
                site.savePhone2Draft(data.getString("arg2"));
                site.saveMessage2Draft(data.getString("arg3"));
                handler.sendEmptyMessage(5);
            }

            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                //save draft
                site.saveSubject2Draft(data.getString("arg1"));
                site.savePhone2Draft(data.getString("arg2"));
                site.saveMessage2Draft(data.getString("arg3"));
                handler.obtainMessage(17, message).sendToTarget();
            }
        });
    }

    /**
     * Success posts 2, which refreshes the account button and shows a toast. Failure posts 3 with
     * the error text, reload posts 4, and network failure posts 5.
     */
    private void login(String userName, String passWord) {
        Logger.debug("userName: " + userName);
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        site.login(userName, passWord, new Callbacks.RetryLoadCallback() {
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailed(String error) {
                Logger.debug("message: " + error);
                progressDialog.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = error;
                msg.sendToTarget();
            }

            @Override
            public void onReload() {
                progressDialog.dismiss();
                Logger.debug("need to reload!");
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onNetWorkFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * The label shows the action a tap will take, logout when signed in and login otherwise; call
     * this after every change of login state.
     */
    private void refreshLoginButton() {
        if (site.isLogin())
            accountButton.setText(R.string.amhl_logout);
        else
            accountButton.setText(R.string.amhl_login);
    }

    /**
     * The post and account buttons both fall back to the login dialog when signed out, and the
     * fourth button is always hidden.
     */
    private void setupButtons() {
        //first button
        autoReadButton = (Button) findViewById(R.id.first_bt);
        autoReadButton.setText(R.string.content_auto_read);
        autoReadButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TtsChecker.hasTTS(context))
                    newsReader.newsRead(0);
            }
        });
        //second button
        postButton = (Button) findViewById(R.id.pull_first_bt);
        // Label and visibility come from the site, so a site that does not allow posting hides
        // this button.
        postButton.setText(site.getPostTitle());
        postButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (site.isLogin()) {
                    jobService.postJobInfo();
                } else {
                    jobService.login();
                }
            }
        });
        if (!site.isPostBtShow()) {
            postButton.setVisibility(View.GONE);
            Logger.debug("post gone");
        } else {
            Logger.debug("display post");
        }
        //third button
        accountButton = (Button) findViewById(R.id.second_bt);
        refreshLoginButton();
        accountButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (site.isLogin()) {
                    logout();
                } else {
                    jobService.login();
                }
            }
        });
        //fourth button
        Button secondButton = (Button) findViewById(R.id.pull_second_bt);
        secondButton.setVisibility(View.GONE);
    }

    /**
     * Success dismisses the dialog and posts 18, which opens phone registration; failure posts 19,
     * which shows the network error toast.
     */
    private void registerPre() {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        site.registerPre(new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                handler.obtainMessage(18).sendToTarget();
            }

            @Override
            public void onFailed() {
                handler.obtainMessage(19).sendToTarget();
            }
        });
    }

    /**
     * Success posts 12 to relabel the account button; failure reuses code 3, so the error shows as
     * a toast.
     */
    private void logout() {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        site.logout(new Callbacks.RetryLoadCallback() {
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                handler.obtainMessage(12).sendToTarget();
            }

            @Override
            public void onFailed(String error) {
                progressDialog.dismiss();
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = error;
                msg.sendToTarget();
            }

            @Override
            public void onReload() {
                progressDialog.dismiss();
                Logger.error("need to reload!");
            }

            @Override
            public void onNetWorkFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * The dialog is cancelable, and cancelling it finishes the activity. On success the dialog
     * stays up until refreshList, run for code 0, dismisses it; on failure it closes here and code
     * 5 shows the network error.
     */
    private void loadFirstList() {
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        site.loadFirstList(null, new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                Logger.debug("onFailed");
                progressDialog.dismiss();
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Both outcomes post 0, so the list is read again whether or not the fetch worked; the loading
     * footer is removed only when the new cursor has rows.
     */
    private void loadMoreList() {
        Logger.debug("loadPageMore in");
        site.loadFirstListMore(null, new Callbacks.SimpleCallback() {
            @Override
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void autoLogin() {
        Logger.debug("autoLogin");
        // When the user is already signed in, as can happen on the path through codes 9 and 11,
        // this reloads the first list instead of logging in again.
        if (site.isLogin()) {
            loadFirstList();
            return;
        }
        Logger.debug("autoLogin go");
        site.autoLogin(new Callbacks.RetryLoadCallback() {
            @Override
            public void onSucceed() {
                Logger.debug("success");
                // Success posts 13, which only relabels the account button; failure and reload are
                // ignored, and network failure posts 5.
                handler.obtainMessage(13).sendToTarget();
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onNetWorkFailed() {
                handler.obtainMessage(5).sendToTarget();
            }

            @Override
            public void onReload() {

            }
        });
    }

    /**
     * Takes a fresh cursor from the site each time. The first non-empty cursor creates the adapter
     * and selects position 1; later ones go through changeCursor on the same adapter. A null or
     * empty cursor leaves the adapter and the loading footer untouched.
     */
    private void refreshList() {
        // progressDialog must already exist; loadFirstList in onCreate creates it before any code
        // 0 can arrive.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        closeCursor(cursor);
        cursor = site.getFirstListCursor();
        Logger.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingView);
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        }
    }

    private void closeCursor(Cursor cs) {
        // Skips null and already closed cursors, so calling it twice is harmless.
        if (cs != null && !cs.isClosed())
            cs.close();
    }

    /**
     * Static, with a weak reference, so pending messages do not keep a finished activity
     * reachable.
     */
    static class JobHandler extends Handler {

        private WeakReference<JobActivity> activityRef;

        public JobHandler(JobActivity activity) {
            activityRef = new WeakReference<JobActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JobActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:
                    activity.refreshList();
                    break;
                case 5:
                    Toast.makeText(activity.context, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Codes 3 and 1201 both show msg.obj as a toast, so whoever posts them must put a
                // String there.
                case 3:
                case 1201:
                    Toast.makeText(activity.context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                // This class never posts 100, 8, 15 or 20; those cases read their arguments from
                // msg.getData().
                case 100:
                    activity.login(msg.getData().getString("arg1"), msg.getData().getString("arg2"));
                    break;
                case 2:
                    Logger.debug("MSG_LOGIN_SUCCESS");
                    activity.refreshLoginButton();
                    Toast.makeText(activity.context, activity.getString(R.string.amhl_login_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Logger.debug("MSG_LOGOUT_SUCCESS");
                    activity.refreshLoginButton();
                    Toast.makeText(activity.context, activity.getString(R.string.amhl_logout_success_tip),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    activity.register(msg.getData());
                    break;
                case 19:
                    Toast.makeText(activity.context, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 18:
                    // Reached after registerPre succeeds.
                    activity.jobService.registerByPhone();
                    break;
                case 20:
                    activity.registerPre();
                    break;
                // After registration, both 9 and 11 chain into autoLogin.
                case 9:
                    Toast.makeText(activity.context, activity.getString(R.string.register_success_tip),
                            Toast.LENGTH_SHORT).show();
                    activity.autoLogin();
                    break;
                case 11:
                    Toast.makeText(activity.context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    activity.autoLogin();
                    break;
                case 10:
                    Toast.makeText(activity.context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    Logger.debug("MSG_AUTOLOGIN_SUCCESS");
                    activity.refreshLoginButton();
                    break;
                case 15:
                    activity.postNew(msg.getData());
                    break;
                case 16:
                    Toast.makeText(activity.context, activity.getString(R.string.post_new_success_wait_check),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 17:
                    Toast.makeText(activity.context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Logger.error("wrong message: " + msg.what);
                    break;
            }
            // The base Handler.handleMessage is empty, so calling it after the switch adds no
            // behaviour.
            super.handleMessage(msg);
        }
    }
}
