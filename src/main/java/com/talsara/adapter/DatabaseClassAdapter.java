/*
 * Turns a list of subject names into list rows, one text view per name, using a view holder stored
 * as each row's tag. A null list is shown as empty, with count 0, no item and id 0.
 */
package com.talsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talsara.R;

import java.util.ArrayList;

public class DatabaseClassAdapter extends BaseAdapter {
	private static final String TAG = "DatabaseClassAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * List passed in by the caller and kept as given; its changes show only after the adapter is
	 * told to refresh.
	 */
	private ArrayList<String> mDatabaseXktype;
	
	public DatabaseClassAdapter(Context context, ArrayList<String> xueKeDivide){
		mContext = context;
		mDatabaseXktype = xueKeDivide;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mDatabaseXktype == null ? 0 : mDatabaseXktype.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatabaseXktype == null ? null : mDatabaseXktype.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mDatabaseXktype == null ? 0 : position;
	}
	
	final class DatabaseClassViewHolder{
		TextView databaseclass_tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DatabaseClassViewHolder viewHolder = null;
        if (convertView==null){
        	viewHolder=new DatabaseClassViewHolder();
        	convertView = mInflater.inflate(R.layout.databasexueke_listitem, null);
        	viewHolder.databaseclass_tv = (TextView) convertView.findViewById(R.id.databasexkitemtv);
            convertView.setTag(viewHolder);
        }
        else{
        	viewHolder=(DatabaseClassViewHolder)convertView.getTag();
        }
        
        // Only reached for positions below getCount, so the list is non-null here.
        String journalxk_info = mDatabaseXktype.get(position);             
        viewHolder.databaseclass_tv.setText(journalxk_info);        
		return convertView;
	}

}
