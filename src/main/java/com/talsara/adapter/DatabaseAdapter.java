/*
 * Lists database entries from a cursor, one row per position, showing a numbered name and a
 * subject line read from the "name" and "xueke" columns. getView inflates and fills rows itself
 * with a view holder, reading straight from mCursor, so mCursor must always point to the same
 * cursor as the base class; changeCursor and swapCursor keep the two in step.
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

public class DatabaseAdapter extends CursorAdapter {
	private static final String TAG = "DatabaseAdapter";
	/**
	 * Own reference to the base class cursor, which getView positions directly.
	 */
	private Cursor mCursor;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public DatabaseAdapter(Context context,Cursor c) {
		super(context, c);
		mCursor = c;
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}

	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {

		return null;
	}
	
	final class DatabaseViewHolder{
		public TextView databasename_tv;
		public TextView databaseinfo_tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
        // Each new row gets a holder with its two text views stored as the tag, so a recycled row
        // is filled again without new lookups.
        DatabaseViewHolder tempViewHolder = null;
        if (convertView==null){
        	convertView=mInflater.inflate(R.layout.databaseinfo_item, null);
        	tempViewHolder=new DatabaseViewHolder();
        	
        	tempViewHolder.databasename_tv=(TextView)convertView.findViewById(R.id.database_nametv);
    		tempViewHolder.databaseinfo_tv=(TextView)convertView.findViewById(R.id.database_info);    		
            convertView.setTag(tempViewHolder);
        }
        else{
        	tempViewHolder=(DatabaseViewHolder)convertView.getTag();
        }
        mCursor.moveToPosition(position);        
        String databaseTitle = mCursor.getString(mCursor.getColumnIndex("name"));
        // The number is 1-based: position 0 with name "Alpha" gives "1. Alpha".
        databaseTitle = String.valueOf(position+1)+". "+ databaseTitle;
        String databaseXueke = mCursor.getString(mCursor.getColumnIndex("xueke"));
        databaseXueke = String.valueOf(mContext.getString(R.string.databasexueke))+":  " + databaseXueke;
        
        if (databaseTitle!=null){    
          	tempViewHolder.databasename_tv.setText(databaseTitle);
          	tempViewHolder.databaseinfo_tv.setText(databaseXueke);
        }    		
		return convertView;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The base class closes the old cursor here, so mCursor is moved to the new one right
		// after.
		super.changeCursor(cursor);
		mCursor = cursor;
	}

	/**
	 * swapCursor replaces the base class cursor too (without closing the old one), so mCursor
	 * follows it here as well.
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		mCursor = newCursor;
		return super.swapCursor(newCursor);
	}
	
}
