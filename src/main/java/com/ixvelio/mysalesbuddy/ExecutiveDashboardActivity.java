/*
 * Reads the Dealer passed in the launching Intent, asks UserViewModel for that dealer's users by
 * the dealer's id, and shows them in a vertical RecyclerView.
 */
package com.ixvelio.mysalesbuddy;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.adapters.UserListAdapter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

/**
 * The dealer's executives as cards; tapping one opens it in AddExecutiveActivity.
 */
public class ExecutiveDashboardActivity extends BaseActivity {
    Dealer intentDealer;
    RecyclerView recyclerView;
    UserViewModel userViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_executive_dashboard);
        // The launching Intent must carry a Dealer under "dealer"; its id is read below, so a
        // missing extra ends onCreate with an exception.
        intentDealer = getIntent().getParcelableExtra("dealer");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Each emitted list gets a fresh UserListAdapter in place of the previous one, so the
        // cards follow the latest list.
        userViewModel.loadUserListByDealer(intentDealer.getId()).observe(this,
                executives -> recyclerView.setAdapter(new UserListAdapter(this, executives)));
    }
}
