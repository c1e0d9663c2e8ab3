/*
 * Lists journal search results held as DataItem objects, each row showing a numbered title, a
 * publisher and period line, and a checkbox. A title whose online access URL is accepted by
 * UtilTool.checkInputValid is coloured and opens that URL in WebViewActivity when tapped; other
 * titles are plain. Checked states live in a static position-to-boolean map, reset to all false
 * whenever initCheckBox runs.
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
import com.talsara.datainfo.DataItem;
import com.talsara.journal.JournalSelectViewHolder;
import com.talsara.utils.UtilTool;
import com.talsara.webview.WebViewActivity;

import java.util.HashMap;
import java.util.List;

public class JournalSearchListAdapter extends BaseAdapter {

    private Context             mContext;

    private LayoutInflater      mInflater;

    private List<DataItem>      mJournalDetail;

    /**
     * Shared by all instances; holds one entry per item after initCheckBox, since getView unboxes
     * the entry for its position.
     */
    public static HashMap<Integer, Boolean> mSelected;

    public JournalSearchListAdapter(Context context, List<DataItem> journalDetail) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mJournalDetail = journalDetail;
        initCheckBox();
    }

    /**
     * Builds the map from the current list size, so it must run again if the list grows, or
     * getView finds no entry for the new rows.
     */
    public void initCheckBox() {
        mSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mJournalDetail.size(); i++) {
            mSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return mJournalDetail == null ? 0 : mJournalDetail.size();
    }

    @Override
    public Object getItem(int position) {
        return mJournalDetail == null ? null : mJournalDetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mJournalDetail == null ? 0 : position;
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
        int position_number = position + 1;
        DataItem journalInfo = mJournalDetail.get(position);
        String titleString = String.valueOf(position_number) + ". " + journalInfo.getTitle();
        String publisher = journalInfo.getPublisher();
        String journal_period = journalInfo.getPeriod();
        // Final so the click listener below can capture it.
        final String onLineUrl = journalInfo.getOnLineAccess();
        String title_info = String.valueOf(mContext.getString(R.string.jpublisher)) + ":  " + publisher + "; "
                + mContext.getString(R.string.jperiod) + ":  " + journal_period;

        holder.title_tv.setText(titleString);
        if (UtilTool.checkInputValid(onLineUrl)) {
            // online access is valid
            holder.title_tv.setTextColor(mContext.getResources().getColor(R.color.darkcyan));            
            holder.title_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent journalView = new Intent(mContext, WebViewActivity.class);
                    // The URL reaches WebViewActivity under the extra key "online_url".
                    journalView.putExtra("online_url", onLineUrl);
                    mContext.startActivity(journalView);
                }
            });
        } else {
            // Recycled rows may carry the colour and listener of an earlier linkable row, so both
            // are reset; setOnClickListener had made the view clickable, hence the explicit
            // setClickable(false).
            holder.title_tv.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.title_tv.setOnClickListener(null);
            holder.title_tv.setClickable(false);
        }
        holder.info_tv.setText(title_info);
        // Restores this row's tick from the map so recycled views do not show another row's state.
        holder.choose_cb.setChecked(mSelected.get(position));

        return convertView;
    }
}
