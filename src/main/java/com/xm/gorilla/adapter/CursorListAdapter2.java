/*
 * Binds rows of a list cursor to a three-line item layout showing title, summary and extra text,
 * with columns read by FirstListDao property ordinals. newView inflates the row and caches its
 * three TextViews in a ViewHolder tag, and bindView reuses that holder on every rebind. Each
 * column that contains anything looking like a markup tag is rendered through Html.fromHtml; other
 * text is shown as is.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xm.gorilla.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gorilla.dao.FirstListDao;

/**
 * Each row shows three text columns (title, summary, more text) from a list cursor (FirstListDao ordinals).
 */
public class CursorListAdapter2 extends CursorAdapter {
	/**
	 * Caches the row's TextViews so bindView avoids findViewById on each rebind; one instance is
	 * stored as the tag of each inflated row.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView summaryView;
		public TextView moreTextView;
	}
	
    public CursorListAdapter2(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * 每个ITEM的View组织得到后，填充到ITEM中
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is always the holder set in newView, since CursorAdapter only binds views it
        // created.
        ViewHolder holder  = (ViewHolder) view.getTag();

        String titleTemp = cursor.getString(FirstListDao.Properties.Title.ordinal);
        // Matches any "<...>" span, so a value such as "a<b>c" counts as markup while "a < b" does
        // not; the same pattern serves all three columns.
        Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        Matcher m;

        if(null != titleTemp && titleTemp.length() > 0) {
            m = p.matcher(titleTemp);
            // Only text that contains a tag goes through Html.fromHtml, so plain text keeps
            // characters that HTML parsing would otherwise interpret.
            if(m.find()) {
                holder.titleView.setText(Html.fromHtml(titleTemp));
            } else {
                holder.titleView.setText(titleTemp);
            }
        } else {
        	// Null or empty values are cleared explicitly because recycled rows would otherwise
        	// keep the previous item's text.
        	holder.titleView.setText("");
        }

        String summaryTemp = cursor.getString(FirstListDao.Properties.Summary.ordinal);
        if(null != summaryTemp && summaryTemp.length() > 0) {
            m = p.matcher(summaryTemp);
            if(m.find()) {
                holder.summaryView.setText(Html.fromHtml(summaryTemp));
            } else {
                holder.summaryView.setText(summaryTemp);
            }
        } else {
        	holder.summaryView.setText("");
        }

        String moreTemp = cursor.getString(FirstListDao.Properties.More.ordinal);
        if(null != moreTemp && moreTemp.length() > 0) {
            m = p.matcher(moreTemp);
            if(m.find()) {
                holder.moreTextView.setText(Html.fromHtml(moreTemp));
            } else {
                holder.moreTextView.setText(moreTemp);
            }
        } else {
        	holder.moreTextView.setText("");
        }
    }

    /**
     * 创建ITEM中的View
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false lets the layout params apply while
        // leaving attachment to the ListView.
        View view = LayoutInflater.from(context).inflate(R.layout.mob_list_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.titleView   = (TextView) view.findViewById(R.id.mob_title);
        holder.summaryView = (TextView) view.findViewById(R.id.mob_summary);
        holder.moreTextView = (TextView) view.findViewById(R.id.mob_moretext);

        view.setTag(holder);
        return view;
    }
}
