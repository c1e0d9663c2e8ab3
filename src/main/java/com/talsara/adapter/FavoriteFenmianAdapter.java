/*
 * Feeds an expandable list from two parallel inputs: the group array gives each group title, and
 * the array at the same index in the data list gives that group's child labels. Each row view is
 * inflated once and its TextView cached in a holder stored as the view's tag, which recycled rows
 * reuse. If either input is null the adapter reports no groups.
 */
package com.talsara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.talsara.R;

import java.util.ArrayList;

public class FavoriteFenmianAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "FenMianExpandableAdapter";
    
    private Context                     mContext;
    
    private LayoutInflater              mInflater;
    
    /**
     * Entry i holds the child labels of group i, so the list needs an entry for every index of
     * mGroups.
     */
    private ArrayList<String[]>       mFenMianData;

    private String[]                           mGroups;
    
    /**
     * Keeps references to the caller's array and list rather than copies, so later changes to them
     * are read by this adapter.
     */
    public FavoriteFenmianAdapter(Context context,String[] group, ArrayList<String[]> fenmianData) {
        mContext = context;
        mGroups = group;
        mFenMianData = fenmianData;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the list by group and the array by child; for example, a data entry {"a", "b"}
        // at index 1 makes getChild(1, 1) return "b".
        return mFenMianData != null && mGroups != null ? 
                 mFenMianData.get(groupPosition)[childPosition] : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's position alone, so children in different groups can share an id.
        return mFenMianData == null ? 0 : childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildFenMianHolder childHolder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder attached; otherwise the cached holder saves a findViewById call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fenmian_childlayout, null);
            childHolder = new ChildFenMianHolder();
            childHolder.childfm_tv = (TextView) convertView.findViewById(R.id.childtv);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildFenMianHolder) convertView.getTag();
        }
        // get child view
        String childValue = mFenMianData.get(groupPosition)[childPosition];
        childHolder.childfm_tv.setText(childValue);
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFenMianData != null && mGroups != null ? mFenMianData.get(groupPosition).length : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFenMianData != null && mGroups != null ? mGroups[groupPosition] : null;
    }

    @Override
    public int getGroupCount() {
        return mFenMianData != null && mGroups != null ? mGroups.length : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mFenMianData == null || mGroups == null ? 0 : groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupFenMianHolder groupHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fenmian_grouplayout, null);
            groupHolder = new GroupFenMianHolder();
            groupHolder.groupfm_tv = (TextView) convertView.findViewById(R.id.grouptv);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupFenMianHolder) convertView.getTag();
        }
        String groupName = mGroups[groupPosition];
        groupHolder.groupfm_tv.setText(groupName);
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids tell the list that an id keeps naming the same item; with position-based ids
        // this holds only while the data keep their order.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /*
     * This group view class used to hold the group view
     */
    private class GroupFenMianHolder {
        TextView groupfm_tv;
    }
    
    private class ChildFenMianHolder {
        TextView childfm_tv;
    }
}
