/*
 * Lists novel download records with a title, summary, status line and delete button. Each row's
 * status comes from the downloading store that ManagerRegistry supplies. A delete removes the
 * record by id, shows a toast, and sends message 10000 to the handler set through setHandler.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.xm.gorilla.R;
import com.xm.gorilla.database.DownloadingStore;
import com.xm.gorilla.database.ManagerRegistry;
import com.xm.gorilla.util.Logger;

import me.gorilla.dao.NovelDownloadingV1Dao;

public class NovelDownloadingAdapter extends ButtonListAdapter {

	Context context;
	/**
	 * This one store handles both the per-row status lookup and the delete.
	 */
	DownloadingStore downloadingManager;
	
	public NovelDownloadingAdapter(Context context, Cursor c) {
		super(context, c, true);
		this.context = context;
		downloadingManager = ManagerRegistry.getNovelDownloadingManager();
	}

	/**
	 * bind record data to View 
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		
        String title = cursor.getString(NovelDownloadingV1Dao.Properties.Title.ordinal);
        if (title != null && title.length() > 0) {
            viewHolder.title.setText(title);
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }

        String summary = cursor.getString(NovelDownloadingV1Dao.Properties.Summary.ordinal);
        if (summary != null && summary.length() > 0) {
            viewHolder.summary.setText(summary);
            viewHolder.summary.setVisibility(View.VISIBLE);
        } else {
            viewHolder.summary.setVisibility(View.GONE);
        }
        
        // Captured as final so the listener deletes the record bound here.
        final long id = cursor.getLong(NovelDownloadingV1Dao.Properties.Id.ordinal);
        
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Logger.debug("id: " + id);
                // The record is deleted before message 10000 is sent, so it is already gone when
                // the handler runs.
                downloadingManager.deleteById(id);
                Toast.makeText(NovelDownloadingAdapter.this.context, R.string.content_deleted, Toast.LENGTH_SHORT).show();
                Message msg = handler.obtainMessage(10000);
                msg.sendToTarget();
			}
		});
        
    	// Queries the store once per bind. Statuses 0 to 3 map to the in-progress, all-downloaded,
    	// downloading and failed strings. Any other value is only logged, so the view keeps
    	// whatever text it held before.
    	switch(downloadingManager.queryByID(id).getStatus()){
    	case 0:
    		viewHolder.moreText.setText(R.string.download_in_progress);
    		break;
    	case 1:
    		viewHolder.moreText.setText(R.string.story_all_downloaded);
    		break;
    	case 2:
    		viewHolder.moreText.setText(R.string.downloading);
    		break;
    	case 3:
    		
    		viewHolder.moreText.setText(R.string.downloading_failed);
    		break;
    	default:
    		Logger.error("wrong status");
    	}
	}

}
