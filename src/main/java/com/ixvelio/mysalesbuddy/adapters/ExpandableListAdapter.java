/*
 * Shows enquiry closure reasons as groups, with each reason's remark strings as children, each row
 * followed by a count. Counts are looked up by the displayed text in lostReasonCount or
 * lostRemarkCount, and a missing key shows 0. Groups are fetched with
 * SparseArray.get(groupPosition), while the group count is size(). Lookups therefore line up only
 * when the keys run 0 to size-1 without gaps.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.models.EnquiriesClosureReason;

import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {




    /**
     * Keyed by group position. A key outside 0 to size-1 makes get return null, and the getRemarks
     * calls below then fail.
     */
    private final SparseArray<EnquiriesClosureReason> lostReasons;
    public LayoutInflater inflater;
    public Activity activity;
    Map<String, Integer> lostReasonCount;
    Map<String, Integer> lostRemarkCount;



    public ExpandableListAdapter(Activity act, SparseArray<EnquiriesClosureReason> lostReasons, Map<String, Integer> lostReasonCount, Map<String, Integer> lostRemarkCount) {
        activity = act;
        this.lostReasons = lostReasons;
        inflater = act.getLayoutInflater();
        this.lostReasonCount=lostReasonCount;
        this.lostRemarkCount=lostRemarkCount;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Children are the remark strings of the group's reason, in list order.
        return lostReasons.get(groupPosition).getRemarks().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, which hasStableIds returning false allows.
        return 0;
    }

    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final String remark = (String) getChild(groupPosition, childPosition);
        TextView text = null;
        // A recycled row is reused, and only its text, count and click listener are replaced.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.leakage_child_row, null);
        }
        text = convertView.findViewById(R.id.closing_remark);
        text.setText(remark);
        TextView remarkCount=convertView.findViewById(R.id.closing_remark_count);
        // For example, a remark absent from lostRemarkCount shows "0" rather than an empty count.
        remarkCount.setText(String.valueOf(lostRemarkCount.containsKey(remark)?lostRemarkCount.get(remark):0));
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping a remark row shows the full remark text in a Toast.
                Toast.makeText(activity, remark, Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return lostReasons.get(groupPosition).getRemarks().size();
    }

    public Object getGroup(int groupPosition) {
        return lostReasons.get(groupPosition);
    }

    public int getGroupCount() {
        return lostReasons.size();
    }

    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
       if (convertView == null) {
            convertView = inflater.inflate(R.layout.leakage_parent_row, null);
        }

        EnquiriesClosureReason reason = (EnquiriesClosureReason) getGroup(groupPosition);
        CheckedTextView reasonText = convertView.findViewById(R.id.closing_reason);
            reasonText.setText(reason.getReason());
            // The check state mirrors whether the group is expanded.
            reasonText.setChecked(isExpanded);

        TextView reasonCount=convertView.findViewById(R.id.closing_reason_count);
        // The reason count uses the reason text as the key, the same way remark counts use the
        // remark text.
        reasonCount.setText(String.valueOf(lostReasonCount.containsKey(reason.getReason())?lostReasonCount.get(reason.getReason()):0));

            return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable, so the only tap action on a child is the
        // row listener set in getChildView.
        return false;
    }
}
