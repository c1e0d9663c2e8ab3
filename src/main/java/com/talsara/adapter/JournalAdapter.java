/*
 * Renders journal rows straight from a database cursor: getView moves the cursor to the row's
 * position and reads the name, publisher and period columns into two TextViews. The adapter keeps
 * its own reference to the cursor for this, and changeCursor updates that reference along with the
 * base class's.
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

public class JournalAdapter extends CursorAdapter {
    private static final String TAG = "JournalAdapter";

    private Context             mContext;

    private LayoutInflater      mInflater;

    /**
     * The cursor getView reads from; it must have columns "name", "journalpub" and
     * "journalperiod".
     */
    private Cursor              mCursor;

    final class JournalViewHolder {
        public TextView journalname_tv;

        public TextView journalinfo_tv;
    }

    public JournalAdapter(Context context, Cursor c) {
        super(context, c);
        mCursor = c;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        JournalViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.journalinfo_item, null);
            holder = new JournalViewHolder();
            holder.journalname_tv = (TextView) convertView.findViewById(R.id.journal_nametv);
            holder.journalinfo_tv = (TextView) convertView.findViewById(R.id.journal_info);
            convertView.setTag(holder);
        } else {
            holder = (JournalViewHolder) convertView.getTag();
        }
        
        // The one cursor is positioned anew for each row, so the reads below take this row's
        // values.
        mCursor.moveToPosition(position);
        // Numbers rows from 1; position 0 with name "X" gives "1. X".
        String journal_name = String.valueOf((position + 1)) + ". " 
                + mCursor.getString(mCursor.getColumnIndex("name"));
        String journal_publisher = mCursor.getString(mCursor.getColumnIndex("journalpub"));
        String journal_period = mCursor.getString(mCursor.getColumnIndex("journalperiod"));
        
        // Builds "<publisher label>:  <publisher>; <period label>:  <period>" from localized
        // labels.
        String journal_info = String.valueOf(mContext.getString(R.string.jpublisher)) + ":  " + journal_publisher
                + "; " + mContext.getString(R.string.jperiod) + ":  " + journal_period;
        if (journal_name != null) {
            holder.journalname_tv.setText(journal_name);
            holder.journalinfo_tv.setText(journal_info);
        }
        return convertView;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Without updating mCursor as well, getView would keep reading the old cursor after a
        // swap.
        super.changeCursor(cursor);
        mCursor = cursor;
    }

}
