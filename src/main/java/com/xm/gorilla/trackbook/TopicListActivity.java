/*
 * Shows topics for the book source named by the launching Intent and opens the detail view for a
 * tapped row. onCreate asks Gorilla for the BookApi matching the "type" extra, points it at the
 * "url" extra and reads its topic cursor; an empty cursor starts loadTopicList under a progress
 * dialog. The load and item callbacks only post message codes to TopicHandler, which does the UI
 * work on the main thread: 0 shows the list, 2 opens the detail, and 1 and 3 just close the
 * dialog. The activity owns the cursor and closes it in onDestroy.
 */
package com.xm.gorilla.trackbook;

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

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.BookApi;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class TopicListActivity extends Activity {
    private static final String TAG = TopicListActivity.class.getName();
    private Context context;
    private TopicHandler handler;
    private ListView listView;
    private ProgressDialog progressDialog;
    private BookApi bookStory;
    private MobCommonAdapter adapter;
    private String url;
    /**
     * Rows behind the list; replaced after a successful load and positioned on each tap, and
     * openDetail reads it again later, so it opens whatever row the cursor sits on at that moment.
     */
    private Cursor cursor;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.track_topic_list);
        Logger.d(TAG, "onCreate in!");
        context = this;
        // Created here on the main thread, so messages posted from the BookApi callbacks are
        // handled on the UI thread.
        handler = new TopicHandler(this);
        
        listView = (ListView) findViewById(R.id.topic_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The cursor is moved to the tapped row before openTopic because openDetail later
                // reads the same shared cursor rather than the position.
                if(cursor != null){
                    cursor.moveToPosition(position);
                    openTopic(cursor);
                }
            }
        });
        
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // -1 when the extra is missing; the value is passed to getBookStory unchanged.
        int type = intent.getIntExtra("type", -1);
        bookStory = Gorilla.getInstance().getBookStory(type);
        bookStory.setTopicListParam(url);
        cursor = bookStory.getTopicListCursor();
        // Rows already present means no load and no progress dialog are needed.
        if(cursor.getCount() > 0){
            //the topic list is already available, just show the list view;
            showTopicList();
        } else {
            //the topic list must be loaded first, so show a progress dialog;
            progressDialog = ProgressDialog.show(this, 
                    this.getString(R.string.loading_tip), 
                    this.getString(R.string.mintus_tip));
            bookStory.loadTopicList(url, new Callbacks.SimpleCallback() {
                
                @Override
                public void onSucceed() {
                    // The cursor is fetched again because the earlier one was empty; building the
                    // adapter is left to the handler through message 0.
                    cursor = bookStory.getTopicListCursor();
                    handler.sendEmptyMessage(0);
                }
                
                @Override
                public void onFailed() {
                    //loading the topic list failed!
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy in!");
        if(cursor != null)
            cursor.close();
    }
    
    private void showTopicList(){
        // Called only from onCreate or from message 0, both on the main thread.
        adapter = new MobCommonAdapter(context,cursor);
        listView.setAdapter(adapter);
    }

    private void openTopic(Cursor cursor){
        progressDialog = ProgressDialog.show(context, 
                this.getString(R.string.loading_tip), 
                this.getString(R.string.mintus_tip));
        // The callback dismisses the dialog itself, then posts 2 on success or 3 on failure; only
        // 2 leads to openDetail.
        bookStory.onItemClick(cursor, new Callbacks.SimpleCallback() {
            
            @Override
            public void onSucceed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(2);
            }
            
            @Override
            public void onFailed() {
                progressDialog.dismiss();
                handler.sendEmptyMessage(3);
            }
        });
        
    }
    
    private void openDetail(){
        bookStory.loadDetailActivity(context,cursor);
    }

    /**
     * Static with a weak reference so queued messages do not hold a finished activity; a message
     * arriving after the activity is collected is dropped.
     */
    static class TopicHandler extends Handler {

        private WeakReference<TopicListActivity> activityRef;

        public TopicHandler(TopicListActivity activity) {
            activityRef = new WeakReference<TopicListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TopicListActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Runs for every code, so the failure codes 1 and 3 only close the progress dialog.
            if (activity.progressDialog.isShowing())
                activity.progressDialog.dismiss();
            switch (msg.what) {
            case 0:
                // topic list loaded
                activity.showTopicList();
                break;
            case 2:
                // selected topic is ready
                activity.openDetail();
                break;
            default:
                break;
           
            }
            super.handleMessage(msg);
        }

    }
}
