/*
 * Shows a list of plain strings, one per row in a single TextView; a null list gives no rows, and
 * recycled rows reuse the TextView cached in a holder kept as the view's tag.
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

public class HelpAdapter extends BaseAdapter {

    private static final String TAG = "HelpAdapter";

    private Context             mContext;

    private LayoutInflater      mInflater;

    private ArrayList<String>   mHelptype;

    final class HelpViewHolder {
        TextView help_tv;
    }

    /**
     * Keeps the caller's list by reference, so rows reflect its contents at the time each view is
     * built.
     */
    public HelpAdapter(Context context, ArrayList<String> helpType) {
        mContext = context;
        mHelptype = helpType;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mHelptype == null ? 0 : mHelptype.size();
    }

    @Override
    public Object getItem(int position) {
        return mHelptype == null ? null : mHelptype.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mHelptype == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpViewHolder viewHolder = null;
        // Inflates and looks up the TextView only for a fresh row; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new HelpViewHolder();
            convertView = mInflater.inflate(R.layout.help_listitem, null);
            viewHolder.help_tv = (TextView) convertView.findViewById(R.id.helpitemtv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HelpViewHolder) convertView.getTag();
        }
        // getView only runs for positions below getCount, so the list is non-null here.
        String itemhelp_info = mHelptype.get(position);
        viewHolder.help_tv.setText(itemhelp_info);
        return convertView;
    }

}
