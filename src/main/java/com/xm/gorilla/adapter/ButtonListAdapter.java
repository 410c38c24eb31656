/*
 * CursorAdapter base for rows with a title, summary, extra text and a button. newView inflates the
 * layout and caches those four views in a ViewHolder tag. bindView reads that tag, fills title and
 * summary, and wires the button to post a message to the handler from setHandler. Subclasses
 * replace bindView but reuse newView, the holder and the handler field.
 */
package com.xm.gorilla.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;

import java.util.regex.Pattern;

import me.gorilla.dao.DownloadedDao;

public class ButtonListAdapter extends CursorAdapter {

	/**
	 * Target of every button message built by this class and its subclasses. The click listeners
	 * call handler.obtainMessage, so it must be set through setHandler before a click.
	 */
	protected Handler handler;
	/**
	 * Used by the boolean constructor; the int constructor replaces it.
	 */
	private int layoutResId = R.layout.list_button_item;

	/**
	 * The int is kept as the layout; CursorAdapter is given FLAG_REGISTER_CONTENT_OBSERVER as its
	 * flags.
	 */
	@SuppressLint("NewApi")
	public ButtonListAdapter(Context context, Cursor c, int layoutResId) {
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.layoutResId = layoutResId;
	}

	/**
	 * autoRequery is passed to CursorAdapter's older constructor, and the default layout is kept.
	 */
	public ButtonListAdapter(Context context, Cursor c, Boolean autoRequery) {
		super(context, c, autoRequery);
		Logger.debug("ButtonListAdapterCursor in ...");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		String title = cursor.getString(DownloadedDao.Properties.Title.ordinal);
		// Matches any "<...>" run. "a <b>x</b>" matches and is rendered with Html.fromHtml. "a <
		// b" has no closing ">", so it is shown as plain text.
		Pattern pattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
		if (title != null && title.length() > 0) {
			if (pattern.matcher(title).find()) {
				viewHolder.title.setText(Html.fromHtml(title));
			} else {
				viewHolder.title.setText(title);
			}
			viewHolder.title.setVisibility(View.VISIBLE);
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}

		String summary = cursor.getString(DownloadedDao.Properties.Summary.ordinal);
		if (summary != null && summary.length() > 0) {
			if (pattern.matcher(summary).find()) {
				viewHolder.summary.setText(Html.fromHtml(summary));
			} else {
				viewHolder.summary.setText(summary);
			}
			viewHolder.summary.setVisibility(View.VISIBLE);
		} else {
			viewHolder.summary.setVisibility(View.GONE);
		}

		// Captured as final so the listener sends the id of the row bound here, not of a later
		// row.
		final long id = cursor.getLong(DownloadedDao.Properties.Id.ordinal);

		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.debug("on click: " + id);
				Message msg = handler.obtainMessage();
				// The long is boxed to a Long. The handler receives it in obj under what 10001.
				msg.obj = id;
				msg.what = 10001;
				msg.sendToTarget();

			}
		});

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing parent with attachToRoot false applies the parent's layout params, while the
		// list itself adds the view.
		View view = inflater.inflate(layoutResId, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.mob_title);
		holder.summary = (TextView) view.findViewById(R.id.mob_summary);
		holder.moreText = (TextView) view.findViewById(R.id.mob_moretext);
		holder.deleteButton = (Button) view.findViewById(R.id.delete_bt);
		view.setTag(holder);
		return view;
	}

	/**
	 * Caches the row's views so bindView avoids findViewById. bindView in this class never touches
	 * bookId or moreText; BookShelfAdapter sets both.
	 */
	public final class ViewHolder {

		public TextView title;
		public TextView summary;
		public TextView moreText;
		public Button deleteButton;

		public Object bookId;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
