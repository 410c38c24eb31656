/*
 * Lists novel categories from NovelSite page by page, starting a full load in onCreate and
 * fetching more pages when the user scrolls to the end. Both load paths report through callbacks
 * that post 1000 or 1001 to CategoryHandler: 1000 requeries the categories into the adapter, and
 * 1001 shows an error dialog whose OK button posts 1002 to repeat whichever load ran last.
 * loadMode records which load that was, and the scroll listener's pendingLoad flag holds back the
 * next-page request until scrolling stops. Tapping a row passes its id to NovelSite.openCategory.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class NovelCategoryActivity extends Activity {
    NovelSite novelSite;
    Cursor cursor;
    CursorListAdapter2 adapter;
    Context context;
    ListView listView;
    ProgressDialog progressDialog;
    View footerView;
    /**
     * Index one past the last visible row, updated on every scroll event.
     */
    int lastVisibleIndex;

    /**
     * Read by retryLoad to choose which load to repeat.
     */
    int loadMode; //1 add more, 0 load from 0

    private CategoryHandler handler = new CategoryHandler(this);

    /**
     * Static with a weak reference so pending load results do not hold the activity; results that
     * arrive after the activity is gone or finishing are ignored.
     */
    static class CategoryHandler extends Handler {
        private WeakReference<NovelCategoryActivity> activityRef;
        public CategoryHandler(NovelCategoryActivity activity) {
            activityRef = new WeakReference<NovelCategoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null means the activity has been collected, so a late load result is dropped.
            NovelCategoryActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            case 1000: // load succeeded
                activity.updateList();
                break;
            case 1001: // load failed
                // progressDialog is not null here, because loadList, called from onCreate, creates
                // it before any load can fail; a failed next-page load dismisses that same dialog
                // only if it is still showing.
                if(activity.progressDialog.isShowing()){
                    activity.progressDialog.dismiss();
                }
                activity.showErrorDialog();
                break;
            case 1002: // retry
                activity.retryLoad();
                break;
            default:
                break;
            }
            // super.handleMessage runs after every case, including unknown codes.
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");
        context = this;

        String title = getIntent().getStringExtra("title");

        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mobile_common_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
        ((TextView)findViewById(R.id.textview_tx)).setText(title);

        // Inflated once without a parent and then added or removed as needed, so the same view is
        // reused as the loading footer.
        footerView = LayoutInflater.from(context).inflate(R.layout.loading_item,null);

        PullToRefreshListView plv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = plv.getRefreshableView();

        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

                // id is the row id taken from the adapter's cursor.
                novelSite.openCategory(id, context);
            }
        });

        plv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the end of the list is reached, then cleared and acted on only when the
            // scroll state turns idle, so one scroll to the end triggers one request.
            private boolean pendingLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(pendingLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    pendingLoad = false;
                    Logger.d("onScrollStateChanged: get next page");
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // For example, firstVisibleItem 12 with 8 rows visible gives 20; if totalItemCount
                // is also 20, the last row is on screen.
                lastVisibleIndex = firstVisibleItem + visibleItemCount;

                // The check lastVisibleIndex > 0 skips an empty list, where 0 == 0 would otherwise
                // count as reaching the end.
                if (lastVisibleIndex > 0 && lastVisibleIndex == totalItemCount) {
                    if(novelSite.hasMoreCategoryList()) { 
                        pendingLoad = true;
                        // The footer is added only while exactly one footer is present, so
                        // repeated scroll events at the end do not stack copies of it.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.addFooterView(footerView);
                            Logger.d("onScroll is last row");
                        }
                    }
                } 
            }

        });

        novelSite = NovelSite.getNovelSite();
        novelSite.resetNovelList();
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("onDestroy");
    }

    /**
     * Sets loadMode to 0 and shows a cancelable progress dialog; the callback never touches views
     * itself but posts 1000 or 1001, so the result is handled on the handler's thread.
     */
    private void loadList() {
        Logger.d("loadList");
        loadMode = 0;
        progressDialog = ProgressDialog.show(NovelCategoryActivity.this, getString(R.string.loading_tip), 
                getString(R.string.mintus_tip), true, true);

        novelSite.loadCategoryList(new Callbacks.SimpleCallback() {
            
            @Override
            public void onSucceed() {
                Logger.d("success");
                handler.obtainMessage(1000).sendToTarget();       
            }
            
            @Override
            public void onFailed() {
                Logger.d("failed");
                handler.obtainMessage(1001).sendToTarget();                        
            }
        });
    }
    
    /**
     * Unlike loadList, this shows no dialog; the footer added in onScroll serves as the indicator,
     * and updateList removes it when rows come back.
     */
    private void loadMore() {
        Logger.d("loadPageMore in");
        loadMode = 1;

        novelSite.loadNovelListMore(new Callbacks.SimpleCallback() {
            
            @Override
            public void onSucceed() {
                Logger.d("onSucceed");
                handler.obtainMessage(1000).sendToTarget();
            }
            
            @Override
            public void onFailed() {
                Logger.d("failed");
                // sendEmptyMessage(1001) delivers the same what code as
                // obtainMessage(1001).sendToTarget() in loadList.
                handler.sendEmptyMessage(1001);
            }
        });
    }

    private void closeCursor(Cursor cursor){
        if(cursor!=null && cursor.isClosed()==false){
            cursor.close();
        }
    }

    /**
     * Dismisses the dialog if it is still up and swaps in a fresh category cursor; if there are
     * rows, it removes the loading footer and either creates the adapter once or calls
     * changeCursor, and with zero rows it only shows a toast.
     */
    private void updateList() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        closeCursor(cursor);
        cursor = novelSite.queryCategories();
        Logger.d("cursor size: " + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            listView.removeFooterView(footerView);
            if (adapter == null) {
                adapter = new CursorListAdapter2(context, cursor, true);
                listView.setAdapter(adapter);
                listView.setSelection(1);
            }else {
                adapter.changeCursor(cursor);
            }
        }else {
            Toast.makeText(this, R.string.no_data, Toast.LENGTH_SHORT).show();
        }
    }

    private void retryLoad() {
        // A loadMode other than 0 or 1 does nothing.
        if(loadMode == 0) {
            loadList();
        }else if(loadMode ==1) {
            loadMore();
        }
    }

    private void showErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.http_error);
        builder.setMessage(R.string.http_error)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Posts 1002, which calls retryLoad to repeat the load named by loadMode.
                handler.obtainMessage(1002).sendToTarget();
            }
        })
        .setNegativeButton(R.string.k75_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }
}
