/*
 * Shows one row per executive with enquiry counts for year, month and day, plus open, closed and
 * lost totals. Each count is looked up in a prebuilt counter map under a key of "U_" plus the user
 * id plus a suffix. Period suffixes come from the caller's year, month and date strings. Status
 * suffixes are fixed. A missing counter displays "0". Rows alternate between two background
 * colours and take no clicks.
 */
package com.ixvelio.mysalesbuddy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.R;
import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.models.User;

import java.util.List;
import java.util.Map;

public class SalesmanDashboardListAdapter extends RecyclerView.Adapter<SalesmanDashboardListAdapter.ViewHolder> {

    /**
     * Defines the row order; a null list gives zero rows.
     */
    List<User> executiveList;
    /**
     * Holds every count this list shows, keyed like "U_u1_Open" for user id "u1". It must be
     * non-null whenever the executive list has rows.
     */
    Map<String,Counter> counterMap;
    /**
     * These suffixes must match exactly the ones used when the counter keys were written, or every
     * lookup falls back to "0".
     */
    String strFullYear;
    String strYearMonth;
    String strYearMonthDate;

    private Context context;

    public SalesmanDashboardListAdapter(Context context, List<User> executiveList, Map<String,Counter> counterMap, String strFullYear, String strYearMonth, String strYearMonthDate){
        this.executiveList=executiveList;
        this.counterMap=counterMap;
        this.context=context;
        this.strFullYear=strFullYear;
        this.strYearMonth=strYearMonth;
        this.strYearMonthDate=strYearMonthDate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.salesman_enquiry_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Odd positions are white and even ones grey, so the first row (position 0) is grey. Both
        // branches set a colour so a recycled row never keeps the colour of its previous position.
        if(position%2 == 1) {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }

        User exe = executiveList.get(position);
        holder.tvExecutive.setText(exe.getName());
        // For user id "u1" the key is "U_u1_" followed by strFullYear. A null id would make concat
        // throw NullPointerException.
        Counter ytd = counterMap.get("U_".concat(exe.getId()).concat("_").concat(strFullYear));
        if(ytd!=null) {
            holder.tvYTD.setText(String.valueOf(ytd.getCount()));
        }else {
            holder.tvYTD.setText("0");
        }
        Counter mtd = counterMap.get("U_".concat(exe.getId()).concat("_").concat(strYearMonth));
        if(mtd!=null) {
            holder.tvMTD.setText(String.valueOf(mtd.getCount()));
        }else {
            holder.tvMTD.setText("0");
        }

        Counter daily = counterMap.get("U_".concat(exe.getId()).concat("_").concat(strYearMonthDate));
        if(daily!=null) {
            holder.tvDaily.setText(String.valueOf(daily.getCount()));
        }else {
            holder.tvDaily.setText("0");
        }

        // Status counters carry no period suffix, unlike the year, month and day lookups above.
        Counter open = counterMap.get("U_".concat(exe.getId()).concat("_Open"));
        if(open!=null) {
            holder.tvOpen.setText(String.valueOf(open.getCount()));
        }else {
            holder.tvOpen.setText("0");
        }

        Counter close = counterMap.get("U_".concat(exe.getId()).concat("_Close"));
        if(close!=null) {
            holder.tvClose.setText(String.valueOf(close.getCount()));
        }else {
            holder.tvClose.setText("0");
        }

        Counter lost = counterMap.get("U_".concat(exe.getId()).concat("_Lost"));
        if(lost!=null) {
            holder.tvLost.setText(String.valueOf(lost.getCount()));
        }else {
            holder.tvLost.setText("0");
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never asked for a row.
        return executiveList!=null ? executiveList.size() : 0;
    }

    /**
     * Static and listener-free; it only caches the seven text views of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvExecutive;
        private TextView tvYTD;
        private TextView tvMTD;
        private TextView tvDaily;
        private TextView tvOpen;
        private TextView tvClose;
        private TextView tvLost;

        private ViewHolder(View view) {
            super(view);
            // Rows are display-only; no click listener is attached anywhere in this adapter.
            view.setClickable(false);
            tvExecutive = view.findViewById(R.id.executive_name);
            tvYTD = view.findViewById(R.id.ytd);
            tvMTD = view.findViewById(R.id.mtd);
            tvDaily = view.findViewById(R.id.daily);
            tvOpen = view.findViewById(R.id.open);
            tvClose = view.findViewById(R.id.close);
            tvLost = view.findViewById(R.id.lost);

        }

    }



}
