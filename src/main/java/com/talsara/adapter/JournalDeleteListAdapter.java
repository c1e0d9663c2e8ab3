/*
 * Lists journals from a database cursor with a checkbox per row, reading the name, publisher and
 * period columns at each row's position. The checked state lives in a static map from row position
 * to boolean, so it is shared by every instance and readable from other classes. The constructor
 * resets that map to all unchecked, one entry per cursor row.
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
import com.talsara.journal.JournalSelectViewHolder;

import java.util.HashMap;

public class JournalDeleteListAdapter extends CursorAdapter {
    private static final String TAG = "JournalDeleteListAdapter";

    private Context             mContext;

    private LayoutInflater      mInflater;

    private Cursor              mCursor;

    /**
     * Holds one entry per cursor row after initCheckBoxState; getView unboxes the entry for its
     * position, so a missing key would throw.
     */
    public static HashMap<Integer, Boolean> mSelected;

    public JournalDeleteListAdapter(Context context, Cursor c) {
        super(context, c);
        mCursor = c;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initCheckBoxState();
    }
    
    /**
     * Replaces the map rather than clearing it, so any reference held elsewhere to the old map
     * keeps the old states.
     */
    public void initCheckBoxState() {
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
        JournalSelectViewHolder holder = null;
        if (convertView == null) {
            holder = new JournalSelectViewHolder();
            convertView = mInflater.inflate(R.layout.journalresult_item, null);
            holder.title_tv = (TextView) convertView.findViewById(R.id.item_tv);
            holder.info_tv = (TextView) convertView.findViewById(R.id.item_info);
            holder.choose_cb = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (JournalSelectViewHolder) convertView.getTag();
        }
        // Moves the cursor to this row before reading its columns; numbering starts at 1.
        mCursor.moveToPosition(position);
        String titleString = String.valueOf((position + 1)) + ". "
                + mCursor.getString(mCursor.getColumnIndex("name"));
        String publisher = mCursor.getString(mCursor.getColumnIndex("journalpub"));
        String journal_period = mCursor.getString(mCursor.getColumnIndex("journalperiod"));
        String title_info = String.valueOf(mContext.getString(R.string.jpublisher)) + ":  " + publisher + "; "
                + mContext.getString(R.string.jperiod) + ":  " + journal_period;

        holder.title_tv.setText(titleString);
        holder.info_tv.setText(title_info);
        // Sets the checkbox from the map on every bind, so a recycled row never keeps the previous
        // row's tick.
        holder.choose_cb.setChecked(mSelected.get(position));

        return convertView;
    }
}
