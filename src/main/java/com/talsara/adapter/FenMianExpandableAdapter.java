/*
 * Turns a map from facet key to a list of string pairs into a two-level expandable list: each key
 * becomes a group and each pair a child row. The constructor copies the map's keys into a group
 * array once, and every later lookup goes from group position to key to that key's list. Group
 * titles are shown with known facet keys swapped for localized labels. Row views are inflated once
 * and reuse a TextView cached in a holder stored as the view tag.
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
import java.util.HashMap;

public class FenMianExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "FenMianExpandableAdapter";
    
    private Context                     mContext;
    
    private LayoutInflater              mInflater;
    
    /**
     * Each list element is an array whose first two entries are used, as the label and the
     * bracketed value of a child row.
     */
    private HashMap<String, ArrayList<String[]>>                  mFenMianData;

    /**
     * Group keys in the order fixed by constructGroupChildData; stays null when the map is null or
     * empty.
     */
    private String[]                           mGroups;
    
    public FenMianExpandableAdapter(Context context, HashMap<String, ArrayList<String[]>> fenmianData) {
        mContext = context;
        mFenMianData = fenmianData;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before the list queries the adapter, since every count and lookup reads
        // mGroups.
        constructGroupChildData();
    }
    
    /*
     * Construct group and child data
     */
    private void constructGroupChildData() {
        // A null or empty map leaves mGroups null, which makes the group count zero.
        if (mFenMianData != null && mFenMianData.size() > 0) {
            mGroups = new String[mFenMianData.keySet().size()];
        }
        if (mGroups != null && mGroups.length > 0) {
            for (int pos = 0; pos < mGroups.length; pos++) {
                // Each pass builds a fresh array of the keys and takes element pos, so group order
                // follows the map's iteration order, which HashMap does not define.
                mGroups[pos] = (String) mFenMianData.keySet().toArray()[pos];
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFenMianData != null && mGroups != null ? 
                 mFenMianData.get(mGroups[groupPosition]).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mFenMianData == null ? 0 : childPosition;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildFenMianHolder childHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fenmian_childlayout, null);
            childHolder = new ChildFenMianHolder();
            childHolder.childfm_tv = (TextView) convertView.findViewById(R.id.childtv);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildFenMianHolder) convertView.getTag();
        }
        // get child view
        String[] childValues = mFenMianData.get(mGroups[groupPosition]).get(childPosition);
        // Shows the pair as label and value; for example {"Physics", "12"} becomes "Physics (12)
        // ", trailing space included.
        String childString = childValues[0] + " (" + childValues[1] + ") ";
        childHolder.childfm_tv.setText(childString);
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFenMianData != null && mGroups != null ? mFenMianData.get(mGroups[groupPosition]).size() : 0;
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
        // Swaps each known facet key for its localized label from the string resources, in the
        // order written; replace works on substrings, so a title that merely contains a word such
        // as "year" or "class" has that part swapped too.
        groupName = groupName.replace("subject_facet", 
                                      mContext.getString(R.string.subject_facet)).replace(
                                      "year",
                                      mContext.getString(R.string.year_facet)).replace(
                                      "carrier type",
                                      mContext.getString(R.string.carrietype_facet)).replace(
                                      "author_facet",
                                      mContext.getString(R.string.author_facet)).replace(
                                      "publication_name_facet",
                                      mContext.getString(R.string.publicationname_facet)).replace(
                                      "class",
                                      mContext.getString(R.string.class_facet));
        groupHolder.groupfm_tv.setText(groupName);
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and the group array is fixed at construction, so a group id stays
        // tied to the same key while the adapter lives.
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
