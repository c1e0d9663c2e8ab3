/*
 * Lists download records from a cursor as numbered rows, each with the file name and a line made
 * of a string resource followed by the dtime value formatted as a date. getView does all the work
 * against the stored mCursor. changeCursor keeps that field in step with the cursor the base
 * adapter holds, and bindView and newView are left empty.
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
 * Use to list download information of the view component utility class.<br>
 */
public class DownloadInfoAdapater extends CursorAdapter {
	private static final String TAG = "DownloadAdapater";
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * getView reads this cursor; changeCursor replaces it so rows come from the new data.
	 */
	private Cursor mCursor;
	
	/**
     * Constructor
     * 
     * @param context		Context
     * @param c				Cursor
	 */
	public DownloadInfoAdapater(Context context, Cursor c) {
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
		DownloadViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.downloadinfo_item, null);
			
			holder = new DownloadViewHolder();
			holder.downloadtitle_tv = (TextView) convertView.findViewById(R.id.downloadtitle);
			holder.downloadtime_tv = (TextView) convertView.findViewById(R.id.downloadtime);

			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}

		// Moves to the requested zero-based row before each column read, while the shown number
		// starts at 1.
		mCursor.moveToPosition(position);
		int row = position + 1;
		String order = String.valueOf(row);
		String download_title = order+ ". " + mCursor.getString(mCursor.getColumnIndex("dfilename"));
		
		String download_time_key = mCursor.getString(mCursor.getColumnIndex("dtime"));
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// dtime holds epoch milliseconds as text; for example, 86400000 formats to 1970-01-02 when
		// the default time zone is UTC, and non-numeric text makes parseLong throw.
		long timeVal = Long.parseLong(download_time_key);
		Date date = new Date(timeVal);
		String download_time = sdf.format(date);
		String download_addinfo = String.valueOf(mContext.getString(R.string.downloadtime));
		download_addinfo = download_addinfo+download_time;
		if(download_title != null){
		    holder.downloadtitle_tv.setText(download_title);
		}
		
		holder.downloadtime_tv.setText(download_addinfo);
		
		return convertView;
	}
	
	@Override
	public void changeCursor(Cursor cursor){
		// The base call swaps in the new cursor and closes the old one; the field is updated
		// afterwards so getView stops reading the closed cursor.
		super.changeCursor(cursor);
		mCursor = cursor;
	}

	/**
	 * Download information list item holder class
	 */
	final class DownloadViewHolder {
		public TextView downloadtitle_tv;		// Downloaded file name
		/**
		 * Shows the download-time resource text with the formatted date appended.
		 */
		public TextView downloadtime_tv;
	}
}
