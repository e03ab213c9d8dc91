/*
 * Binds a list of Followup records to rows of followup_layout in a RecyclerView. Each row shows
 * the customer, the executive who created the followup (looked up by its createdBy value in
 * executiveMap), the model and the enquiry status. The status string picks which detail block is
 * visible: the next followup date for "Open", the retail invoice number for "Close", and the
 * lost-to make/model with the closing reason for "Lost". Only "Lost" rows react to taps, opening
 * AddLostEnqAnalysisActivity with the followup, the executive name, and the dealer and user added
 * through ViewUtils.populateNecessaryIntent.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.AddLostEnqAnalysisActivity;
import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.models.User;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FollowupListAdapter extends RecyclerView.Adapter<FollowupListAdapter.ViewHolder> {
    List<Followup> followups;
    /**
     * Used to start the analysis activity from a tap; rows are inflated with the parent's context
     * instead.
     */
    private Context context;
    /**
     * Maps a followup's createdBy value to the name shown as followup by; a missing key gives null
     * for that row.
     */
    private Map<String, String> executiveMap;
    private Dealer dealer;
    private User user;

    /**
     * Finds each row's views once when the row is inflated, so binding only sets text, visibility
     * and the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCustomerName,
                tvCustomerMobNo,
                tvFollowupBy,
                tvModelEnquired,
                tvEnquiryStatus,
                tvNextFollowupDate,
                tvRetailInvNo,
                tvMakeModelLostTo,
                tvClosingReason,
                tvClosingRemark,
                tvFollowupRemark;
        public LinearLayout layoutNextFollowupDate,
                layoutRetailInvNo,
                layoutLostReason,
                layoutParentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row itself is not clickable; for lost followups taps are handled by the listener
            // on layoutParentLayout.
            itemView.setClickable(false);
            tvCustomerName = itemView.findViewById(R.id.customer_name);
            tvCustomerMobNo = itemView.findViewById(R.id.customer_mobile_no);
            tvFollowupBy = itemView.findViewById(R.id.followup_by);
            tvModelEnquired = itemView.findViewById(R.id.model_enquired);
            tvEnquiryStatus = itemView.findViewById(R.id.enquiry_status);
            tvNextFollowupDate = itemView.findViewById(R.id.next_followup_date);
            tvRetailInvNo = itemView.findViewById(R.id.retail_invoice_number);
            tvMakeModelLostTo = itemView.findViewById(R.id.make_model_lost_to);
            tvClosingReason = itemView.findViewById(R.id.closing_reason);
            tvClosingRemark = itemView.findViewById(R.id.closing_remark);
            tvFollowupRemark = itemView.findViewById(R.id.followup_remark);
            layoutNextFollowupDate = itemView.findViewById(R.id.layout_next_followup_date);
            layoutRetailInvNo = itemView.findViewById(R.id.layout_retail_inv_no);
            layoutLostReason = itemView.findViewById(R.id.layout_lost_reason);
            layoutParentLayout = itemView.findViewById(R.id.parentLayout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // layout params are resolved.
        View contactView = inflater.inflate(R.layout.followup_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // followups is non-null here, since getItemCount reports zero rows for a null list and no
        // bind happens.
        Followup followup = followups.get(position);
        SimpleDateFormat sdf = Utility.getSDF();
        String followupBy = executiveMap.get(followup.getCreatedBy());
        if("Lost".equals(followup.getEnqStatus())){
            // The lambda captures this bind's followup and followupBy, so a tap opens the record
            // the row shows now.
            holder.layoutParentLayout.setOnClickListener(v -> {
                Intent intent = new Intent(context, AddLostEnqAnalysisActivity.class);
                intent.putExtra("followup", followup);
                intent.putExtra("followupBy", followupBy);
                context.startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
            });
        } else {
            // recycled holders must not keep a listener bound to an earlier lost followup
            holder.layoutParentLayout.setOnClickListener(null);
        }

        holder.tvCustomerName.setText(followup.getCustName());
        holder.tvCustomerMobNo.setText(followup.getMobileNo());
        holder.tvFollowupBy.setText(followupBy);
        holder.tvModelEnquired.setText(followup.getModel());
        holder.tvEnquiryStatus.setText(followup.getEnqStatus());
        // The stored remark is shown after a fixed label; a missing remark shows as empty.
        String remark = "Followup remark: ".concat(Objects.toString(followup.getRemark(), ""));
        holder.tvFollowupRemark.setText(remark);
        // The three status checks are exact, case-sensitive matches; each one sets the visibility
        // of all three detail blocks, so a recycled row drops the previous status's block.
        if("Open".equals(followup.getEnqStatus())){
            holder.layoutNextFollowupDate.setVisibility(View.VISIBLE);
            holder.layoutRetailInvNo.setVisibility(View.GONE);
            holder.layoutLostReason.setVisibility(View.GONE);
            // Any exception from formatting is swallowed and leaves sDate null, so the date text
            // is cleared and the bind still completes.
            String sDate = null;
            try{
                sDate = sdf.format(followup.getNextFollowupDate());
            }catch (Exception e){

            }
            holder.tvNextFollowupDate.setText(sDate);
        }

        if("Close".equals(followup.getEnqStatus())){
            holder.layoutNextFollowupDate.setVisibility(View.GONE);
            holder.layoutRetailInvNo.setVisibility(View.VISIBLE);
            holder.layoutLostReason.setVisibility(View.GONE);
            holder.tvRetailInvNo.setText(followup.getRetailInvNo());
        }

        if("Lost".equals(followup.getEnqStatus())){
            holder.layoutNextFollowupDate.setVisibility(View.GONE);
            holder.layoutRetailInvNo.setVisibility(View.GONE);
            holder.layoutLostReason.setVisibility(View.VISIBLE);
            holder.tvClosingReason.setText(followup.getClsReason());
            holder.tvClosingRemark.setText(followup.getClsRemark());
            // Shown as "make/model", e.g. make "A" and model "B" give "A/B"; a missing part shows
            // as empty.
            holder.tvMakeModelLostTo.setText(Objects.toString(followup.getMakeLostTo(), "").concat("/").concat(Objects.toString(followup.getModelLostTo(), "")));
            holder.tvClosingRemark.setText(followup.getClsRemark());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return followups == null ? 0 : followups.size();
    }

    /**
     * Nothing is copied; the adapter keeps the caller's list, map, dealer and user as given.
     */
    public FollowupListAdapter(Context context, List<Followup> followups, Map<String, String> executiveMap, Dealer dealer, User user) {
        this.followups = followups;
        this.context = context;
        this.executiveMap = executiveMap;
        this.dealer = dealer;
        this.user = user;
    }
}
