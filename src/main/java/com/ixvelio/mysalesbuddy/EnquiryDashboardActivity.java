/*
 * Builds a salesman-wise enquiry report for one dealer. The dealer's users load first, and each
 * time they arrive the aggregate counters for the current year, month and date are requested. The
 * counters are mapped by id and handed with the user list to a new adapter. The spinner stays up
 * until the counters arrive.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.adapters.SalesmanDashboardListAdapter;
import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.viewmodels.CounterViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnquiryDashboardActivity extends BaseActivity {
    /**
     * Read from the "dealer" extra and must be non-null, since both queries use its id.
     */
    Dealer intentDealer;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    List<User> executiveList;
    /**
     * Counters keyed by each Counter's id; a duplicate id keeps the last one.
     */
    Map<String, Counter> counterMap;

    private ProgressDialog progress;

    UserViewModel userViewModel;
    CounterViewModel counterViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_dashboard);
        Intent mIntent = getIntent();
        intentDealer = mIntent.getParcelableExtra("dealer");
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);
        progress = new ProgressDialog(this);
        progress.setMessage("Fetching salesman wise enquiries report...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.loadUserListByDealer(intentDealer.getId()).observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> executives) {
                // Copied into a new list, so the adapter holds its own list rather than the
                // emitted one.
                executiveList = new ArrayList<>(executives);
                // Counters are requested only after users arrive, so executiveList is set before
                // any adapter is built.
                loadSalesmanData();
            }
        });
    }

    private void loadSalesmanData() {
        // One Calendar feeds all three strings, so year, month and date describe the same moment.
        Calendar calendar = Calendar.getInstance();
        final String currentFullYear = Utility.getCurrentFullYear(calendar);
        final String currentYearMonth = Utility.getCurrentYearMonth(calendar);
        final String currentYearMonthDate = Utility.getCurrentYearMonthDate(calendar);
        counterViewModel = new ViewModelProvider(this).get(CounterViewModel.class);
        counterViewModel.getUserAggregateData(intentDealer.getId(), currentFullYear, currentYearMonth, currentYearMonthDate).observe(this, new Observer<List<Counter>>() {
            @Override
            public void onChanged(List<Counter> counters) {
                counterMap = new HashMap<>();
                for (Counter currentUserCounter: counters) {
                    counterMap.put(currentUserCounter.getId(), currentUserCounter);
                }
                // The three period strings go to the adapter along with the data.
                mAdapter = new SalesmanDashboardListAdapter(EnquiryDashboardActivity.this, executiveList,
                        counterMap, currentFullYear, currentYearMonth, currentYearMonthDate);
                recyclerView.setAdapter(mAdapter);
                // Dismissed only here, after the counters arrive, so a failed user load leaves the
                // spinner up.
                progress.dismiss();
            }
        });
    }
}
