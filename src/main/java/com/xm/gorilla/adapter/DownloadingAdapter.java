/*
 * Binds rows of a downloads cursor to an item layout with title, summary, a status line and a
 * progress bar. Progress comes not from the cursor but from a map of row id to percent that the
 * caller passes in and keeps. The adapter reads that same map object on every bind, so the
 * caller's later updates show once the list rebinds. Title and summary rows are hidden when empty,
 * and markup in them is rendered as HTML.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.gorilla.dao.DownloadingDao;

public class DownloadingAdapter extends CursorAdapter {
	private Context context;
	/**
	 * Keyed by the cursor's Id column, valued by percent complete; shared with the caller rather
	 * than copied.
	 */
	private LinkedHashMap<Long, Integer> progressMap;
	
    public DownloadingAdapter(Context context, Cursor c, LinkedHashMap<Long, Integer> progressMapIn) {
        super(context, c);
        Logger.debug("MobCommonAdapterCursor in ...");
        this.context = context;
        progressMap = progressMapIn;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DownloadingViewHolder holder  = (DownloadingViewHolder) view.getTag();

        String titleTemp = cursor.getString(DownloadingDao.Properties.Title.ordinal);
        // Any "<...>" span marks the text as markup to render with Html.fromHtml; plain text is
        // set unchanged.
        Pattern p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
        Matcher m;

        if(null != titleTemp && titleTemp.length() > 0) {
            m = p.matcher(titleTemp);
            if(m.find()) {
                holder.titleView.setText(Html.fromHtml(titleTemp));
            } else {
                holder.titleView.setText(titleTemp);
            }
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            // An empty title collapses the view with GONE, so no blank line is left; its old text
            // stays but is overwritten before it becomes VISIBLE again.
            holder.titleView.setVisibility(View.GONE);
        }

        String summaryTemp = cursor.getString(DownloadingDao.Properties.Summary.ordinal);
        if(null != summaryTemp && summaryTemp.length() > 0) {
            m = p.matcher(summaryTemp);
            if(m.find()) {
                holder.summaryView.setText(Html.fromHtml(summaryTemp));
            } else {
                holder.summaryView.setText(summaryTemp);
            }
            holder.summaryView.setVisibility(View.VISIBLE);
        } else {
            holder.summaryView.setVisibility(View.GONE);
        }

        // The row id is the key into progressMap; rows with no entry yet are shown as started but
        // at zero progress.
        long contentId = cursor.getLong(DownloadingDao.Properties.Id.ordinal);
        if(progressMap.containsKey(contentId)) {
            // The download_progress format receives the percent and a literal "%" is appended, so
            // an entry of 42 yields the formatted text followed by "42%" style output.
            String downloadingTxt = (String.format(this.context.getString(R.string.download_progress), progressMap.get(contentId)) + "%");
            holder.moreTextView.setText(downloadingTxt);
            holder.progressBar.setProgress(progressMap.get(contentId));
        } else {
            holder.moreTextView.setText(R.string.download_in_progress);
            // Resetting to 0 matters because a recycled row could still show another download's
            // bar position.
            holder.progressBar.setProgress(0);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Same row-creation pattern as newView in CursorListAdapter2, with a progress bar added to
        // the holder.
        View view = LayoutInflater.from(context).inflate(R.layout.list_downloading_item, parent, false);
        DownloadingViewHolder holder = new DownloadingViewHolder();
        holder.titleView   = (TextView) view.findViewById(R.id.mob_title);
        holder.summaryView = (TextView) view.findViewById(R.id.mob_summary);
        holder.moreTextView = (TextView) view.findViewById(R.id.mob_moretext);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        view.setTag(holder);
        return view;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Logger.debug("changeCursor in");
        // CursorAdapter.changeCursor closes the old cursor, unlike swapCursor.
        super.changeCursor(cursor);
    }

    public final class DownloadingViewHolder {
    	public TextView titleView;
    	public TextView summaryView;
    	public TextView moreTextView;
    	public ProgressBar progressBar;
    }

}
