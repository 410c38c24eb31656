/*
 * Shows rows with a checkbox and tracks which cursor positions are checked. selectedMap maps a
 * position to its flag, and checkedCount tracks how many are marked. initSelection resets both for
 * each cursor, from the constructor and from changeCursor. setCheckBox and selectAll update them,
 * and bindView reads the map to set each checkbox. Selection is keyed by position in the current
 * cursor, not by row id.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xm.gorilla.R;
import com.xm.gorilla.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import me.gorilla.dao.FirstListDao;

public class CheckBoxListAdapter extends CursorAdapter {

	/**
	 * Position to checked flag. It is shared with callers by reference through getSelected.
	 */
	private Map<Integer, Boolean> selectedMap;
	/**
	 * Running selection count. isSelected only tests whether it is above zero.
	 */
	private int checkedCount;

	public CheckBoxListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		Logger.debug("CheckBoxListAdapterCursor in ...");
		selectedMap = new HashMap<Integer, Boolean>();
		// Runs before any bind so every position has a value; bindView treats a missing key as
		// unchecked.
		initSelection(c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final ViewHolder viewHolder = (ViewHolder) view.getTag();

		String title = cursor.getString(FirstListDao.Properties.Title.ordinal);
		// Matches a "<...>" run. When a value has one, it goes through Html.fromHtml; otherwise it
		// is set as plain text.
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

		String summary = cursor.getString(FirstListDao.Properties.Summary.ordinal);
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

		String moreText = cursor.getString(FirstListDao.Properties.More.ordinal);
		if (moreText != null && moreText.length() > 0) {
			if (pattern.matcher(moreText).find()) {
				viewHolder.moreText.setText(Html.fromHtml(moreText));
			} else {
				viewHolder.moreText.setText(moreText);
			}

			viewHolder.moreText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.moreText.setVisibility(View.GONE);
			// Besides hiding the view, the empty case clears its text.
			viewHolder.moreText.setText("");
		}

		// A position absent from the map gives null, which is shown as unchecked.
		viewHolder.checkBox.setChecked(Boolean.TRUE.equals(selectedMap.get(cursor.getPosition())));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_checkbox_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.mob_title);
        holder.summary = (TextView) view.findViewById(R.id.mob_summary);
        holder.moreText = (TextView) view.findViewById(R.id.mob_moretext);
        holder.checkBox = (CheckBox) view.findViewById(R.id.select_cb);
        view.setTag(holder);
        return view;
	}

	public final class ViewHolder {

		public TextView title;
		public TextView summary;
		public TextView moreText;
		public CheckBox checkBox;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		Logger.debug("changeCursor in");
		// Reset before the swap so positions of the new cursor start unchecked; a null cursor
		// leaves no positions.
		initSelection(cursor);
		// initSelection runs first, so the map already matches the new cursor's positions when the
		// swap triggers a redraw.
		super.changeCursor(cursor);
	}
	
    /**
     * Stores the flag for one position and moves checkedCount by one: up for true, down for false.
     * No notifyDataSetChanged is issued here.
     */
    public void setCheckBox(int position, Boolean select){
    	Logger.debug("position: " + position);
    	Logger.debug("select: " + select);
    	if(select){
    		checkedCount ++;
    	}else {
    		checkedCount--;
    	}
        this.selectedMap.put(position, select);
    }
    
    public Boolean isSelected(){
    	Logger.debug("isSelected: " + (checkedCount>0));
    	return checkedCount>0;
    }
    
    /**
     * Entries from an earlier cursor are dropped; only positions below the new count remain.
     */
    private void initSelection(Cursor c){
    	checkedCount = 0;
    	selectedMap.clear();
    	// A null cursor counts as zero rows, leaving the map empty and the count at 0.
    	int count = c == null ? 0 : c.getCount();
    	for(int i=0; i<count; i++){
    		selectedMap.put(i, false);
    	}
    }
    
    /**
     * Sets every position from 0 to count-1 to the same flag and sets the count to all or none.
     * For example, a 5-row cursor with true gives checkedCount 5 and five true entries.
     */
    public void selectAll(Cursor c, Boolean select){
    	if(select){
    		checkedCount = c.getCount();
    	}else{
    		checkedCount = 0;
    	}
    	for(int i=0; i<c.getCount(); i++){
    		selectedMap.put(i, select);
    	}
    }
    
    @Override
    public boolean isEnabled(int position){
    	return super.isEnabled(position);
    }
    
    @Override
    public boolean areAllItemsEnabled(){
    	return super.areAllItemsEnabled();
    }
    
    /**
     * Returns the live map, so changes a caller makes show up in later bindView calls.
     */
    public Map<Integer, Boolean> getSelected(){
    	return selectedMap;
    }
}
