/*
 * Serves as the dealer's home screen. It shows the dealer's name, code and place, and the
 * year-to-date and month-to-date enquiry counts from CounterViewModel. Counts load once in
 * onCreate and again on each refresh tap. The year count must arrive before the month count is
 * asked for. Every launch method opens another screen with an intent that
 * ViewUtils.populateNecessaryIntent fills from the dealer and a null user. Logout returns to the
 * login screen and closes this one.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Counter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.viewmodels.CounterViewModel;

public class DealerDashboardActivity extends BaseActivity {
    Button btnLogout;
    ImageButton btnRefreshEnqDate;
    TextView tvMTD, tvYTD, tvDealerName;
    CounterViewModel counterViewModel;
    /**
     * Read from the "dealer" extra and must be non-null, since the header, both counts and every
     * launch intent use it.
     */
    Dealer dealer;
    /**
     * Replaced by a new dialog on each load, so only the latest one is dismissed by the
     * month-count observer.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_dashboard);
        Intent intent = getIntent();
        dealer = intent.getParcelableExtra("dealer");
        tvMTD = findViewById(R.id.enquiries_mtd);
        tvYTD = findViewById(R.id.enquiries_ytd);
        btnLogout = findViewById(R.id.logout);
        btnRefreshEnqDate = findViewById(R.id.btnRefreshEnqDate);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this dashboard, so Back from the login screen does not come
                // back to it.
                Intent intent = new Intent(DealerDashboardActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        btnRefreshEnqDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadYTDAndMTDData(v);
            }
        });
        tvDealerName = findViewById(R.id.dealer_name);
        // String.concat throws on a null argument, so name, code, location and city must all be
        // set; the result reads e.g. "Name", then "Code", then "Location, City" on three lines.
        tvDealerName.setText(dealer.getName()
                .concat("\n")
                .concat(dealer.getCode())
                .concat("\n")
                .concat(dealer.getLocation())
                .concat(", ")
                .concat(dealer.getCity()));
        // The refresh button is passed only to fit the click-handler signature; loadYTDAndMTDData
        // never reads its view.
        loadYTDAndMTDData(btnRefreshEnqDate);
    }

    /**
     * Used by the refresh button and by onCreate; the view argument is ignored.
     */
    public void loadYTDAndMTDData(View v) {
        progress = new ProgressDialog(this);
        progress.setMessage("Updating YTD and MTD enquiries...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        counterViewModel = new ViewModelProvider(this).get(CounterViewModel.class);
        // The month count is requested only after the year count arrives. The spinner is dismissed
        // only when the month count comes, so it stays up until both counts are set.
        counterViewModel.loadYTDData(dealer.getId()).observe(this, new Observer<Counter>() {
            @Override
            public void onChanged(Counter ytdCounter) {
                // A missing year counter is shown as 0 rather than left blank.
                if (ytdCounter == null) {
                    tvYTD.setText(String.valueOf(0));
                } else tvYTD.setText(String.valueOf(ytdCounter.getCount()));
                counterViewModel.loadMTDData(dealer.getId()).observe(DealerDashboardActivity.this, new Observer<Counter>() {
                    @Override
                    public void onChanged(Counter mtdCounter) {
                        // The dialog is dismissed before the text is set, and a null month counter
                        // shows 0.
                        progress.dismiss();
                        if (mtdCounter == null) {
                            tvMTD.setText(String.valueOf(0));
                        } else tvMTD.setText(String.valueOf(mtdCounter.getCount()));

                    }
                });
            }
        });
    }

    /**
     * Every launch method follows this pattern: the clicked view is ignored, an explicit intent
     * names the target screen, and the dealer is attached with no user.
     */
    public void launchAddExecutive(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, AddExecutiveActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchEnquiryDashboard(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, EnquiryDashboardActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchAddCustomer(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, AddCustomerActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchSearchCustomer(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, SearchCustomerActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchSearchEnquiry(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, SearchEnquiryActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchExecutiveDashboard(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, ExecutiveDashboardActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchTransferEnquiries(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, TransferEnquiriesActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchChangePin(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, ChangePinActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchSupportRequest(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, AddSupportRequestActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchSettings(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, SettingsActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }

    public void launchEnquiryFollowupDashboard(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, EnquiryFollowupDashboardActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }
    /**
     * With no user in the intent, DateWiseFollowupActivity hides the My/Team choice and searches
     * with a null user id.
     */
    public void launchDateWiseFollowups(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, DateWiseFollowupActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }
    public void launchLeakageAnalysis(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, EnquiryLeakageSummaryActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }
    /**
     * Same pattern as the other launch methods, opening the network enquiry dashboard for this
     * dealer.
     */
    public void launchNetworkEnquiryDashboard(View v) {
        Intent intent = new Intent(DealerDashboardActivity.this, NetworkEnquiryDashboardActivity.class);
        intent = ViewUtils.populateNecessaryIntent(intent, dealer, null);
        startActivity(intent);
    }
}
