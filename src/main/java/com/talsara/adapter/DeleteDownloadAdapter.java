/*
 * Shows download records from a cursor as numbered rows, each with a file name, a formatted
 * download date and a checkbox for choosing which records to delete. The check state lives in the
 * static mSelected map, keyed by zero-based row position. The map is filled with false for each
 * cursor row when the adapter is built or when initCheckBox is called again, and getView reads it
 * to set each checkbox. Every row is built in getView by moving the stored cursor, so bindView and
 * newView do no work.
 */
package com.talsara.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.document.DownloadSelectViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Use to list delete download content view component utility class.<br>
 */
public class DeleteDownloadAdapter extends CursorAdapter {
	private static final String TAG = "DeleteDownloadAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the cursor passed to the constructor; getView moves it to each position itself
	 * instead of using the cursor the base class passes to bindView.
	 */
	private Cursor mCursor;
	
	/**
	 * Save download auxiliary component check information
	 */
    public static HashMap<Integer, Boolean> mSelected;
    
    /**
     * Constructor
     * 
     * @param context		Context
     * @param c				Cursor
     */
	public DeleteDownloadAdapter(Context context, Cursor c) {
		super(context, c);
    	mCursor = c;
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs after mCursor is set, because initCheckBox reads that cursor's row count.
        initCheckBox();
	}

	/**
	 * Initializes the selected record selection state, the initial state is not selected
	 */
    public void initCheckBox(){
        // Replaces the shared map instead of clearing it, so its keys run from 0 to the current
        // row count minus one; an empty cursor leaves the map empty.
        mSelected = new HashMap<Integer, Boolean>();
         for (int i = 0; i < mCursor.getCount(); i++) {
                 mSelected.put(i, false);
         }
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
		DownloadSelectViewHolder holder = null;
		if (convertView == null) {
			holder = new DownloadSelectViewHolder();
			convertView = mInflater.inflate(R.layout.deletedownload_item, null);
			
			holder.title_tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.addinfo_tv = (TextView) convertView.findViewById(R.id.item_addinfo);
            holder.select_cb = (CheckBox) convertView.findViewById(R.id.item_cb);

			convertView.setTag(holder);
		} else {
			holder = (DownloadSelectViewHolder) convertView.getTag();
		}

		mCursor.moveToPosition(position);
		// Shown numbers are one-based, so position 0 is titled "1. " followed by the dfilename
		// column.
		int row = position + 1;
		String order = String.valueOf(row);
		String title_info = order+ ". " + mCursor.getString(mCursor.getColumnIndex("dfilename"));
		
		String download_time = mCursor.getString(mCursor.getColumnIndex("dtime"));
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// dtime is read as epoch milliseconds stored as text and formatted as year-month-day in
		// the default time zone; a non-numeric value makes parseLong throw NumberFormatException.
		long timeVal = Long.parseLong(download_time);
		Date date = new Date(timeVal);
		download_time = sdf.format(date);
		String download_addinfo = String.valueOf(mContext.getString(R.string.downloadtime));
		download_addinfo = download_addinfo+download_time;
		
		holder.title_tv.setText(title_info);
		holder.addinfo_tv.setText(download_addinfo);
		
		// Rebinds the checkbox from the map on every call, because a recycled row view would
		// otherwise keep the check state of the row it showed before.
		holder.select_cb.setChecked(mSelected.get(position));
		
		return convertView;
	}
}
