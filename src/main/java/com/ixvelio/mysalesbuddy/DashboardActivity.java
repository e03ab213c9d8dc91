/*
 * Home screen for a user login. It shows the user's name and rating out of 5, and loads
 * year-to-date and month-to-date counters from CounterViewModel for the dealer and user ids. Each
 * launch* click handler opens another screen, passing the dealer and user along through
 * ViewUtils.populateNecessaryIntent. The two enquiry dashboards are limited by user type and
 * receive only the dealer. Both user and dealer extras must be present, because onCreate reads
 * from both without null checks.
 */
package com.ixvelio.mysalesbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.viewmodels.CounterViewModel;

public class DashboardActivity extends BaseActivity {

    private static final String TAG = "DashboardActivity";

    User user;
    Dealer dealer;
    TextView tvMTD, tvYTD, tvRating, tvUserName;
    Button btnLogout;

    CounterViewModel counterViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Intent intent = getIntent();
        user = intent.getParcelableExtra("user");
        dealer = intent.getParcelableExtra("dealer");

        tvMTD = findViewById(R.id.enquiries_mtd);
        tvYTD = findViewById(R.id.enquiries_ytd);
        tvRating = findViewById(R.id.rating);
        // Shows the running average that the satisfaction survey updates, for example "4.2/5".
        tvRating.setText(user.getRating() + "/5");
        btnLogout = findViewById(R.id.logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout only starts the login screen and finishes this one; no other state is
                // cleared here.
                Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        tvUserName = findViewById(R.id.user_name);
        tvUserName.setText(user.getName());

        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes.
        counterViewModel = new ViewModelProvider(this).get(CounterViewModel.class);

        // MTD observation is registered inside the YTD callback. MTD loading therefore starts only
        // after YTD data arrives, and each YTD change calls loadMTDData again.
        counterViewModel.loadYTDData(dealer.getId(), user.getId()).observe(this, new Observer<Counter>() {
            @Override
            public void onChanged(Counter counter) {
                // A null counter, such as one for a user with no enquiries yet, is shown as 0.
                if (counter == null) {
                    tvYTD.setText(String.valueOf(0));
                } else {
                    tvYTD.setText(String.valueOf(counter.getCount()));
                }

                counterViewModel.loadMTDData(dealer.getId(), user.getId()).observe(DashboardActivity.this, new Observer<Counter>() {
                    @Override
                    public void onChanged(Counter counter) {
                        if (counter == null) {
                            tvMTD.setText(String.valueOf(0));
                        } else {
                            tvMTD.setText(String.valueOf(counter.getCount()));
                        }
                    }
                });
            }
        });

    }

    public void launchAddCustomer(View view) {

        Intent intent = new Intent(this, AddCustomerActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchSearchCustomer(View view) {
        Intent intent = new Intent(this, SearchCustomerActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchAddQuickEnquiry(View view) {
        Snackbar.make(view, "We'll bring this feature very soon.", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    public void launchSearchEnquiry(View view) {
        Intent intent = new Intent(this, SearchEnquiryActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchEnquiryFollowupDashboard(View view) {
        Intent intent = new Intent(this, EnquiryFollowupDashboardActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchDateWiseFollowups(View view) {
        Intent intent = new Intent(this, DateWiseFollowupActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchChangePin(View view) {
        Intent intent = new Intent(this, ChangePinActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchSupportRequest(View view) {
        Intent intent = new Intent(this, AddSupportRequestActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }

    public void launchEnquiryDashboard(View view) {
        // The type match ignores case. A null user is passed so that the dashboard gets a
        // dealer-only intent.
        if ("Sales Manager".equalsIgnoreCase(user.getType())) {
            Intent intent = new Intent(this, EnquiryDashboardActivity.class);
            startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, null));
        } else {
            Snackbar.make(view, "This feature is only available for Sales Manager.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    public void launchNetworkEnquiryDashboard(View view) {
        // Open to Network Managers and Sales Managers alike, again with a dealer-only intent.
        if (("Network Manager".equalsIgnoreCase(user.getType())) || "Sales Manager".equalsIgnoreCase(user.getType())) {
            Intent intent = new Intent(this, NetworkEnquiryDashboardActivity.class);
            startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, null));
        } else {
            Snackbar.make(view, "This feature is only available for Network & Sales Manager.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    public void launchLeakageAnalysis(View view) {
        Intent intent = new Intent(this, EnquiryLeakageSummaryActivity.class);
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
    }
}
