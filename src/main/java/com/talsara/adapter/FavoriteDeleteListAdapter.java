/*
 * Shows favorite records from a cursor as numbered rows with the name, the datatype and a
 * checkbox, for choosing which favorites to delete. Check state is kept in the static mSelected
 * map, keyed by zero-based row position. The constructor calls initCheckBox, which resets that map
 * to false for each cursor row. Because the map is static, every instance and any other class
 * share the one most recently created map, and getView rebinds each checkbox from it on every
 * call.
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
import com.talsara.document.FavoriteSelectViewHolder;

import java.util.HashMap;

/**
 * Use to list the collection delete the view component utility class.<br>
 */
public class FavoriteDeleteListAdapter extends CursorAdapter {
	private static final String TAG = "FavoriteDeleteListAdapter";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private Cursor mCursor;
	
	/**
	 * Store selected state map,Integer for the index position, Boolean choose whether status
	 */
    public static HashMap<Integer, Boolean> mSelected;
    
    /**
     * Constructor
     * 
     * @param context		Context
     * @param c				Cursor
     */
	public FavoriteDeleteListAdapter(Context context, Cursor c) {
		super(context, c);
    	mCursor = c;
		mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Must come after the mCursor assignment, since initCheckBox sizes the map from that
        // cursor's row count.
        initCheckBox();
	}

	/**
	 * Initializes the selected record selection state, the initial state is not selected
	 */
	public void initCheckBox(){
        // Each call builds a fresh map with keys 0 to the row count minus one; an empty cursor
        // leaves it empty.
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
		FavoriteSelectViewHolder holder = null;
		if (convertView == null) {
			holder = new FavoriteSelectViewHolder();
			convertView = mInflater.inflate(R.layout.favoriteresult_item, null);
			
			holder.title_tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.addinfo_tv = (TextView) convertView.findViewById(R.id.addinfo_tv);
            holder.choose_cb = (CheckBox) convertView.findViewById(R.id.item_cb);

			convertView.setTag(holder);
		} else {
			holder = (FavoriteSelectViewHolder) convertView.getTag();
		}

		// Rows are read by position from the cursor given to the constructor, with shown numbers
		// starting at 1.
		mCursor.moveToPosition(position);
		int row = position + 1;
		String title_info = mCursor.getString(mCursor.getColumnIndex("name"));
		String order = String.valueOf(row);
		title_info = order+ ". " +title_info;
		
		String addinfo = mCursor.getString(mCursor.getColumnIndex("datatype"));
		
		holder.title_tv.setText(title_info);
		holder.addinfo_tv.setText(addinfo);
		
		// A recycled row view keeps its last checked state unless it is set from the map here.
		holder.choose_cb.setChecked(mSelected.get(position));
		
		return convertView;
	}
}
