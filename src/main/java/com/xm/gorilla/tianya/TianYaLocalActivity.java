/*
 * Lists the history rows of the site chosen by the "type" extra, under a title taken from the
 * "title" extra. The site is given its type and initialised before its board is asked for a
 * history cursor. That cursor is kept for the activity's life. Tapping a row moves the cursor to
 * that row and passes it to the board's click handler. On destroy the cursor is closed and the
 * site cleared.
 */
package com.xm.gorilla.tianya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.MobCommonAdapter;
import com.xm.gorilla.callback.ContentSource;
import com.xm.gorilla.util.Logger;

public class TianYaLocalActivity extends Activity {
    private Context context;
    private Cursor cursor;
    private ContentSource site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Logger.debug("onCreate in...");     
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
        int type = intent.getIntExtra("type", -1);
    	// Must run before setContentView, which Android requires for window features.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.mobile_common_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_textview);
        TextView tx_title = (TextView) this.findViewById(R.id.textview_tx);
        tx_title.setText(title);
		
        context = this;
        site = Gorilla.getInstance().getWebSite(type);
        // The type is set before init so the site is initialised for this type before its board is
        // used.
        site.setType(type);
        site.init();
        PullToRefreshListView plv = 
        	(PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is turned off; the list only shows rows already stored.
        plv.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView listView = plv.getRefreshableView();
        plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    	Logger.debug("onFirstListItemClick: position");
		    	// The cursor is null until it is fetched below, and may stay null, so taps are
		    	// ignored then.
		    	if(cursor != null){
		        	// The list position is one ahead of the cursor row, so the row is position
		        	// minus one.
		        	cursor.moveToPosition(arg2 - 1);
		        	site.getBBS().onHistoryListItemClick(cursor, context);					
		    	}	    		
			}
        	
        });
	            	
		cursor = site.getBBS().getHistoryCursor();        			 		        
        Logger.debug("cursor size: " + (cursor != null ? cursor.getCount() : 0));	
	    // The adapter is set only when there are rows; otherwise the list stays empty.
	    if (cursor != null && cursor.getCount() > 0){
            listView.setAdapter(new MobCommonAdapter(context, cursor));
            listView.setSelection(1);	    	
	    }    
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	Logger.debug("onDestroy in...");     
        // Closes the cursor fetched in onCreate before the site is cleared.
        closeCursor(cursor);
        site.clear();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	Logger.debug("onResume in...");       	    	
    }
    
	/**
	 * Null-safe and skips cursors that are already closed.
	 */
	private void closeCursor(Cursor cursor){		
		if (cursor != null && !cursor.isClosed()) {
           cursor.close();	        	
       } 	
	
	}
    
}
