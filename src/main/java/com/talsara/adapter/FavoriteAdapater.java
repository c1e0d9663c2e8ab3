/*
 * Lists favorite records from a cursor as numbered rows. Each row is titled with the name column
 * and followed by a line joining the datatype, a string resource and the favoriteaddtime value
 * formatted as a date. getView moves the stored mCursor to the row and reads every column from it.
 * changeCursor keeps that field matched to the cursor the base adapter holds, and bindView and
 * newView do nothing.
 */
package com.talsara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsara.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used to list the collection information list of the view component utility class.<br>
 */
public class FavoriteAdapater extends CursorAdapter {
	private static final String TAG = "FavoriteAdapater";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private Cursor mCursor;
	
	/**
     * Constructor
     * 
     * @param context		Context
     * @param c				Cursor
	 */
	public FavoriteAdapater(Context context, Cursor c) {
		super(context, c);
    	mCursor = c;
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.favoriteinfo_item, null);
			
			holder = new FavoriteViewHolder();
			holder.favoritetitle_tv = (TextView) convertView.findViewById(R.id.favtitle);
			holder.favoritetype_tv = (TextView) convertView.findViewById(R.id.favtype);

			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
		}

		mCursor.moveToPosition(position);
		int row = position + 1;
		String order = String.valueOf(row);
		// One-based numbering: position 0 shows as "1. " followed by the name.
		String favorite_title = order+ ". " + mCursor.getString(mCursor.getColumnIndex("name"));
		
		String favorite_type = mCursor.getString(mCursor.getColumnIndex("datatype"));
		
		String favorite_time_key = mCursor.getString(mCursor.getColumnIndex("favoriteaddtime"));
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// favoriteaddtime is stored as epoch milliseconds in text and formatted as year-month-day
		// in the default time zone; non-numeric text makes parseLong throw NumberFormatException.
		long timeVal = Long.parseLong(favorite_time_key);
		Date date = new Date(timeVal);
		String favoritetime = sdf.format(date);
		// The second line reads, in order: the datatype, "; ", the add-time label resource, then
		// the formatted date.
		String favorite_addinfo = favorite_type+"; "+mContext.getString(R.string.addtofavoritetime);
		favorite_addinfo = favorite_addinfo+favoritetime;
		if(favorite_title != null){
		    holder.favoritetitle_tv.setText(favorite_title);
		}
		
		holder.favoritetype_tv.setText(favorite_addinfo);
		
		return convertView;
	}
	
	@Override
	public void changeCursor(Cursor cursor){
		// The base call swaps in the new cursor and closes the old one; updating the field keeps
		// getView off the closed cursor.
		super.changeCursor(cursor);
		mCursor = cursor;
	}

	/**
	 * Collect contents list item holder class
	 */
	final class FavoriteViewHolder {
		public TextView favoritetitle_tv;		// File name collection
		/**
		 * Holds the line with the type, label and add date.
		 */
		public TextView favoritetype_tv;
	}
}
