/*
 * Binds one first-list row: the title, summary and extra text each come from a cursor column and
 * go to the matching view of CursorListAdapter2's ViewHolder. A null or empty field hides its
 * view. Text containing something shaped like a tag is rendered with Html.fromHtml, and anything
 * else is shown as plain text.
 */
package com.xm.gorilla.bbs;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;

import com.xm.gorilla.adapter.CursorListAdapter2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gorilla.dao.FirstListDao;

public class FirstListAdapter extends CursorListAdapter2{

	public FirstListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public void bindView(View view, Context context, Cursor cursor) {

		CursorListAdapter2.ViewHolder viewHolder = (CursorListAdapter2.ViewHolder) view.getTag();
		
		// Columns are read by the ordinal of the FirstListDao property, so the cursor must
		// keep that column order.
		String firstSubject = cursor.getString(FirstListDao.Properties.Title.ordinal);
		// Matches any <...> with at least one character inside. For example, "<b>Hi</b>" matches
		// and is rendered bold, while "a < b" has no closing > and stays plain. The pattern is
		// compiled on every bind.
		String regex = "<[^>]+>";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		if ((firstSubject != null)
				&& (firstSubject.length() > 0)) {
			
			Matcher m = p.matcher(firstSubject);
	        boolean result = m.find();
	        if (result) {
	        	
	        	viewHolder.titleView.setText(Html.fromHtml(firstSubject));
	        } else {

				viewHolder.titleView.setText(firstSubject);
	        }
			viewHolder.titleView.setVisibility(View.VISIBLE);
		} else {
			
			viewHolder.titleView.setVisibility(View.GONE);
		}
		
		// The summary follows the same rule as the title: hidden when empty, HTML only when a tag
		// is found.
		String firstDetail = cursor.getString(FirstListDao.Properties.Summary.ordinal);
		if ((firstDetail != null)
				&& (firstDetail.length() > 0)) {
			Matcher m = p.matcher(firstDetail);
	        boolean result = m.find();
	        if (result) {
	        	
	        	viewHolder.summaryView.setText(Html.fromHtml(firstDetail));
	        } else {

	        	viewHolder.summaryView.setText(firstDetail);
	        }
			viewHolder.summaryView.setVisibility(View.VISIBLE);
		} else {
			
			viewHolder.summaryView.setVisibility(View.GONE);
		}
		
		// The third column follows the same rule and drives moreTextView.
		String more = cursor.getString(FirstListDao.Properties.More.ordinal);
		if ((more != null)
				&& (more.length() > 0)) {
			Matcher m = p.matcher(more);
	        boolean result = m.find();
	        if (result) {
	        	
	        	viewHolder.moreTextView.setText(Html.fromHtml(more));
	        } else {

	        	viewHolder.moreTextView.setText(more);
	        }
			viewHolder.moreTextView.setVisibility(View.VISIBLE);
		} else {
			
			viewHolder.moreTextView.setVisibility(View.GONE);
		}
	}

}
