/*
 * Shows the titles of the current site's local links as a plain list and acts on the URL of a
 * chosen link. A tap passes the row position to a ForumDialog built with this activity's handler.
 * Messages on that handler carry a position in arg1, and their what code picks copying, opening or
 * playing. The adapter data, the tap position and arg1 all index the same localLinks list in the
 * same order.
 */
package com.xm.gorilla.bbs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.base.BaseSite;
import com.xm.gorilla.base.BbsSite;
import com.xm.gorilla.base.ForumDialog;
import com.xm.gorilla.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LocalLinkListActivity extends Activity {
	
	BbsSite bbsSite;
	ListView listView;
	List<LocalLink> localLinks;
	ForumDialog mInfoDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The current site must be a BbsSite, or this cast throws ClassCastException.
        bbsSite = (BbsSite) BaseSite.getSite();
        this.localLinks = bbsSite.getLocalLinks();
        this.mInfoDialog = new ForumDialog(this, handler);
        
        listView = new ListView(this);
        // getData copies the titles in localLinks order, so row n shows the title of
        // localLinks.get(n).
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,getData()));  

  		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
  				Logger.debug("url: " + localLinks.get(position).getUrl());
  				// The position given to the dialog is the same index the handler later reads back
  				// from arg1.
  				LocalLinkListActivity.this.mInfoDialog.onLinksMenuItemClick(position);
  			}
  		});
  		setContentView(listView);
    }
    
    private List<String> getData(){
        List<String> data = new ArrayList<String>();
        for(LocalLink linkItem : localLinks){
           data.add(linkItem.getTitle());
        }
        return data;
    }
        
	/**
	 * Routes messages by their what code: 1004 copies, 1001 opens in a browser and 1008 plays the
	 * link at arg1, and any other code is only logged.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1004:
				copyLink(msg.arg1);
				break;
			case 1001:
				browser(msg.arg1);
				break;
			case 1008:
				play(msg.arg1);
				break;
			default:
				Logger.error("wrong");
				break;
			}
			// Returning false lets the plain Handler's own handleMessage run as well, which does
			// nothing here.
			return false;
		}
	});

    
	private void copyLink(int position) {
	    Logger.debug("copyLink in");
		String url = this.localLinks.get(position).getUrl();
	    Logger.debug("url:  " + url);
	    // A null or empty URL is skipped silently, with no toast.
	    if(url != null && url.length() > 0){
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// The clip label is the app's log tag, and the clip text is the URL.
			ClipData clip = ClipData.newPlainText(Gorilla.logTag, url);
			cmb.setPrimaryClip(clip);
			Toast.makeText(LocalLinkListActivity.this, this.getString(R.string.clipboard_copy_ok), Toast.LENGTH_SHORT).show();
	    }
	}
	
	private void browser(int position){
		String url = this.localLinks.get(position).getUrl();
	    Logger.debug("url:  " + url);
	    if(url != null && url.length() > 0){
	    	Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			// With no app able to view the URI, startActivity throws ActivityNotFoundException.
			startActivity(intent);
	    }
	}
	
	private void play1(int position){
		String url = this.localLinks.get(position).getUrl();
	    Logger.debug("url:  " + url);
	    if(url != null && url.length() > 0){
			Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
			String type = "audio/mp3";
			intent.setDataAndType(Uri.parse(url), type);
			startActivity(intent);
	    }
	}
	
	private void play(int position){
		String url = this.localLinks.get(position).getUrl();
	    Logger.debug("url:  " + url);
	    if(url != null && url.length() > 0){
	    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			bundle.putInt("oneshot", 0);
			bundle.putInt("configchange", 0);
			intent.putExtras(bundle);
			// setDataAndType sets both values in one call, because setData alone clears the type
			// and setType alone clears the data.
			intent.setDataAndType(Uri.parse(url), "audio/*");
			startActivity(intent); 
	    }
	}
    
}
