/*
 * Lists database entries from a cursor for selection, each row with a numbered name, a subject
 * line and a checkbox. The checkbox states live in the static map mSelected keyed by row position,
 * which every instance shares and each constructor rebuilds with every row unchecked. getView
 * reads rows straight from mCursor, positioned by index.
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
import com.talsara.databaseread.DatabaseSelectViewHolder;

import java.util.HashMap;

public class DatabaseDeleteListAdapter extends CursorAdapter {
	private static final String TAG = "DatabaseDeleteListAdapter";
	private Cursor mCursor;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Static, so other code can read the choices without a reference to the adapter; the most
	 * recently built adapter's map is the one in use.
	 */
	public static HashMap<Integer, Boolean> mSelected;//用于记录每个checkbox的状态
	
    /**
     * Fills one false entry per cursor row, so a 3-row cursor gives {0=false, 1=false, 2=false};
     * it must run again if the row count grows.
     */
    public void initCheckBoxState(){
        mSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mCursor.getCount(); i++) {
            mSelected.put(i, false);
        }
    }
	
	public DatabaseDeleteListAdapter(Context context, Cursor c) {
		super(context, c);
		mCursor = c;
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initCheckBoxState();
	}

	@Override
	public void bindView(View arg0, Context arg1, Cursor arg2) {

	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DatabaseSelectViewHolder viewHolder = null;
        if (convertView==null){
        	viewHolder=new DatabaseSelectViewHolder();        	
        	convertView = mInflater.inflate(R.layout.databaseresult_item, null);           
        	viewHolder.title_tv = (TextView) convertView.findViewById(R.id.item_tv);
        	viewHolder.info_tv = (TextView) convertView.findViewById(R.id.item_info);
        	viewHolder.choose_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
        	convertView.setTag(viewHolder);
        }
        else{
        	viewHolder=(DatabaseSelectViewHolder)convertView.getTag();
        }
        
        mCursor.moveToPosition(position);        
		String databaseTitle = mCursor.getString(mCursor.getColumnIndex("name"));
        // For example position 4 with name "Beta" gives "5. Beta".
        databaseTitle = String.valueOf(position+1)+". "+ databaseTitle; 
        String xuekeInfo = mCursor.getString(mCursor.getColumnIndex("xueke"));
        String databaseInfo = String.valueOf(mContext.getString(R.string.databasexueke))+":  " + xuekeInfo;
		
		viewHolder.title_tv.setText(databaseTitle);
		viewHolder.info_tv.setText(databaseInfo);					
		// The Boolean is unboxed, so each shown position needs an entry in mSelected.
		viewHolder.choose_cb.setChecked(mSelected.get(position));
		
		return convertView;
	}

}
