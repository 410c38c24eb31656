/*
 * Lists the work categories fetched from the URL in the launching intent, loading them on every
 * start with no cache check. The fetch runs through AmhlBbs.loadFirstList behind a cancellable
 * progress dialog; its callback posts 0 to refresh or 1 to close the screen, and WorkHandler turns
 * these into UI work on the main thread. Rows of type 1 open another WorkActivity for a
 * sub-category, and rows of type 0 open WorkInfoActivity with the row's URL.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter;
import com.xm.gorilla.callback.AmhlBbs;
import com.xm.gorilla.callback.Callbacks.SimpleCallback;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

/******************************************************************************
 * <p />
 * FunctionDescription: 工作类别列表页面
 ******************************************************************************/
public class WorkActivity extends Activity {

    private static final String TAG = WorkActivity.class.getName();
    private Context mContext;
    private Cursor mCursor;
    private ListView listView;
    private ProgressDialog progressDialog;
    private AmhlBbs repository;
    private String title;
    /**
     * Address of the category list; unlike the list screen for posts, no params are appended.
     */
    private String url;

    /**
     * Built on the main thread during activity construction, so callback messages are handled
     * there.
     */
    private WorkHandler handler = new WorkHandler(this);

    static class WorkHandler extends Handler {

        /**
         * Weak reference, so a pending message does not hold a finished activity.
         */
        private WeakReference<WorkActivity> mActivity;

        public WorkHandler(WorkActivity activity) {
            mActivity = new WeakReference<WorkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkActivity activity = mActivity.get();
            switch (msg.what) {
                case 0:
                    activity.refreshList();
                    break;
                // The load failed and there is nothing to list, so the screen closes after the
                // toast.
                case 1:
                    Toast.makeText(activity.mContext, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 4:
                    Toast.makeText(activity.mContext, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5: {
                    Toast.makeText(activity.mContext, activity.getString(R.string.amhl_login_success),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case 7:
                    Toast.makeText(activity.mContext, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate in");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        Logger.debug(TAG, "mURL: " + url);
        Logger.debug(TAG, "mTitle: " + title);
        setTitle(title);
        setContentView(R.layout.hxyl_list);
        mContext = this;

        listView = (ListView) findViewById(R.id.hxyl_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Positions the cursor on the tapped row; openItem and openSubList read the "url"
                // column from this same position.
                mCursor.moveToPosition(position);
                int type = mCursor.getInt(mCursor.getColumnIndex("type"));
                Logger.debug(TAG, "i: " + position);
                Logger.debug(TAG, "type: " + type);
                switch (type) {
                    case 0:
                        openItem();
                        break;
                    case 1:
                        openSubList();
                        break;
                    default:
                        Logger.error(TAG, "wrong type!");
                        break;
                }
            }
        });
        // Repository bound to the table named "CacheTable"; refreshList reads its rows back
        // through getWorkCursor, and onDestroy calls clearWork.
        repository = new AmhlBbs(this, "CacheTable");
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        // Cancelling the loading dialog leaves the screen instead of showing an empty list.
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        repository.loadFirstList(url, new SimpleCallback() {
            @Override
            public void onSucceed() {
                Logger.debug(TAG, "onSucceed");
                progressDialog.dismiss();
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                Logger.debug(TAG, "onFailed");
                progressDialog.dismiss();
                handler.sendEmptyMessage(1);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy in");
        // Releases the list cursor first, then calls clearWork on the repository.
        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();
        repository.clearWork();
    }

    /**
     * Closes any previous cursor before fetching a new one from the repository, then rebuilds the
     * adapter over it, so click positions match the rows shown.
     */
    private void refreshList() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = repository.getWorkCursor();
        Logger.debug(TAG, "refresh size: " + mCursor.getCount());
        CursorListAdapter listAdapter = new CursorListAdapter(this, mCursor);
        listView.setAdapter(listAdapter);
    }

    /**
     * Starts a nested WorkActivity for the row's URL and keeps the same title; this screen stays
     * on the back stack.
     */
    private void openSubList() {
        Logger.debug(TAG, "loadFirstList");
        Intent intent = new Intent();
        String url = mCursor.getString(mCursor.getColumnIndex("url"));
        Logger.debug(TAG, "url: " + url);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(mContext, WorkActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the detail screen for the tapped row; only the URL is passed.
     */
    private void openItem() {
        Logger.debug(TAG, "loadItem");
        String url = mCursor.getString(mCursor.getColumnIndex("url"));
        Logger.debug(TAG, "url: " + url);
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.setClass(mContext, WorkInfoActivity.class);
        startActivity(intent);
    }

}
