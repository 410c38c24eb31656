/*
 * Shows the rows of one cached list, found in table "table" by the "hashcode" extra through the
 * application's CacheAdapter, and opens the matching screen when a row is tapped. The first row's
 * menu index column holds the last chosen position, which sets the initial selection and is
 * rewritten on each click except on the "next page" row. Clicks dispatch on the row's type: list
 * rows open a further CommonListActivity when their page is cached, and ProgressActivity with the
 * row's URLs otherwise. News rows choose between NewsMorePageActivity and ProgressActivity the
 * same way, and music rows open MusicPlayActivity. For "GlobalTable", the screen is kept on and a
 * dim wake lock is held from onResume until onPause.
 */
package com.xm.gorilla.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xm.gorilla.CacheAdapter;
import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.adapter.CursorListAdapter;
import com.xm.gorilla.callback.PageManager;
import com.xm.gorilla.util.Logger;

public class CommonListActivity extends Activity
{	
	private static final String TAG = "CommonListActivity";
	
	private ListView listView;
	
	private Context activityContext;
	private Gorilla app;
	/**
	 * Non-null only while held; onPause releases it and sets it back to null so the next onResume
	 * takes a new one.
	 */
	private PowerManager.WakeLock wakeLock = null; 
	
	/**
	 * The key of this list's rows in the cache table, also passed on to MusicPlayActivity.
	 */
	private int hashCode;	
	private String tableName;
	
	private CacheAdapter cacheAdapter;
	/**
	 * A single ContentValues is reused for each selection update and cleared before every put.
	 */
	private ContentValues values;
	private Cursor cursor;
	private CursorListAdapter cursorAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        hashCode = intent.getIntExtra("hashcode", -1);
        tableName = intent.getStringExtra("table");
        String title = intent.getStringExtra("title");
        Logger.d("hashcode-----" + hashCode);
        Logger.d("table-----" + tableName);
        Logger.d("title-----" + title);
        setTitle(title);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hxyl_list);
        
        Logger.d("onCreate in");
                
        activityContext = this;
        
        values = new ContentValues();
        app = (Gorilla) getApplication();
        cacheAdapter = app.getCacheAdapter();
        cursor = cacheAdapter.getHashCodeCursor(tableName, hashCode);
        // Moves to the first row before reading, since the saved selection is kept in the first
        // row.
        cursor.moveToFirst();
        int menuIndex = cursor.getInt(Gorilla.menuIndexColumn);
        Logger.d("menuIndex-----" + menuIndex);
        
        listView = (ListView)findViewById(R.id.hxyl_list);
        if(listView == null){
        	Logger.e("mlist is null");
        	return;
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new ItemClickListener());
        
        cursorAdapter = new CursorListAdapter(this, cursor);
        listView.setAdapter(cursorAdapter);
        //set selection
        listView.setSelection(menuIndex);        
    }
 
    protected void onResume()
    {
    	super.onResume();
    	
    	Logger.d("onResume in");
    	
    	// Makes this cursor the application's current cursor again each time the activity comes to
    	// the front.
    	app.setCurrCursor(cursor);
    	if(tableName.equals("GlobalTable"))
    	{
    		Logger.i("in GlobalTable");
    		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    		// The null check avoids taking a second lock if onResume runs again without an onPause
    		// in between.
    		if (wakeLock == null) {
    			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Gorilla");
    			wakeLock.acquire();
    		}
    	}
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
        if(tableName.equals("GlobalTable")) {
        	Logger.i("in GlobalTable");
        	this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		if ((wakeLock != null) && (wakeLock.isHeld() == true)) {
    			wakeLock.release();
    			wakeLock = null;
        	}
        }
    }
     
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("onDestroy in");
		cursor.close();
	}

    public class ItemClickListener implements AdapterView.OnItemClickListener
   	{	  
	   @Override
	   public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	   {	
		   cursor.moveToPosition(position);
		   // The "next page" row is never stored as the saved selection; every other click writes
		   // its position into the first row's menu_index.
		   if (!cursor.getString(Gorilla.titleIndex).equals(activityContext.getString(R.string.story_next_page))) {
			   cursor.moveToFirst();
			   values.clear();
			   values.put("menu_index", position);
			   int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			   cacheAdapter.update(tableName, _id, values);
			   // Moves back to the clicked row, because the fields read below come from the
			   // cursor's current row.
			   cursor.moveToPosition(position);	   
		   } 
		   
		   Class cls = null;
		   app.setPosition(position);
		   app.setCurrCursor(cursor);
		   Intent intent = new Intent();
		   int type = cursor.getInt(Gorilla.typeIndex);
		   int idContent = cursor.getInt(Gorilla.idIndex);
		   String baseUrl = cursor.getString(Gorilla.baseUrlIndex);
		   String url = cursor.getString(Gorilla.urlIndex);
		   String params = cursor.getString(Gorilla.paramsIndex);
		   Logger.d("onListItemClick position--->" + position);	
		   Logger.d("onListItemClick baseUrl--->" + baseUrl);			   
		   Logger.d("onListItemClick url--->" + url);
		   Logger.d("onListItemClick params--->" + params);		   
		   Logger.d("onListItemClick idContent--->" + idContent);
		   Logger.d("onListItemClick type--->" + type);
		   
		   switch (type) {
			// list pages
			case 1:
			case 2:
				// The hash of the row's absolute page URL is looked up in the table's hashcode
				// column; example: if any row in tableName has that hash, the cached list opens
				// directly instead of ProgressActivity.
				int hashCode = PageManager.PageUrl.getAbsUrl(cursor).hashCode();
				if(cacheAdapter.getCount(tableName, "hashcode", Integer.toString(hashCode)) > 0)
				{
					Logger.d("already downloadAlbum, do not need to downloadAlbum!");
					intent.putExtra("hashcode", hashCode);
					intent.putExtra("table", tableName);
					cls = CommonListActivity.class;	
				}
				else
				{
					cls = ProgressActivity.class;
					intent.putExtra("baseUrl", baseUrl);
					intent.putExtra("url", url);
					intent.putExtra("params", params);
				}
				app.setCurrTable(tableName);			
				break;
			// news pages
			case 10:
			case 11:
				String content = app.getCacheAdapter().getIdContent(tableName, idContent);
				// A null or empty cached body for this id sends the row's URLs to ProgressActivity
				// instead.
				if ((content != null) && (content.length() > 0)) {	
					cls = NewsMorePageActivity.class;
					intent.putExtra("table", tableName);
					intent.putExtra("idContent", idContent);
				} else {
					intent.putExtra("baseUrl", baseUrl);
					intent.putExtra("url", url);
					intent.putExtra("params", params);
					cls = ProgressActivity.class;
				}	
				app.setCurrTable(tableName);
				break;
			// embedded music
			case 12:
				cls = MusicPlayActivity.class;
				// The field name is qualified because the local hashCode declared in the list case
				// is in scope here and would shadow the field.
				intent.putExtra("hashcode", CommonListActivity.this.hashCode);
				intent.putExtra("table", tableName);
				// For music, the list position is passed as idContent rather than the row's id
				// column.
				intent.putExtra("idContent", position);
				app.setCurrTable(tableName);
	        	break;
			default:
				return;
			}
		   // Types other than those handled above return in the default case before this
		   // call.
		   intent.setClass(getApplicationContext(), cls);				
	       startActivity(intent);
	    }
	}	   
    	    
}
