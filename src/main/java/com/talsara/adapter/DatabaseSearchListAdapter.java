/*
 * Shows search results from a list of DataItem objects, each row with a numbered title, a subject
 * line and a checkbox whose state is kept by position in the static map mSelected. A title is
 * shown as a link only when UtilTool.checkInputValid accepts the item's online access URL; tapping
 * it opens WebViewActivity with that URL as the "online_url" extra. The constructor rebuilds
 * mSelected with every row unchecked.
 */
package com.talsara.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.databaseread.DatabaseSelectViewHolder;
import com.talsara.datainfo.DataItem;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewActivity;

import java.util.HashMap;
import java.util.List;

public class DatabaseSearchListAdapter extends BaseAdapter {
	private List<DataItem> mDatabaseDetail;
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Static, so it is shared by every instance and replaced whenever a new adapter is built.
	 */
	public static HashMap<Integer, Boolean> mSelected;
	/**
	 * Reads the list size, so the constructor needs a non-null list even though getCount accepts
	 * null.
	 */
	public void initCheckBox(){
		mSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < mDatabaseDetail.size(); i++){			
			mSelected.put(i, false);
		}
	}
	
	public DatabaseSearchListAdapter(Context context,List<DataItem> tempDatabases){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDatabaseDetail = tempDatabases;
		initCheckBox();
	}
	
	@Override
	public int getCount() {
		return mDatabaseDetail == null ? 0 : mDatabaseDetail.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatabaseDetail == null ? null : mDatabaseDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mDatabaseDetail == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		DatabaseSelectViewHolder viewHolder=null;
        if (convertView==null){
        	viewHolder=new DatabaseSelectViewHolder();        	
        	convertView = mInflater.inflate(R.layout.journalresult_item, null);
        	viewHolder.title_tv = (TextView) convertView.findViewById(R.id.item_tv);
        	viewHolder.info_tv = (TextView) convertView.findViewById(R.id.item_info);
        	viewHolder.choose_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(viewHolder);
        }
        else{
        	viewHolder=(DatabaseSelectViewHolder)convertView.getTag();
        }
        // Final so the click listener can use it; the 1-based number turns position 0 into "1. "
        // before the title.
        final int titlePos =position+1; 
        DataItem databaseInfo = mDatabaseDetail.get(position); 

        String title = String.valueOf(titlePos) + ". " + databaseInfo.getTitle();
        String xueke = databaseInfo.getXueKe();
        final String onLineUrl = databaseInfo.getOnLineAccess();

        String dbInfo = String.valueOf(mContext.getString(R.string.dbxueke))+":  " + xueke;
		viewHolder.title_tv.setText(title);
		
		// Rows are recycled, so both branches set the color and the listener; otherwise a plain
		// title could keep an earlier row's link color and click action.
		if (UtilTool.checkInputValid(onLineUrl)){
			viewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.darkcyan));
			viewHolder.title_tv.setOnClickListener(new  View.OnClickListener() {					
				@Override
				public void onClick(View view) {				
					Intent dbView =new Intent(mContext,WebViewActivity.class);
					dbView.putExtra("online_url", onLineUrl);
					mContext.startActivity(dbView);
				}
			});
		}else{
			viewHolder.title_tv.setTextColor(mContext.getResources().getColor(R.color.black));
			viewHolder.title_tv.setOnClickListener(null);
			viewHolder.title_tv.setClickable(false);
		}
		
		viewHolder.info_tv.setText(dbInfo);							
		// The Boolean is unboxed, so each shown position needs an entry in mSelected.
		viewHolder.choose_cb.setChecked(mSelected.get(position));

		return convertView;
	}

}
