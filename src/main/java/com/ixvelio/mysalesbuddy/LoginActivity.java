/*
 * Routes the launch to the intro screen or to a login form, then turns a mobile number and PIN
 * into an open dashboard. The executive lookup runs first, and the same pair is tried as a dealer
 * login only when it yields no user. Both paths fetch the dealer again by make and code and hand
 * the result to openDashboard.
 */
package com.ixvelio.mysalesbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.viewmodels.DealerViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

/**
 * Launcher. Shows the intro on a first run or upgrade, else logs an active executive or a dealer
 * in by mobile number and PIN, once the dealer's plan has passed its expiry check.
 */
public class LoginActivity extends BaseActivity {
    EditText etMobileNo;
    EditText etPin;
    Button btnLogin;
    UserViewModel userViewModel;
    DealerViewModel dealerViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utility.isIntroScreenRequired(this)) {
            startActivity(new Intent(this, AppIntroActivity.class));
            // finish drops the launcher from the back stack, and return skips the login setup, so
            // this path creates no layout or view models.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        etMobileNo = findViewById(R.id.mobile_no);
        etPin = findViewById(R.id.pin);
        btnLogin = findViewById(R.id.btn_login);
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        dealerViewModel = new ViewModelProvider(this).get(DealerViewModel.class);
        btnLogin.setOnClickListener(this::login);
    }

    private void login(final View view) {
        // No lookup starts when ViewUtils.validateAllEditTexts returns false for the two fields.
        if (!ViewUtils.validateAllEditTexts(etMobileNo, etPin)) {
            return;
        }
        final String mobileNo = etMobileNo.getText().toString();
        final String pin = etPin.getText().toString();
        userViewModel.loadUserByMobileandPin(mobileNo, pin).observe(this, user -> {
            if (user != null) {
                // An executive's record carries its dealer's make and code. The dealer found
                // through them may be null, and it decides whether the login goes ahead.
                dealerViewModel.loadDealerByMakeAndCode(user.getMake(), user.getDealerCode())
                        .observe(this, dealer -> openDashboard(view, dealer, user));
            } else {
                dealerViewModel.loadDealerByMobileandPin(mobileNo, pin).observe(this, dealer -> {
                    if (dealer == null) {
                        Snackbar.make(view, "Invalid mobile number or PIN.", Snackbar.LENGTH_LONG).show();
                    } else {
                        // A dealer found by mobile and PIN is looked up again by make and code, so
                        // it faces the same plan check as an executive.
                        dealerViewModel.loadDealerByMakeAndCode(dealer.getMake(), dealer.getCode())
                                .observe(this, planDealer -> openDashboard(view, planDealer, null));
                    }
                });
            }
        });
    }

    /**
     * A null dealer means the plan check refused it. A null user opens the dealer's dashboard.
     */
    private void openDashboard(View view, Dealer dealer, User user) {
        if (dealer == null) {
            Snackbar.make(view, "The dealer's plan has expired. Please renew it to log in.", Snackbar.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, user == null ? DealerDashboardActivity.class : DashboardActivity.class);
        // The dealer and user go through ViewUtils.populateNecessaryIntent before launch, and
        // finish keeps Back from returning to the login form.
        startActivity(ViewUtils.populateNecessaryIntent(intent, dealer, user));
        finish();
    }
}
