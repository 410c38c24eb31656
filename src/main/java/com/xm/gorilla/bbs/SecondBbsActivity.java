/*
 * Shows the post list of one thread from the current BbsSite in a pull-to-refresh list, and lets
 * the user page through it, reply, log in, copy text or links and open the thread in a browser.
 * Each site call gets a callback that only posts a message to MyHandler, and handleMessage then
 * does the screen work, so list and toast updates run on the handler's thread. ForumDialog is
 * given the same handler and sends the user's menu and form choices back as messages with literal
 * codes, which handleMessage routes to the private action methods. Each successful load ends in
 * refresh, which puts the site's cursor into the adapter.
 */
package com.xm.gorilla.bbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BbsSite;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.ForumDialog;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class SecondBbsActivity extends Activity implements View.OnClickListener {
    
    /**
     * Left-hand title bar button, relabelled as the reply button; a tap goes through onClick to
     * reply().
     */
    private Button mReplyBt;
    
    /**
     * Right-hand title bar button; it stays invisible until updateJumpBt finds the site allows
     * jumping.
     */
    private Button jumpBt;
    
    private Context mContext;
    
    /**
     * Cursor now backing the adapter. This activity closes it when refresh swaps in a different
     * non-empty cursor.
     */
    private Cursor mCursor;
    
    /**
     * Built with mHandler so every choice the user makes in its menus and forms comes back to
     * handleMessage as a message.
     */
    private ForumDialog mInfoDialog;
    
    /**
     * Shared site taken from BaseSite.getSite() in onCreate; the listeners set up before that
     * assignment only read it when they fire.
     */
    private BbsSite bbsSite;
    
    /**
     * Footer inflated once and reused: onScroll adds it at the bottom of a page and refresh
     * removes it once new rows arrive.
     */
    private View mLoadingLayout;
    
    private ListView mActualListView;
    
    /**
     * Reassigned each time an operation shows a dialog, so a later dismiss in the handler closes
     * only the most recent one.
     */
    private ProgressDialog mProgressDialog;
    
    
    /**
     * Codes 0 to 9 are sent by this class's own callbacks; the dialog's requests use the other
     * literal codes handled in MyHandler.
     */
    private static final int MSG_LOAD_SUCCEED = 0;

    private static final int MSG_LOAD_FAILED = 1;

    private static final int MSG_LOGIN_SUCCESS = 2;
    
    private static final int MSG_LOGIN_FAIL = 3;
    
    private static final int MSG_LOGIN_RELOAD = 4;
    
    private static final int MSG_NETWORK_FAIL = 5;
    
    private static final int MSG_LOAD_MORE_FAILED = 6;
    
    private static final int MSG_POST_REPLY_SUCCESS = 7;
    
    private static final int MSG_POST_REPLY_FAILED = 8;
    
    private static final int MSG_POST_REPLY_ERROR = 9;
    
    /**
     * Created in the field initializer, so the Handler binds to the looper of the thread that
     * constructs the activity.
     */
    private MyHandler mHandler = new MyHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.debug("onCreate");
        
        String curTitle = getIntent().getStringExtra("title");
        
        Logger.debug("title: " + curTitle);
        
        // Android requires the custom title feature to be requested before setContentView, and the
        // title layout to be set after it, hence this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pull_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar_button_textview_button);

        TextView titleTV = (TextView) findViewById(R.id.textview_tx);
        titleTV.setText(curTitle);
        
        mContext = this;
        
        mInfoDialog = new ForumDialog(this, mHandler);
        
         mLoadingLayout = LayoutInflater.from(mContext).inflate(R.layout.loading_item, null);
        
        PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pulling only works from the end, which matches the bottom-of-list paging done in the
        // scroll listener.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        
        mActualListView = mPullRefreshListView.getRefreshableView();

        mActualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set by onScroll when the last row is on screen and more pages exist; it is consumed
            // by the next idle scroll state.
            private boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so a page loads only after the user stops
                // scrolling at the bottom. The flag is cleared first, so a second idle event can't
                // start another load until onScroll sets it again.
                if (isLastRow && scrollState == 0) {
                    this.isLastRow = false;
                    Logger.debug("onScrollStateChanged: get next page");
                    loadDataMore();
                }
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                
                // Example: first visible 5 plus 10 visible gives 15; with a total of 15 the bottom
                // row is showing.
                final int lastItem = firstVisibleItem + visibleItemCount;
                
                Logger.debug("totalItemCount: " + totalItemCount);
                
                //1、获得了最后一个item
                //2、当前列表还有下一页
                if (lastItem > 0 && lastItem == totalItemCount &&
                        bbsSite.hasMoreSecondList()) {
                    
                    isLastRow = true;
                    
                    //3、footer还没有被添加到listview中
                    if (mActualListView.getFooterViewsCount() == 1) {

                        mActualListView.addFooterView(mLoadingLayout);
                        
                        Logger.debug("onScroll is last row");
                    }
                }

            }
        });
        
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // The row id goes to the site before the menu opens; copy later reads the selected
                // item's content back from the site.
                bbsSite.onSecondListItemClick(rowId);

                mInfoDialog.onMenuItemClick(position);
            }
        });

        mReplyBt = (Button) findViewById(R.id.first_bt);
        mReplyBt.setOnClickListener(this);
        mReplyBt.setText(R.string.amhl_reply);

        bbsSite = (BbsSite)BaseSite.getSite();
        
        // The site's list state is set up before the first load below.
        bbsSite.secondListInit();
        
        jumpBt = (Button) findViewById(R.id.second_bt);
        jumpBt.setOnClickListener(this);
        jumpBt.setVisibility(View.INVISIBLE);
        
        // The dialog is cancelable, and cancelling it finishes the screen instead of leaving it
        // half loaded.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        
        loadData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        Logger.debug("onDestroy");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The wake lock is taken on resume and released in onPause, so it is held only while this
        // screen is in front.
        Gorilla.getInstance().wakeLock(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Gorilla.getInstance().wakeUnlock(this);
    }
    
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.first_bt:
                Logger.debug("onClick: reply");
                reply();
                break;
            case R.id.second_bt:
                Logger.debug("onClick: jump");
                mInfoDialog.jump();
                break;
        }

    }
    
    /**
     * Only checks login state: a logged-in user gets the reply form, and the dialog later sends
     * code 102 back with title and content; otherwise the login form opens and returns code 100.
     */
    private void reply() {

        if (bbsSite.isLogin()) {

            mInfoDialog.reply();

        } else {
            mInfoDialog.login();
        }
    }
    
    /**
     * Same as reply() but opens the quoting form, whose result comes back as code 107.
     */
    private void replyQuote() {
        
        if (bbsSite.isLogin()) {

            mInfoDialog.replyWithQuote();

        } else {
            mInfoDialog.login();
        }
    }
    
    /**
     * Needs no network: the site filters its own data, and MSG_LOAD_SUCCEED makes the handler
     * rebuild the list from the site's cursor.
     */
    private void thisAuthor() {
        
        bbsSite.setOnlyAuthor();
        
        this.mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
    }
    
    private void loadData() {

        bbsSite.loadSecondList(new Callbacks.SimpleCallback() {

            public void onSucceed() {
                Logger.debug("onSucceed");
                mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
            }

            public void onFailed() {
                Logger.debug("onFailed");
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }
    
    /**
     * A failed next-page load is only logged, so the loading footer stays in place until a later
     * successful refresh removes it.
     */
    private void loadDataMore() {

        bbsSite.loadSecondListMore(new Callbacks.SimpleCallback() {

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
     * The same page returns early without showing a dialog. Otherwise the callback dismisses the
     * dialog itself before posting, and the handler then dismisses that same dialog again on
     * success or failure.
     */
    private void jump(int page) {

        Logger.debug("page " + page);

        if (page == bbsSite.getCurrentPage()) {
            Logger.debug("same page");
            return;
        }

        mProgressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bbsSite.jumpPage(page, new Callbacks.SimpleCallback() {

            public void onSucceed() {
                Logger.debug("onSucceed");
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
            }

            public void onFailed() {
                Logger.debug("onFailed");
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }
    
    private void updateJumpBt() {
        if (bbsSite.canJump()) {
            jumpBt.setText(bbsSite.getJumpTitle());
            jumpBt.setVisibility(View.VISIBLE);
        } else {
            jumpBt.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Rebuilds the list from a fresh site cursor. The previous cursor is closed once a non-empty
     * cursor replaces it, unless it is already closed.
     */
    private void refresh() {

        // Example: the first load gives 20 rows and creates the adapter; a later page gives 40
        // rows, so the old cursor is closed and changeCursor is called. An empty result leaves the
        // shown list as it was and closes the new cursor, unless it is the very one in use.
        Cursor cursor = bbsSite.getSecondListCursor();

        Logger.debug("refresh: " + cursor.getCount());

        if (cursor.getCount() > 0) {

            if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
                mCursor.close();
            }

            mCursor = cursor;
            
            // 去除加载提示
            mActualListView.removeFooterView(mLoadingLayout);

            if (secondListAdapter == null) {

                secondListAdapter = new CursorListAdapter2(mContext, mCursor, true);

                mActualListView.setAdapter(secondListAdapter);
                
                // Only on the first fill is the position set to 1; later swaps through
                // changeCursor keep the user's scroll position.
                mActualListView.setSelection(1);
            } else {
                secondListAdapter.changeCursor(mCursor);
            }
            // The jump button is updated only after non-empty data arrives, because the site's
            // page information comes from that load.
            updateJumpBt();
        } else if (cursor != mCursor) {
            cursor.close();
        }
    }
    
    /**
     * The four outcomes of RetryLoadCallback each map to one message code. The failure text
     * travels in msg.obj, which the handler casts back to String for the toast.
     */
    private void login(String userName, String passWord) {

        Logger.debug("userName: " + userName);

        mProgressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bbsSite.login(userName, passWord, new Callbacks.RetryLoadCallback() {

            public void onSucceed() {

                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
            }

            @Override
            public void onFailed(String message) {
                Logger.debug("message: " + message);
                mProgressDialog.dismiss();

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_LOGIN_FAIL;
                msg.obj = message;
                msg.sendToTarget();
            }

            @Override
            public void onReload() {

                mProgressDialog.dismiss();
                Logger.debug("need to reload!");
                mHandler.sendEmptyMessage(MSG_LOGIN_RELOAD);
            }

            @Override
            public void onNetWorkFailed() {
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_NETWORK_FAIL);

            }
        });
    }
    
    private void reply(String title, String content) {

        // The content is saved as a draft before sending and cleared only on success, so a failed
        // or rejected post keeps the text for another try.
        bbsSite.saveReply2Draft(content);

        mProgressDialog = ProgressDialog.show(this, getString(R.string.replying_tip),
                getString(R.string.mintus_tip), true, true);

        bbsSite.reply(title, content, new Callbacks.ResultCallback() {

            public void onSucceed() {

                Logger.debug("reply success!");

                bbsSite.clearReplyDraft();

                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_POST_REPLY_SUCCESS);
            }

            public void onFailed() {
                Logger.debug("onFailed");
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_POST_REPLY_FAILED);
            }

            @Override
            public void onError(String message) {
                Logger.debug("on error!");
                mProgressDialog.dismiss();

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_POST_REPLY_ERROR;
                msg.obj = message;
                msg.sendToTarget();
            }
        });
    }
    
    /**
     * Same flow as reply(title, content), but sent through the site's quoting call.
     */
    private void replyQuote(String title, String content) {

        bbsSite.saveReply2Draft(content);

        mProgressDialog = ProgressDialog.show(this, getString(R.string.replying_tip),
                getString(R.string.mintus_tip), true, true);

        bbsSite.replyQuote(title, content, new Callbacks.ResultCallback() {

            public void onSucceed() {

                Logger.debug("reply success!");

                bbsSite.clearReplyDraft();

                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_POST_REPLY_SUCCESS);
            }

            public void onFailed() {

                Logger.debug("onFailed");
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_POST_REPLY_FAILED);
            }

            @Override
            public void onError(String message) {

                Logger.debug("on error!");
                mProgressDialog.dismiss();

                Message msg = mHandler.obtainMessage();
                msg.what = MSG_POST_REPLY_ERROR;
                msg.obj = message;
                msg.sendToTarget();
            }
        });
    }
    
    private void copy() {
        String content = bbsSite.getSelectedSecondListItemContent();
        
        Logger.debug("content: " + content);
        
        // An empty selection copies nothing and shows no toast.
        if (content.length() > 0) {
            
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);   
            // Gorilla.logTag is used only as the clip label; the clip body is the post text.
            ClipData clip = ClipData.newPlainText(Gorilla.logTag, content);   
            clipboard.setPrimaryClip(clip); 
            
            Toast.makeText(SecondBbsActivity.this, 
                    getString(R.string.clipboard_copy_ok),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    private void copyLink() {
            
        Logger.debug("copyLink in");
        String url = bbsSite.getSecondListURL();
        
        Logger.debug("url:  " + url);
        
        // With no URL from the site, nothing is copied and no toast is shown; browser() follows
        // the same rule.
        if (url != null && url.length() > 0) {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(
                    Gorilla.logTag, url);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(SecondBbsActivity.this,
                    getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void browser() {
        
        String url = bbsSite.getSecondListURL();
        
        Logger.debug("url:  " + url);
        
        if (url != null && url.length() > 0) {
            Uri uri = Uri.parse(url);
            // ACTION_VIEW lets the system pick whichever app handles the thread URL.
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it); ;
        }
    }
    
    private void localLinks() {

        Intent it = new Intent();
        it.setClass(this, LocalLinkListActivity.class);

        startActivity(it);
        
    }
    
    /**
     * Called after a successful post, so the new reply shows once the site reloads the thread.
     */
    private void loadLatestPage() {
        
        Logger.debug("loadLatestPage");
        
        mProgressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);

        bbsSite.reLoadSecondList(new Callbacks.SimpleCallback() {

            public void onSucceed() {
                Logger.debug("onSucceed");
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_LOAD_SUCCEED);
            }

            public void onFailed() {
                Logger.debug("onFailed");
                mProgressDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
    }
    
    /**
     * Holds the activity weakly so queued messages don't keep a finished activity in memory. Both
     * this class's callbacks and ForumDialog post here.
     */
    static class MyHandler extends Handler {
        private WeakReference<SecondBbsActivity> mOuter;
        
        public MyHandler(SecondBbsActivity outer) {
            this.mOuter = new WeakReference<SecondBbsActivity>(outer);
        }
        
        @Override
        public void handleMessage(Message msg) {
            SecondBbsActivity outer = mOuter.get();

            switch (msg.what) {
                case MSG_LOAD_SUCCEED:
                    // This dismisses the current progress dialog for every load, including the one
                    // from onCreate.
                    outer.mProgressDialog.dismiss();
                    outer.refresh();
                    break;
                case MSG_LOAD_FAILED:
                    outer.mProgressDialog.dismiss();
                    break;
                case MSG_NETWORK_FAIL:
                    Toast.makeText(outer.mContext, outer.getString(R.string.http_error), 
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_POST_REPLY_SUCCESS:
                    Toast.makeText(outer.mContext, outer.getString(R.string.amhl_reply_success_tip), 
                            Toast.LENGTH_SHORT).show();
                    
                    // A successful post gives a toast and then a full reload; failure and error
                    // only give a toast.
                    outer.loadLatestPage();
                    break;
                case MSG_POST_REPLY_FAILED:
                    Toast.makeText(outer.mContext, outer.getString(R.string.http_error), 
                            Toast.LENGTH_SHORT).show();
                    break;
                // Amhl reports a good login as a reload (login then reload the page), which this
                // screen sends as MSG_LOGIN_RELOAD; it is a good login here too.
                case MSG_LOGIN_RELOAD:
                case MSG_LOGIN_SUCCESS:
                    Logger.debug("MSG_LOGIN_SUCCESS");
                    Toast.makeText(outer.mContext, outer.getString(R.string.amhl_login_success), 
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOGIN_FAIL:
                // Both cases expect a String in msg.obj, set by login's onFailed and by the reply
                // callbacks' onError.
                case MSG_POST_REPLY_ERROR: {
                    String message = (String)msg.obj;
                    Toast.makeText(outer.mContext, 
                            message, Toast.LENGTH_SHORT).show();
                    break;
                }
                // requests sent back by the info dialog
                case 100: {
                    // The bundle keys arg1 and arg2 carry the user name and password that login()
                    // receives.
                    String arg1 = msg.getData().getString("arg1");
                    String arg2 = msg.getData().getString("arg2");
                    outer.login(arg1, arg2);
                    break;
                }
                // Codes 1000 and 1006 only repeat the login check; the forms they open answer with
                // 102 and 107, which carry title and content under arg1 and arg2.
                case 1000:
                    outer.reply();
                    break;
                    
                case 1006:
                    outer.replyQuote();
                    break;
                    
                case 102: {
                    String arg1 = msg.getData().getString("arg1");
                    String arg2 = msg.getData().getString("arg2");
                    outer.reply(arg1, arg2);
                    break;
                }
                case 107:{
                    String arg1 = msg.getData().getString("arg1");
                    String arg2 = msg.getData().getString("arg2");
                    outer.replyQuote(arg1, arg2);
                    break;
                }
                    
                case 1003:
                    outer.thisAuthor();
                    break;

                case 108: {
                    // The target page arrives in msg.arg1 rather than in the bundle.
                    int arg1 = msg.arg1;
                    outer.jump(arg1);
                    break;
                }
                case 1002:
                    outer.copy();
                    break;
                case 1004:
                    outer.copyLink();
                    break;
                case 1001:
                    outer.browser();
                    break;
                    
                case 1007: {
                        outer.localLinks();
                }
                    break;
                default:
                    // Any code not listed above is logged and otherwise ignored.
                    Logger.error("wrong type.");
                    break;
            }

            super.handleMessage(msg);
        }
    }
    
    /**
     * Created lazily by the first non-empty refresh; while it is null, refresh knows the list has
     * no adapter yet.
     */
    private CursorListAdapter2 secondListAdapter;
}
