/*
 * Shows search-history strings one per row, using the searchhistory_item layout. The list is
 * passed to ArrayAdapter, which supplies the row count, while getView reads the same list
 * reference directly. Each row keeps its TextView in a SearchViewHolder stored on the row's tag.
 */
package com.talsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.utils.UtilTool;

import java.util.List;

public class SearchHistoryAdapter extends ArrayAdapter<String>{

	private Context mContext;
	
	private int mResourceId;
	
	private List<String> mListString;

	private LayoutInflater mInflater; 

	private static final String TAG ="SearchHistoryAdapter";
	
	public SearchHistoryAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	
		mContext = context;
		mResourceId = textViewResourceId;
		mListString = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	class SearchViewHolder{
		public TextView searchvalue_tv;
		public TextView searchcount_tv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SearchViewHolder viewHolder;
		
		// Recycled rows reuse the holder from their tag instead of searching the layout again.
		if(null == convertView){
			viewHolder = new SearchViewHolder();	
			convertView = mInflater.inflate(R.layout.searchhistory_item, null);
			viewHolder.searchvalue_tv = (TextView)convertView.findViewById(R.id.searchvalue);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (SearchViewHolder)convertView.getTag();
		}
		
		// The position comes from ArrayAdapter's count over this same list, so it indexes
		// mListString directly.
		String item = mListString.get(position);
		
		// When the item fails the check, the row is cleared, so a recycled row does not keep the
		// text it last showed.
		if(UtilTool.checkInputValid(item)){
			
			viewHolder.searchvalue_tv.setText(item);
		}else{
			viewHolder.searchvalue_tv.setText("");
		}
		
		return convertView;
	}
}
