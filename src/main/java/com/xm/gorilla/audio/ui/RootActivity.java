/*
 * Shows the top-level audio list for the current menu. onCreate shows a progress dialog and asks
 * AudioSite to load the root list for the menu object taken from Gorilla; the callback result
 * comes back through RootHandler. Success (message 0, or 10000) dismisses the dialog and binds the
 * site's root-list cursor to the list. Failure (message 1) dismisses the dialog, shows an error
 * toast and finishes the activity. The row id of a tapped item is passed straight to the site,
 * which handles the navigation.
 */
package com.xm.gorilla.audio.ui;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.audio.AudioSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Audio 部分 根目录 界面
 */

public class RootActivity extends Activity {

    private Context context;
    /**
     * An object taken from Gorilla.getMenu(); it is not read here, only logged and passed
     * unchanged to site.loadRootList.
     */
    private Object menu;

    private View loadingFooter;
    private ListView listView;
    private Cursor cursor;
    private CursorListAdapter2 adapter;
    private ProgressDialog progressDialog;
    /**
     * Created at field initialisation on the main thread and holding only a weak reference to this
     * activity.
     */
    private RootHandler handler = new RootHandler(this);
    private AudioSite site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        context = this;
        menu = Gorilla.getInstance().getMenu();
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        // The custom title layout can be installed only after setContentView, and the feature must
        // be requested before it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
        ((TextView) findViewById(R.id.textview_tx)).setText(Gorilla.getInstance().getTitle());
        Logger.debug("mParam: " + menu);
        loadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_item, null);
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is disabled because this list is loaded once, with no paging.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = pullListView.getRefreshableView();
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Logger.debug("onFirstListItemClick: position");
                // The site decides what a tapped row opens; the listener reads site when the tap
                // happens, by which time onCreate has assigned it.
                site.onRootListItemClick(id, context);
            }

        });

        // site must be assigned and rootInit called before loadRootList, which uses the same
        // instance.
        site = AudioSite.getSite();
        site.rootInit();
        // Cancelling the dialog finishes the activity.
        progressDialog = ProgressDialog.show(RootActivity.this, getString(R.string.loading_tip),
                getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Loading starts only after the dialog exists, because both the success and failure paths
        // call progressDialog.isShowing().
        loadRootList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy");
    }

    private void loadRootList() {
        Logger.debug("loadFirstList in");
        // Callback results are posted as messages so that the list and dialog are touched only on
        // the handler's main thread.
        site.loadRootList(menu, new Callbacks.SimpleCallback() {

            @Override
            public void onSucceed() {
                Logger.debug("onSucceed");
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Dismisses the dialog, closes the previous cursor and fetches the site's current one. A null
     * or empty cursor leaves the list unchanged. The first non-empty result creates the adapter
     * and selects position 1; later results swap the cursor in with changeCursor.
     */
    private void showRootList() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        closeCursor(cursor);
        cursor = site.getRootListCursor();
        // The count is logged before the null check, so a null cursor is logged as null.
        Logger.debug("cursor size: " + (cursor != null ? String.valueOf(cursor.getCount()) : "null"));
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(loadingFooter);
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            } else {
                adapter.changeCursor(cursor);
            }
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep a finished activity in memory.
     */
    static class RootHandler extends Handler {
        private WeakReference<RootActivity> activityRef;

        public RootHandler(RootActivity activity) {
            activityRef = new WeakReference<RootActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RootActivity activity = activityRef.get();
            // Codes 0 and 10000 both show the list, code 1 reports failure and finishes, and any
            // other code is passed straight to super.
            switch (msg.what) {
                case 10000:
                    activity.showRootList();
                    break;
                case 0:
                    activity.showRootList();
                    break;
                case 1:
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    Toast.makeText(activity.context, activity.getString(R.string.http_error),
                            Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }

    }
}
