/*
 * A RecyclerView adapter that shows one row per dealer with make, name, a year count and a month
 * count. For each row it builds map keys of the form "D_" + dealer id + "_" + period, where the
 * period is the year string or the year-month string given to the constructor, and shows 0 when no
 * Counter matches. The adapter keeps the caller's list and map without copying them, so later
 * changes to either appear when rows are next bound.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.models.Dealer;

import java.util.List;
import java.util.Map;

public class DealerDashboardListAdapter extends RecyclerView.Adapter<DealerDashboardListAdapter.ViewHolder> {
    List<Dealer> dealerList;
    /**
     * Keys must follow the same "D_<id>_<period>" form built in onBindViewHolder, or every count
     * shows 0.
     */
    Map<String,Counter> counterMap;
    private Context context;
    /**
     * Period suffixes for the two lookups; they must match exactly the periods used in the map
     * keys.
     */
    String strFullYear;
    String strYearMonth;

    public DealerDashboardListAdapter(Context context, List<Dealer> dealerList, Map<String,Counter> counterMap, String strFullYear,  String strYearMonth) {
        this.dealerList = dealerList;
        this.counterMap = counterMap;
        this.context = context;
        this.strFullYear = strFullYear;
        this.strYearMonth = strYearMonth;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dealer_enquiry_layout, parent, false);
        return  new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows alternate with even positions, including the first row, gray and odd ones white;
        // the colour is set on every bind because recycled holders keep their previous background.
        if(position%2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        Dealer dealer = dealerList.get(position);
        holder.tvMake.setText(dealer.getMake());
        holder.tvDealerName.setText(dealer.getName());
        // For a dealer with id "7", this looks up "D_7_" followed by strFullYear.
        Counter counter = counterMap.get("D_".concat(dealer.getId()).concat("_").concat(strFullYear));
        if(counter!=null) {
            holder.tvYTD.setText(String.valueOf(counter.getCount()));
        } else {
            holder.tvYTD.setText("0");
        }

        counter = counterMap.get("D_".concat(dealer.getId()).concat("_").concat(strYearMonth));
        if(counter!=null) {
            holder.tvMTD.setText(String.valueOf(counter.getCount()));
        } else {
            holder.tvMTD.setText("0");
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return dealerList != null ? dealerList.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMake;
        private TextView tvDealerName;
        private TextView tvYTD;
        private TextView tvMTD;

        private ViewHolder(final View view) {
            super(view);
            // Rows are not clickable, so a tap on a row does nothing.
            view.setClickable(false);
            this.tvMake = view.findViewById(R.id.make);
            this.tvDealerName = view.findViewById(R.id.dealerName);
            this.tvYTD = view.findViewById(R.id.ytd);
            this.tvMTD = view.findViewById(R.id.mtd);
        }
    }
}
