/*
 * Loads every dealer that shares the launching dealer's parent code, then the dealer aggregate
 * counters for the current year and month. It indexes those counters by id so that
 * DealerDashboardListAdapter can match each dealer to its figures.
 */
package com.ixvelio.mysalesbuddy;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.adapters.DealerDashboardListAdapter;
import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.viewmodels.CounterViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.DealerViewModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Year-to-date and month-to-date enquiries of every dealer in this dealer's network.
 */
public class NetworkEnquiryDashboardActivity extends BaseActivity {
    Dealer intentDealer;
    RecyclerView recyclerView;
    DealerViewModel dealerViewModel;
    CounterViewModel counterViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_enquiry_dashboard);
        intentDealer = getIntent().getParcelableExtra("dealer");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One Calendar instance feeds both keys, so the year and the year-month describe the same
        // moment.
        Calendar calendar = Calendar.getInstance();
        final String currentFullYear = Utility.getCurrentFullYear(calendar);
        final String currentYearMonth = Utility.getCurrentYearMonth(calendar);
        dealerViewModel = new ViewModelProvider(this).get(DealerViewModel.class);
        counterViewModel = new ViewModelProvider(this).get(CounterViewModel.class);
        // The counter query starts only after a dealer list arrives, and the adapter is built
        // inside it, so the adapter gets both lists together.
        dealerViewModel.loadAllNetworkDealer(intentDealer.getParentCode()).observe(this, dealers ->
                counterViewModel.getDealerAggregateData(currentFullYear, currentYearMonth).observe(this, counters -> {
                    // Keyed by counter document id, for example D_<dealerId>_<yyyy>. If two
                    // counters share an id, the later one replaces the earlier, because
                    // HashMap.put overwrites.
                    Map<String, Counter> counterMap = new HashMap<>();
                    for (Counter counter : counters) {
                        counterMap.put(counter.getId(), counter);
                    }
                    recyclerView.setAdapter(new DealerDashboardListAdapter(this, dealers, counterMap,
                            currentFullYear, currentYearMonth));
                }));
    }
}
