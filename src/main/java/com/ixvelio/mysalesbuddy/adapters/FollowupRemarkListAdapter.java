/*
 * Shows a list of Remark entries as rows of previous_followup_layout, each with the remark's
 * created date, formatted with the formatter from Utility.getSDF, and its text.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.models.Remark;

import java.text.SimpleDateFormat;
import java.util.List;

public class FollowupRemarkListAdapter extends RecyclerView.Adapter<FollowupRemarkListAdapter.ViewHolder> {
    private List<Remark> remarks;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvFollowupDate, tvFollowupRemark;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(false);
            tvFollowupDate = itemView.findViewById(R.id.followup_date);
            tvFollowupRemark = itemView.findViewById(R.id.followup_remark);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows are inflated with the parent's context and not attached, since RecyclerView adds
        // them itself.
        View contactView = inflater.inflate(R.layout.previous_followup_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Remark remark = remarks.get(position);
        SimpleDateFormat sdf = Utility.getSDF();
        // Each remark needs a created date that the formatter accepts; an exception here is not
        // caught and stops the bind.
        holder.tvFollowupDate.setText(sdf.format(remark.getCreatedDate()));
        holder.tvFollowupRemark.setText(remark.getRemark());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with a null remarks.
        return remarks == null ? 0 : remarks.size();
    }

    /**
     * The caller's list is kept as given; changes to it reach the screen only after the adapter is
     * notified.
     */
    public FollowupRemarkListAdapter(Context context, List<Remark> remarks) {
        this.remarks = remarks;
        this.context = context;
    }
}
