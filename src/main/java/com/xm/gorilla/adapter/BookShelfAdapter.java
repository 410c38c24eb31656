/*
 * Fills bookshelf rows from a cursor, using the title, summary and extra-text views and the button
 * that the inherited newView caches in each row's ViewHolder. Each text view is hidden when its
 * column is null or empty. The button sends a message with what 4 and the row's book id to the
 * handler given through setHandler.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.View;

import com.xm.gorilla.util.Logger;

import me.gorilla.dao.ZsBookShelfDao;

public class BookShelfAdapter extends ButtonListAdapter {

	Context context;

	public BookShelfAdapter(Context context, Cursor c) {
		super(context, c, true);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is the ViewHolder that ButtonListAdapter.newView attached when it inflated the
		// row.
		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		String title = cursor.getString(ZsBookShelfDao.Properties.Title.ordinal);
		if (title != null && title.length() > 0) {
			viewHolder.title.setText(title);
			viewHolder.title.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}
		
		String summary = cursor.getString(ZsBookShelfDao.Properties.Summary.ordinal);
		if (summary != null && summary.length() > 0) {
			viewHolder.summary.setText(summary);
			viewHolder.summary.setVisibility(View.VISIBLE);
		} else {
			viewHolder.summary.setVisibility(View.GONE);
		}

		String moreText = cursor.getString(ZsBookShelfDao.Properties.More.ordinal);
		if (moreText != null && moreText.length() > 0) {
			viewHolder.moreText.setText(moreText);
			viewHolder.moreText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.moreText.setVisibility(View.GONE);
		}
		// The id is kept on the holder rather than in a local. The listener reads it at click time
		// and gets the id last bound to this view.
		viewHolder.bookId = cursor.getString(ZsBookShelfDao.Properties.BookId.ordinal);
		
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug("viewHolder.bookID: " + viewHolder.bookId);

				// This goes to whatever handler setHandler stored, so setHandler must be called
				// before a button can be clicked. what 4 sets it apart from the 10001 message the
				// base class sends.
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = viewHolder.bookId;
				msg.sendToTarget();

			}
		});
	}

}
