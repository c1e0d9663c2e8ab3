/*
 * Shows a list of strings, one text row per entry, and reuses inflated rows through a holder kept
 * in the view tag. getCount, getItem and getItemId treat a null list as empty.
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

/**
 * Used to list the online view of the component utility class.<br>
 */
public class EBookReadAdapter extends BaseAdapter {
	private static final String TAG = "EBookReadAdapter";
	
	/**
	 * The caller's list is stored without copying, so later changes to it appear once the list
	 * view is refreshed.
	 */
	private ArrayList<String> mEbookxktype;
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Constructor
	 * 
	 * @param context	      Context
	 * @param ebookxktype     Ebook read type list
	 */
	public EBookReadAdapter(Context context, ArrayList<String> ebookxktype){
	    
		mContext = context;
		mEbookxktype = ebookxktype;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	@Override
	public int getCount() {
		
		return mEbookxktype == null ? 0 : mEbookxktype.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mEbookxktype == null ? null : mEbookxktype.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is just the position, so an item's id changes when entries are inserted or
		// removed before it.
		return mEbookxktype == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		EBookViewHolder viewHolder = null;
		if (convertView == null) {
		    
			viewHolder = new EBookViewHolder();
			convertView = mInflater.inflate(R.layout.ebookxktype_listitem, null);
		
			viewHolder.ebook_xktype_tv = (TextView) convertView.findViewById(R.id.ebookrtyitemtv);
			
			convertView.setTag(viewHolder);
	
		} else {
		    
			viewHolder = (EBookViewHolder) convertView.getTag();
		}
		
		// The list widget only asks for positions below getCount, so a null list never reaches
		// this read.
		String ebookxktype_info = mEbookxktype.get(position);
		viewHolder.ebook_xktype_tv.setText(ebookxktype_info);

		return convertView;
	}
	
	final class EBookViewHolder {
		TextView ebook_xktype_tv;				
	}

}
