/*
 * Shows a list of strings, one per row in a TextView, reusing a holder stored as each recycled
 * view's tag; a null list gives no rows.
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

public class JournalClassAdapter extends BaseAdapter {
    
    private static final String TAG = "JournalClassAdapter";
    
    private Context 				    mContext;
    
    private LayoutInflater			    mInflater;
    
    /**
     * Row labels in display order; the row position indexes into this list and also serves as the
     * item id.
     */
    private ArrayList<String>		mJournalXktype;
    
    final class JournalClassViewHolder {
        TextView 		    journalclass_tv;
    }
    
    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public JournalClassAdapter(Context context, ArrayList<String> journalXkType) {
        mContext = context;
        mJournalXktype = journalXkType;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mJournalXktype == null ? 0 : mJournalXktype.size();
    }

    @Override
    public Object getItem(int position) {
        return mJournalXktype == null ? null : mJournalXktype.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mJournalXktype == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JournalClassViewHolder viewHolder = null;
        // Only fresh rows are inflated and searched for their TextView; recycled rows take the
        // holder from their tag.
        if (convertView == null) {
        	viewHolder = new JournalClassViewHolder();
            convertView = mInflater.inflate(R.layout.journalxueke_listitem, null);
            viewHolder.journalclass_tv = (TextView) convertView.findViewById(R.id.journalxkitemtv);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (JournalClassViewHolder) convertView.getTag();
        }
        // getView only runs for positions under getCount, so the list is non-null here.
        String journalxk_info = mJournalXktype.get(position);
        viewHolder.journalclass_tv.setText(journalxk_info);
        return convertView;
    }

}
