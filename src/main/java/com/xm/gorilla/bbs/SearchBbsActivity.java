/*
 * Runs a site search for typed text and lists the results from a cursor. A button tap starts the
 * search under a cancelable progress dialog. The search callback posts a message to MyHandler,
 * which on success calls refresh to swap in the site's search cursor and on failure shows an error
 * and closes the screen. The pull-to-refresh list puts a header row before the results, so a list
 * position is one more than its cursor row. The activity owns mCursor and closes the old one
 * before taking the next.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter2;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.BbsSite;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.util.Logger;

import java.lang.ref.WeakReference;

public class SearchBbsActivity extends Activity {
	
	/**
	 * Codes that the search callback posts to MyHandler for success and failure.
	 */
	private static final int MSG_PARSER_STOP = 0;
	private static final int MSG_NO_NETWORK = 1;
	
	private Context mContext;
	private EditText mEditText;
	private ListView mActualListView;
	
	private Cursor mCursor;
	private BbsSite bbsSite;
	private CursorListAdapter2 searchAdapter;
	
	private ProgressDialog mProgressDialog;
	private View mLoadingLayout;
	
	/**
	 * The handler is created while the activity is built on the main thread, so its messages are
	 * handled there.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate in");
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to take effect.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.amhl_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
		TextView textview = (TextView) this.findViewById(R.id.textview_tx);
		textview.setText(title);
		mContext = this;
		mEditText = (EditText) this.findViewById(R.id.amhl_search_editText);
		Button editButton = (Button) this.findViewById(R.id.amhl_search_editButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputText = mEditText.getText().toString();
				Logger.debug("input text: " + inputText);
				// Empty input starts nothing and shows no dialog.
				if(inputText.length() > 0){
					// The dialog is indeterminate and cancelable, and cancelling it finishes the
					// activity instead of waiting for the search.
					mProgressDialog = ProgressDialog.show(mContext, mContext.getString(R.string.loading_tip), mContext.getString(R.string.mintus_tip), true, true);
					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						//取消加载，退出本页面
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					
					// The site's search state is reset before each new query.
					bbsSite.searchInit();
					// The callbacks only post a message, so the dialog and list work runs in
					// MyHandler on the main thread.
					bbsSite.search(inputText, new Callbacks.SimpleCallback(){

						@Override
						public void onSucceed() {
							Logger.debug("on success");
							mHandler.sendEmptyMessage(MSG_PARSER_STOP);
						}

						@Override
						public void onFailed() {
							Logger.debug("on failed");
							mHandler.sendEmptyMessage(MSG_NO_NETWORK);
						}
						
					});
				}
			} 
		});
		
		mLoadingLayout = LayoutInflater.from(mContext).inflate(R.layout.loading_item, null);
		PullToRefreshListView mPullListView = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		// Pulling is allowed only from the end of the list.
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mActualListView = mPullListView.getRefreshableView();
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Logger.debug("onFirstListItemClick: position");
				// The header takes position 0, so with 3 results, tapping position 3 moves the
				// cursor to row 2.
				if(mCursor != null && mCursor.getCount() > (position - 1)){
					mCursor.moveToPosition(position - 1);//从 1 开始，第一条是刷新条
					// The cursor is moved before the call, and the site receives the clicked row's
					// id.
					bbsSite.onSearchItemClick(id, mContext);
				}
			}
		});
		
        // bbsSite is set last, but the listeners above read it only when tapped, after onCreate
        // has returned.
        bbsSite = (BbsSite) BaseSite.getSite();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	Logger.debug("onDestroy in");
    }
    
    /**
     * Replaces the shown results with the site's current search cursor.
     */
    private void refresh(){
    	if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		// The previous cursor is closed before it is replaced, and a null or already-closed cursor
		// is skipped.
		closeCursor(mCursor);
		mCursor = bbsSite.getSearchCursor();
		// A null cursor is logged as size 0.
		Logger.debug("cursor size: " + (mCursor != null ? mCursor.getCount() : 0));
		// An empty result empties the list but leaves the footer and the soft keyboard as they are.
		if(mCursor != null && mCursor.getCount() > 0){
			hideSoftKeyboard();
			mActualListView.removeFooterView(this.mLoadingLayout);
			// The first non-empty result creates the adapter and selects row 1, the first result
			// below the header, while later results only swap the cursor.
			if(searchAdapter == null){
				Logger.debug("mOldAdapter == null");
				searchAdapter = new CursorListAdapter2(mContext, mCursor, true);
				mActualListView.setAdapter(searchAdapter);
				mActualListView.setSelection(1);
			}else{
				Logger.debug("searchAdapter != null");
				searchAdapter.changeCursor(mCursor);
			}
		} else if (searchAdapter != null) {
			searchAdapter.changeCursor(mCursor);
		}
    }
    
    private void closeCursor(Cursor c){
    	if (null != c && !c.isClosed()) {
    		c.close();
    	}
    }
    
    private void hideSoftKeyboard(){
    	InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
    
    /**
     * Being static and holding the activity through a WeakReference, pending messages do not keep
     * a destroyed activity in memory.
     */
    static class MyHandler extends Handler {
        private WeakReference<SearchBbsActivity> mOuter;

        public MyHandler(SearchBbsActivity activity) {
            mOuter = new WeakReference<SearchBbsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            // The activity may already be gone, in which case the message is dropped.
            SearchBbsActivity activity = mOuter.get();
            if (activity == null)
                return;
    		switch (msg.what) {
            case MSG_PARSER_STOP:
          		// isShowing makes the second dismiss inside refresh a no-op.
          		if(activity.mProgressDialog.isShowing()){
          			activity.mProgressDialog.dismiss();
          		}
               	activity.refresh();
                break;
            case MSG_NO_NETWORK:
          		if(activity.mProgressDialog.isShowing()){
          			activity.mProgressDialog.dismiss();
          		}
          		Toast.makeText(activity.mContext, activity.getString(R.string.http_error), Toast.LENGTH_SHORT).show();
          		// A failed search reports the error and closes the screen rather than showing an
          		// empty list.
          		activity.finish();
            	break;
            // Code 10000 only re-reads the cursor through refresh.
            case 10000:
            	activity.refresh();
            	break;
            default:
                break;
            }
        }
    }
	
}
