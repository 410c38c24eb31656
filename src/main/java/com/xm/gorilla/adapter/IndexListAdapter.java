/*
 * Shows one row per cursor position with only the "title" column filled. The summary and
 * extra-text views of each row are blanked.
 */
package com.xm.gorilla.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xm.gorilla.R;

public class IndexListAdapter extends BaseAdapter{

	/**
	 * Looked up once by name in the constructor. getColumnIndex returns -1 when the cursor has no
	 * "title" column.
	 */
	private final int titleColumn;
	private Cursor cursor;
	private LayoutInflater inflater;

	public IndexListAdapter(Context context, Cursor cursor) {
		inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		titleColumn = this.cursor.getColumnIndex("title");
	}

	@Override
	public int getCount() {
		return this.cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Moved before any read because all rows share this one cursor.
		this.cursor.moveToPosition(position);
		if(convertView == null){
			convertView = this.inflater.inflate(R.layout.index_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)convertView.findViewById(R.id.index_title);
			viewHolder.summary = (TextView)convertView.findViewById(R.id.index_summary);
			viewHolder.moreText = (TextView)convertView.findViewById(R.id.index_moretext);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String title = this.cursor.getString(this.titleColumn);
		viewHolder.title.setText(title);
		// Blanked on every bind, so these two views never show cursor data here.
		viewHolder.summary.setText("");
		viewHolder.moreText.setText("");
		return convertView;
	}

	public final class ViewHolder{
		public TextView title;
		public TextView summary;
		public TextView moreText;
	}
	
}
