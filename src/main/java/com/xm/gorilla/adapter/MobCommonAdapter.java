/*
 * CursorAdapter for text-only rows. newView inflates the chosen layout and caches title, summary
 * and extra-text views in a private ViewHolder tag. bindView reads three columns at indexes held
 * in Gorilla and renders a value through Html.fromHtml when it contains a "<...>" run. It hides
 * any view whose value is null or empty.
 */
package com.xm.gorilla.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;

import java.util.regex.Pattern;

public class MobCommonAdapter extends CursorAdapter {

	/**
	 * Set by each constructor: mob_list_item for the two-argument one, the caller's id for the
	 * other.
	 */
	private int layoutResId;

	public MobCommonAdapter(Context context, Cursor c) {
		// Uses CursorAdapter's two-argument constructor, which turns on auto-requery.
		super(context, c);
		this.layoutResId = R.layout.mob_list_item;
		Logger.debug("MobCommonAdapterCursor in ...");
	}

	/**
	 * The int is the layout inflated in newView; CursorAdapter gets FLAG_REGISTER_CONTENT_OBSERVER.
	 */
	@SuppressLint("NewApi")
	public MobCommonAdapter(Context context, Cursor c, int layoutResId) {
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		this.layoutResId = layoutResId;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		String title = cursor.getString(Gorilla.titleIndex);
		// For example, "<i>x</i>" is rendered as HTML, while "5 > 3" has no "<" and stays plain.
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

		String summary = cursor.getString(Gorilla.summaryIndex);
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

		String moreText = cursor.getString(Gorilla.moreTextIndex);
		if (moreText != null && moreText.length() > 0) {
			if (pattern.matcher(moreText).find()) {
				viewHolder.moreText.setText(Html.fromHtml(moreText));
			} else {
				viewHolder.moreText.setText(moreText);
			}

			viewHolder.moreText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.moreText.setVisibility(View.GONE);
			// The empty case hides the view and also clears its text.
			viewHolder.moreText.setText("");
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against the parent without attaching, so the list adds the returned view
		// itself.
		View view = inflater.inflate(layoutResId, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.mob_title);
		holder.summary = (TextView) view.findViewById(R.id.mob_summary);
		holder.moreText = (TextView) view.findViewById(R.id.mob_moretext);
		view.setTag(holder);
		return view;
	}

	private final class ViewHolder {

		public TextView title;
		public TextView summary;
		public TextView moreText;
	}
}
