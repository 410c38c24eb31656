/*
 * Shows a paged list from the board of the site picked by the "type" extra, and lets the user load
 * more, filter by author, copy rows, read them aloud and open the list's address. Each load goes
 * through loadList, whose callback posts message 0 (success) or 2 (failure) to ContentHandler. The
 * handler dismisses the startup progress dialog and then either calls refresh or shows an error
 * toast. refresh swaps the board's newest cursor into the adapter. Scrolling to the bottom adds a
 * loading footer, and the next page is requested once scrolling stops. The first visible row is
 * saved to the board's history on pause, and the board's list is cleared on destroy.
 */
package com.xm.gorilla.tianya;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.bbs.BbsReadDialog;
import com.xm.gorilla.callback.Callbacks;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.util.Logger;
import com.xm.gorilla.util.TtsChecker;

import java.lang.ref.WeakReference;

public class TianYaContentList extends Activity  implements OnClickListener{
	
    private ListView listView;
    private int type;
    /**
     * Row to select when the adapter is first created; it comes from the board and is clamped to
     * the row count in refresh.
     */
    private int pos;
    private View loadingView;
    /**
     * Cursor currently behind the adapter, owned here; refresh closes it before replacing it, and
     * copyMoreText reads from it.
     */
    private Cursor cursor;
    private Context context;
    private MobCommonAdapter adapter;
    
    private ProgressDialog progressDialog;

    private TianyaMoreDialog moreMenu;
    private Button checkButton;
    private ContentSource site;
    
    /**
     * Created with the activity on the main thread, so messages posted from load callbacks are
     * handled on that thread.
     */
    private ContentHandler handler = new ContentHandler(this);
    private BbsReadDialog  readDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Logger.debug("onCreate in");     

    	// Android requires window features to be requested before setContentView, so this call
    	// must stay above the next line.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.tianya_content_list);
   	    Intent intent = getIntent(); 
   	    
