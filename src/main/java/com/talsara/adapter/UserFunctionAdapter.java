/*
 * Supplies UserFunctionItem entries as cells that show an icon and a label, both given as resource
 * ids by the item. getCount, getItem and getItemId treat a null list as empty. getView inflates
 * userfunction_item once for each new cell and keeps its views in a UserFunctionHolder on the tag.
 */
package com.talsara.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsara.R;
import com.talsara.datainfo.UserFunctionItem;

import java.util.ArrayList;

public class UserFunctionAdapter extends BaseAdapter{

	private Context mContext;
	
	private LayoutInflater mInflater; 
	
	private ArrayList<UserFunctionItem> mUserFunction;
	
	private static final double FUNCTION_COLUMN = 3;
	
	private static final double FUNCTION_ROW = 3;
	
	private DisplayMetrics mDisplay;
	
	/**
	 * Screen width and height in pixels, set only by the constructor that takes DisplayMetrics; 0
	 * otherwise.
	 */
	private int mWidth;
	
	private int mHeight;
	
	
	public UserFunctionAdapter(Context c, ArrayList<UserFunctionItem> userfunction){
	
		mContext = c;
		
		mUserFunction = userfunction;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
	}
	
	/**
	 * Reads widthPixels and heightPixels from d straight away, so d must not be null.
	 */
	public UserFunctionAdapter(Context c, ArrayList<UserFunctionItem> userfunction, DisplayMetrics d){
		
		mContext = c;
		
		mUserFunction = userfunction;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		mDisplay = d;
		
		mWidth = mDisplay.widthPixels;
		
		mHeight = mDisplay.heightPixels;
	}
	
	
	@Override
	public int getCount() {
		int count = 0;
		
		if(null == mUserFunction){
			count = 0;
		}else 
			count = mUserFunction.size();
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		
		if(null == mUserFunction){
			obj = null;
		}else 
			obj = mUserFunction.get(position);
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		long id = -1;
		
		// A null list yields -1; otherwise the position is the id, so item 2 has id 2.
		if(null == mUserFunction){
			id = -1;
		}else 
			id = position;
		
		
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserFunctionHolder userFunctionHolder;
		
		if(null == convertView){
			convertView = mInflater.inflate(R.layout.userfunction_item, null);
			
			userFunctionHolder = new UserFunctionHolder();
			
			userFunctionHolder.mFunctionImg = (ImageView)convertView.findViewById(R.id.userfunctionimg);
			
			userFunctionHolder.mFunctionNameTv = (TextView)convertView.findViewById(R.id.userfunctionname);
			
			convertView.setTag(userFunctionHolder);
		}else{
			userFunctionHolder = (UserFunctionHolder)convertView.getTag();
		}
		
		// The item holds resource ids rather than an image or text; setImageResource and
		// setText(int) look them up in the app's resources.
		int functionImgId = mUserFunction.get(position).getFunctionImgId();
		
		int functionNameId = mUserFunction.get(position).getFunctionNameId();
		
		userFunctionHolder.mFunctionImg.setImageResource(functionImgId);
		
		userFunctionHolder.mFunctionNameTv.setText(functionNameId);
		
		return convertView;
	}

	/**
	 * Holds the two child views looked up once per inflated cell.
	 */
	private class UserFunctionHolder{
		public ImageView mFunctionImg;
		public TextView mFunctionNameTv;
	}
	
}
