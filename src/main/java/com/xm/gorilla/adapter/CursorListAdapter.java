/*
 * Builds list rows by hand from a cursor. getView reuses or inflates a row and caches its three
 * text views in a ViewHolder tag. It then moves the shared cursor to the requested position and
 * reads title, summary and extra text at column indexes held in Gorilla. Positions also serve as
 * items and ids.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm.gorilla.Gorilla;
import com.xm.gorilla.R;

public class CursorListAdapter extends BaseAdapter {

	private Cursor cursor;
	
	private LayoutInflater inflater;
	
	public CursorListAdapter(Context context, Cursor cursor){
		this.inflater = LayoutInflater.from(context);
		this.cursor = cursor;
	}
	
	@Override
	public int getCount() {
		// The count comes straight from the cursor. This adapter registers no observer on it.
		return this.cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// There is no row object, so the position itself is the item; getItemId does the same.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = this.inflater.inflate(R.layout.hxyl_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)convertView.findViewById(R.id.hxyl_title);
			viewHolder.summary = (TextView)convertView.findViewById(R.id.hxyl_summary);
			viewHolder.moreText = (TextView)convertView.findViewById(R.id.hxyl_moretext);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// One cursor serves every row, so it is moved before each read. Without this, a row would
		// show whichever record was last visited.
		this.cursor.moveToPosition(position);
		String title = this.cursor.getString(Gorilla.titleIndex);
		// The title is set as read, even when null.
		viewHolder.title.setText(title);
		
		String summary = this.cursor.getString(Gorilla.summaryIndex);
		if(summary != null && summary.length() > 0){
			viewHolder.summary.setText(summary);
		}else{
			// The empty cases clear the text so a recycled row does not keep the previous row's
			// summary or extra text.
			viewHolder.summary.setText("");
		}
		
		String moreText = this.cursor.getString(Gorilla.moreTextIndex);
		if(moreText != null && moreText.length() > 0){
			viewHolder.moreText.setText(moreText);
		}else{
			viewHolder.moreText.setText("");
		}
		return convertView;
	}

	public final class ViewHolder{
		public TextView title;
		public TextView summary;
		public TextView moreText;
	}
	
}
