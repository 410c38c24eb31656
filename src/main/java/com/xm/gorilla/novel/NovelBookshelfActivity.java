/*
 * Shows the saved bookshelf list from NovelBookshelfManager, opens an item through NovelSite when
 * it is tapped, and deletes one item or the whole shelf. Database changes and load results are
 * turned into messages on BookshelfHandler, which calls back into the activity to requery the
 * list, show a retry dialog or open the item again. The cursor field holds the current query
 * result; each refreshList closes the old cursor before querying again and hands the new one to
 * the adapter. selectedId keeps the last tapped item so the retry path can open it again.
 */
package com.xm.gorilla.novel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.xm.gorilla.adapter.ButtonListAdapter;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.database.NovelBookshelfManager;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelBookshelfActivity extends Activity {
    NovelBookshelfManager bookshelfManager;
    ButtonListAdapter adapter;
    PullToRefreshListView listView;
    ListView bookList;
    /**
     * Current query result, owned by this activity; refreshList closes it before replacing it.
     */
    Cursor cursor;
    TextView emptyView;
    Button clearAllButton;
    ProgressDialog progressDialog;
    Context context;

    /**
     * Id of the last tapped row, reused by downloadSelected when the user retries after a failure.
     */
    long selectedId;

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity, the main thread; work finished elsewhere is posted here before any view is
     * touched.
     */
    private BookshelfHandler handler = new BookshelfHandler(this);

    /**
     * Static with a weak reference so a queued message does not keep a finished activity alive.
     * Messages arriving after the activity is gone or finishing are dropped.
     */
    static class BookshelfHandler extends Handler {
        private WeakReference<NovelBookshelfActivity> activityRef;
        public BookshelfHandler(NovelBookshelfActivity activity) {
            activityRef = new WeakReference<NovelBookshelfActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The referent is cleared once the activity has been collected, so null means there is
            // nothing left to update.
            NovelBookshelfActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            case 0: // bookshelf cleared
                activity.refreshList();
                super.handleMessage(msg);
                break;
            case 1: // opening the item failed
                activity.showErrorDialog();
                super.handleMessage(msg);
                break;
            case 2: // retry opening the selected item
                activity.downloadSelected();
                super.handleMessage(msg);
                break;
            // msg.obj must be a Long; the cast fails for any other type.
            case 10001: // delete the item whose id is in msg.obj
                activity.deleteItem((Long)msg.obj);
                super.handleMessage(msg);
                break;
            case 10000: // item deleted
                Toast.makeText(activity.context, R.string.content_deleted, Toast.LENGTH_SHORT).show();
                activity.refreshList();
                super.handleMessage(msg);
                break;
            default:
                Logger.e("wrong message type!");
                super.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Deletes synchronously, then posts 10000 instead of refreshing directly, so the toast and the
     * requery run on a later handler pass.
     */
    private void deleteItem(Long id) {
        bookshelfManager.deleteById(id);
        handler.obtainMessage(10000).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");
        context = this;

        final String title = getIntent().getStringExtra("title");
        Logger.d("title: " + title);
        // requestWindowFeature has to run before setContentView and setFeatureInt after it, or the
        // custom title layout is not applied.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.audio_download_album);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_button_textview);
        ((TextView)findViewById(R.id.textview_tx)).setText(title);

        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is turned off, so the widget acts only as a container; bookList is the
        // ListView inside it.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        bookList = listView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The row id reported by the adapter is stored so a failed open can be retried for
                // the same item.
                selectedId = id;
                downloadNovel(selectedId);
            }
        });

        clearAllButton = (Button)findViewById(R.id.first_bt);
        clearAllButton.setText(R.string.hima_clear_history);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle(R.string.tips);
                b.setCancelable(true);
                b.setMessage(R.string.tips_delete_all_message);
                b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        Logger.d(" positive");
                        // The shelf is cleared in the dialog's click handler, then message 0 makes
                        // the handler requery and show the empty state.
                        bookshelfManager.deleteAll();
                        handler.obtainMessage(0).sendToTarget();
                    }
                });
                b.setNegativeButton(R.string.k75_cancel, null); 
                b.show();
            }
        });

        emptyView = (TextView)findViewById(R.id.item_info_tx);

        // The manager must be set before refreshList, which queries it.
        bookshelfManager = ManagerRegistry.getBookshelfManager();
        refreshList();
    }

    private void refreshList() {
        // Closing the old cursor before replacing it keeps it from leaking; closeCursor ignores
        // null, which covers the first call from onCreate.
        closeCursor(cursor);
        cursor = bookshelfManager.queryAllByOrder();
        Logger.d("mCursor.getCount(): " + cursor.getCount());
        // When the query returns rows, the adapter is created once with the handler attached and
        // is later only given the new cursor through changeCursor; with zero rows the list is
        // hidden and emptyView is shown instead.
        if (cursor != null && cursor.getCount() > 0) {
            Logger.d("cursor size: " + cursor.getCount());
            if (adapter == null) {
                adapter = new ButtonListAdapter(context, cursor, true);
                bookList.setAdapter(adapter);
                adapter.setHandler(handler);
                bookList.setSelection(1);
            }else {
                adapter.changeCursor(cursor);
            }
        }else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The isClosed check avoids closing a cursor twice, and a null cursor is skipped.
     */
    private void closeCursor(Cursor cursor){
        if(cursor!=null && cursor.isClosed()==false){
            cursor.close();
        }
    }

    private void showErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.http_error);
        builder.setMessage(R.string.http_error)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Posts message 2, which calls downloadSelected and retries the last tapped item.
                handler.obtainMessage(2).sendToTarget();
            }
        })
        .setNegativeButton(R.string.k75_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    /**
     * Shows a cancelable progress dialog, reads the item's site from its shelf record, and lets
     * NovelSite open it; on success the dialog is dismissed, and on failure it is dismissed and
     * message 1 brings up the retry dialog.
     */
    private void downloadNovel(long id) {
        progressDialog = ProgressDialog.show(context, getString(R.string.loading_tip), 
                getString(R.string.mintus_tip), true, true);
        Logger.d("id: " + id);
        // The result of queryByID is used directly, so the id must exist on the shelf.
        int site = bookshelfManager.queryByID(id).getNovelSite();
        Logger.d("site: " + site);
        NovelSite.openBookshelfItem(id, site, context, new Callbacks.SimpleCallback() {
            
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
            }
            
            @Override
            public void onFailed() {                    
                progressDialog.dismiss();
                handler.obtainMessage(1).sendToTarget();
            }
        });
    }

    private void downloadSelected() {
        downloadNovel(selectedId);
    }
}