        context = this;
        type = intent.getIntExtra("type", -1);
        Logger.debug("type: " + type);
        site = Gorilla.getInstance().getWebSite(type);
        // Called before the title, saved position and row count are read from the board below.
        site.getBBS().secondListInit();
        
        
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_read);
        TextView tx_title = (TextView) this.findViewById(R.id.textview_tx);
        tx_title.setText(site.getBBS().getSecondListTitle());
    	((Button)findViewById(R.id.title_read)).setOnClickListener(this);
        readDialog =  new BbsReadDialog(this, handler);
        moreMenu =  new TianyaMoreDialog(this, handler);
        // Inflated once with no parent and reused as the loading footer each time a page is
        // requested.
        loadingView = LayoutInflater.from( context ).inflate(R.layout.loading_item, null);
        pos = site.getBBS().getPos();
        
        PullToRefreshListView plv = 
        	(PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = plv.getRefreshableView();
        		
        // When the last visible row is the last row, e.g. first 10 + visible 5 == total 15, and
        // the board has more rows, this marks a load as pending. The footer is added only while
        // exactly one footer exists, so repeated onScroll calls don't add loadingView twice.
        plv.setOnScrollListener(new OnScrollListener() {
        	private boolean isLoadingMore = false; 
            public void onScroll(AbsListView view, int firstVisibleItem,
                    		int visibleItemCount, int totalItemCount) {
            	int last_item = firstVisibleItem + visibleItemCount;
            	if (last_item > 0 && last_item == totalItemCount
            		&& adapter != null && site.getBBS().hasMoreSecondList()){
            		isLoadingMore = true;
            		// add footer view
            		if (listView.getFooterViewsCount() == 1) {
            			listView.addFooterView(loadingView);
                        Logger.debug("onScroll is last row");
            		}
            	}
            }
            
            // The load waits until scrolling stops, and the flag is cleared first, so one idle
            // state triggers at most one loadList.
            public void onScrollStateChanged(AbsListView monListView, int 
                    scrollState) { 
                if (isLoadingMore && scrollState == SCROLL_STATE_IDLE) {
                	isLoadingMore = false;
                    Logger.debug("onScrollStateChanged: get next page"); 
                    loadList();
                }
            }

        });  
	    listView.setOnCreateContextMenuListener (new View.OnCreateContextMenuListener() { 
	    	public void onCreateContextMenu(ContextMenu menu, View view,ContextMenu.ContextMenuInfo menuInfo) {
	    	    // Item id 0 is the id onContextItemSelected checks to copy a row.
	    	    menu.add(0, 0, 0, R.string.context_menu_copy);
	    	}
		});		        
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
	    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    		Logger.debug("long click: " + arg2);
	    		if(TtsChecker.hasTTS(context)){
	    			// Rows are read from position minus one, the same offset copyMoreText uses.
	    			readDialog.read(type, arg2 - 1);	    		
	    		}
	    		// Returning false leaves the long press unconsumed, so the context menu is still
	    		// built.
	    		return false;
	    	}
	    	
	    });		        
        Button moreBt = (Button) this.findViewById(R.id.tianya_more);
	    moreBt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { 
	    		moreMenu.show(site);	    		
	    	}
	    });    
        checkButton = (Button) this.findViewById(R.id.tianya_check_bt);
		checkButton.setOnClickListener(new OnClickListener() {
            // Flips the board's author filter, relabels the button, then posts message 0 so
            // refresh reloads the cursor for the new setting.
            public void onClick(View v) { 
        		Logger.debug("check on author");
        		if(site.getBBS().getCheckAuthor()){
        			site.getBBS().setCheckAuthor(false);
        		}else{
        			site.getBBS().setCheckAuthor(true);
        		}
        		updateCheckText();
        		handler.sendEmptyMessage(0);
	    	}
	    });    
		updateCheckText();
        int count = site.getBBS().getSecondListCount();
        Logger.debug("count: " + count );  
        // The dialog can be cancelled, and cancelling finishes the activity; otherwise the first
        // message 0 or 2 dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading_tip), getString(R.string.mintus_tip), true, true);
        progressDialog.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				finish();
			}
        	
        });
        // If the board already holds rows, they are shown at once and the board updates in the
        // background; those update callbacks only log and post no message.
        if(count > 0){
        	handler.sendEmptyMessage(0);
        	site.getBBS().update(new Callbacks.SimpleCallback(){
					public void onSucceed() {
						Logger.debug("update success!");	
					}

					public void onFailed() {
						Logger.debug("update failed!");		
					}        	
				}
        	);
        } else {
        	// With no rows yet, the first page is loaded, and its callback dismisses the dialog.
        	loadList();
        }
	}
    
	@Override
    protected void onResume(){
		super.onResume();
		Gorilla.getInstance().wakeLock(this);	
	}
	
	@Override
    protected void onPause(){
		super.onPause();
		// Releases the wake lock taken in onResume, so the two calls stay paired.
		Gorilla.getInstance().wakeUnlock(this);	
		Logger.error("------------index: " + listView.getFirstVisiblePosition());
		// Saves the first visible row so the board can record how far the user got.
		site.getBBS().updateHistory(listView.getFirstVisiblePosition());
	}

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	Logger.debug("onDestroy in");
		site.getBBS().secondListClear();	    	
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the row's list position; copyMoreText shifts it by one before reading the
        // cursor.
        AdapterView.AdapterContextMenuInfo more_menu = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Logger.debug("menu_reply list item: " + more_menu.position);
        if (item.getItemId() == 0) {
        	copyMoreText(more_menu.position);
        }
        return super.onContextItemSelected(item);
	}	

	public void onClick(View v) {
		if (v.getId() == R.id.title_read) {
			if(TtsChecker.hasTTS(context)){
				// The title-bar read button always starts reading from row 0.
				readDialog.read(type, 0);	    		
			}
        }
	}
	
	/**
	 * Swaps in a fresh cursor from the board and closes the old one. An empty cursor is closed and
	 * leaves the adapter and list as they were.
	 */
	private void refresh(){
		Logger.debug("refresh");	
		Cursor newCursor = site.getBBS().getSecondListCursor();
		int count = newCursor.getCount();
        Logger.debug("cursor size: " + count);     
		// An empty result is closed right away, and the old cursor stays in use.
		if (count <= 0){
			closeCursor(newCursor);
		}
		if (count > 0){
			closeCursor(cursor);
			cursor = newCursor;
			// The first non-empty cursor creates the adapter and jumps to the saved position, e.g.
			// pos 40 with 25 rows selects 25. Later cursors only replace the adapter's cursor and
			// remove the loading footer.
			if(adapter == null){
	        	Logger.debug("set cursor!");
				adapter = new MobCommonAdapter(context, cursor, R.layout.tianya_list_item);
				listView.setAdapter(adapter);
				if (pos > count) {
					pos = count; 
				}          	
				listView.setSelection(pos);	            	
	            
			} else {
	        	Logger.debug("change cursor!");
				adapter.changeCursor(cursor);
				listView.removeFooterView(loadingView); 
			}	      
		}	
	}
	
    
	/**
	 * Null-safe and skips cursors that are already closed, so calling it twice is harmless.
	 */
	private void closeCursor(Cursor cursor){		
		if (cursor != null && !cursor.isClosed()) {
        	cursor.close();	        	
        } 	
	}
	
    /**
     * The callback may come from another thread, so it only posts messages and leaves UI work to
     * ContentHandler.
     */
    private void loadList(){
    	site.getBBS().loadSecondList(new Callbacks.SimpleCallback(){
				public void onSucceed() {
					Logger.debug("success" );
					handler.sendEmptyMessage(0);
				}

				public void onFailed() {
					Logger.debug("onFailed...");
					handler.sendEmptyMessage(2);
				}        	
			}
    	);

    }
    
	private void updateCheckText(){
		// The label names the mode a tap switches to: "all" while the author filter is on,
		// "author" while it is off.
		if( site.getBBS().getCheckAuthor()){
			checkButton.setText(R.string.tianya_check_all);
		}else{
			checkButton.setText(R.string.tianya_check_author);
		}		
	}
		
	private void copyMoreText(int pos){
		// Shifted by one to match list positions, the same offset the long-click reader uses.
		cursor.moveToPosition(pos - 1);
		String title = cursor.getString(cursor.getColumnIndex("moretext"));
		title = title + "\n" + title;
		Logger.debug("moreText: " + title);
	    if (title.length() > 0){
		    ClipboardManager clip = 
			    (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE); 
		    // Gorilla.logTag is used as the clip's label; the toast appears only after the clip is
		    // set.
		    ClipData clipData = ClipData.newPlainText(Gorilla.logTag, title);
		    clip.setPrimaryClip(clipData);
	        Toast.makeText(this, getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();	             	    	
	    }   		    
	}
	
    /**
     * Holds the activity weakly, so queued messages don't keep a finished activity in memory; any
     * "what" other than 0 and 2 is ignored.
     */
    static class ContentHandler extends Handler{
    	
    	private WeakReference<TianYaContentList> activityRef;
    	
    	public ContentHandler (TianYaContentList activity){
    		activityRef = new WeakReference<TianYaContentList>(activity);

    	}
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);   
            TianYaContentList  activity = activityRef.get();
            // The activity has already been collected, so there is no UI left to update.
            if (activity == null) {
            	return;
            }
            switch(msg.what){
	            case 0:	
	            	if(activity.progressDialog.isShowing()){
	            		activity.progressDialog.dismiss();
	            	}
	            	activity.refresh(); 
            	break;
	            case 2:
	            	// Load failure: the rows stay as they were, and only the toast and the dialog
	            	// dismissal happen.
	            	Toast.makeText(activity.context, activity.getString(R.string.http_error),Toast.LENGTH_SHORT).show();
	            	if(activity.progressDialog.isShowing()){
		            	activity.progressDialog.dismiss();		            	
	            	}

	            	break;
        	}
            
        }
    
    }

    /**
     * The "more" menu of a thread: open the thread's address in a browser, or copy it.
     */
    static class TianyaMoreDialog {
        private Activity activity;
        private Handler handler;

        TianyaMoreDialog(Activity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        void show(final ContentSource site) {
            String[] items = {activity.getString(R.string.amhl_menu_browser),
                    activity.getString(R.string.amhl_menu_copy_link)};
            new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The address is read when an item is tapped, not when the dialog is built;
                    // item 0 opens it in a viewer, and any other item copies it.
                    String url = site.getBBS().getSecondListURL();
                    Logger.debug("more: " + which + " url: " + url);
                    if (which == 0) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setPrimaryClip(ClipData.newPlainText(Gorilla.logTag, url));
                        Toast.makeText(activity, activity.getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
                    }
                }
            }).show();
        }
    }
}
