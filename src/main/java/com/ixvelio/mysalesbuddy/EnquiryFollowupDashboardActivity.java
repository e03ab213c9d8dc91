/*
 * Shows a dealer's open enquiries whose next followup falls in a chosen day window, as a live
 * Firestore-backed list. The windows run from two days back to two days ahead, plus one for
 * everything due up to the end of today. Each day button records its name in activeButton and
 * calls loadEnquiries, which builds the query, replaces the adapter and resets the count and
 * empty-state views. The radio buttons rerun the window named by activeButton. For a Sales Manager
 * or a null user, the first load waits for the dealer's user list, which fills executiveMap for
 * the adapter; otherwise it runs at once.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.ixvelio.mysalesbuddy.adapters.LiveEnquiryListAdapter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnquiryFollowupDashboardActivity extends BaseActivity {

    private static final String TAG = "EnquiryFollowupDash";

    User intentUser;
    Dealer intentDealer;
    String key;
    ProgressDialog progress;

    Button btnToday;
    Button btnTodayPlusOne;
    Button btnTodayPlusTwo;
    Button btnTodayMinusOne;
    Button btnTodayMinusTwo;
    Button btnAllPendingFollowup;

    TextView tvStatus;
    TextView recordCount;

    TextView title;

    RecyclerView recyclerView;
    private LiveEnquiryListAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    RadioGroup rgFilterCriterion;
    RadioButton rbMy;
    RadioButton rbTeam;

    UserViewModel userViewModel;
    Map<String, String> executiveMap;
    List<Button> buttons;
    FirebaseFirestore firestoreInstance;

    /**
     * Holds the selected window's name; onRadioButtonClicked switches on these exact strings, so
     * each click handler's string must match a case there or the radio rerun does nothing.
     */
    String activeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_followup_dashboard);

        Intent intent = getIntent();
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();

        rgFilterCriterion = findViewById(R.id.filter_criterion);
        rbMy = findViewById(R.id.my_followups);
        rbTeam = findViewById(R.id.team_followups);

        // Only a Sales Manager sees the My/Team choice; for everyone else My is forced checked, so
        // whenever intentUser is set, loadEnquiries narrows the query to that user's own
        // enquiries.
        if (intentUser != null && "Sales Manager".equalsIgnoreCase(intentUser.getType())) {
            rgFilterCriterion.setVisibility(View.VISIBLE);
            rbMy.setChecked(true);
        } else {
            rgFilterCriterion.setVisibility(View.GONE);
            rbMy.setChecked(true);
            rbTeam.setChecked(false);
        }

        btnToday = findViewById(R.id.btn_today);
        btnTodayPlusOne = findViewById(R.id.btn_todayplusone);
        btnTodayPlusTwo = findViewById(R.id.btn_todayplustwo);
        btnTodayMinusOne = findViewById(R.id.btn_todayminusone);
        btnTodayMinusTwo = findViewById(R.id.btn_todayminustwo);
        btnAllPendingFollowup = findViewById(R.id.btn_all_pending_followup);
        tvStatus = findViewById(R.id.status);
        title = findViewById(R.id.title_enquiry_followup_dashboard);
        recordCount = findViewById(R.id.recordCount);

        // With no user the screen is a team view; loadEnquiries then adds no assignedTo filter,
        // whatever the radio state.
        if (intentUser == null) {
            title.setText(getResources().getString(R.string.team_followups));
        }

        btnToday.setBackgroundColor(getResources().getColor(R.color.grey_100));
        // The all-pending button is left out of this list, so highlightButton never recolours it;
        // pressing it passes null, which turns all five day buttons white.
        buttons = new ArrayList<>();
        buttons.add(btnToday);
        buttons.add(btnTodayPlusOne);
        buttons.add(btnTodayPlusTwo);
        buttons.add(btnTodayMinusOne);
        buttons.add(btnTodayMinusTwo);
        // Matches the window of the first load, which is always offset 0.
        activeButton = "btnToday";

        recyclerView = findViewById(R.id.enquiries_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(view);
                activeButton = "btnToday";
                loadEnquiries(0);
            }
        });

        btnTodayPlusOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(view);
                activeButton = "btnTodayPlusOne";
                loadEnquiries(1);
            }
        });

        btnTodayPlusTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(view);
                activeButton = "btnTodayPlusTwo";
                loadEnquiries(2);
            }
        });

        btnTodayMinusOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(view);
                activeButton = "btnTodayMinusOne";
                loadEnquiries(-1);
            }
        });

        btnTodayMinusTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(view);
                activeButton = "btnTodayMinusTwo";
                loadEnquiries(-2);
            }
        });

        btnAllPendingFollowup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlightButton(null);
                activeButton = "btnAllPendingFollowup";
                loadEnquiries(99);
            }
        });

        // Managers and the team view need executiveMap, so the first load waits for the dealer's
        // user list. Each new emission of that list rebuilds the map and goes back to Today.
        if (intentUser == null || (intentUser != null && "Sales Manager".equalsIgnoreCase(intentUser.getType()))) {
            userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
            // Requires a non-null dealer in the intent, as does every query in loadEnquiries.
            userViewModel.loadUserListByDealer(intentDealer.getId())
                    .observe(this, new Observer<List<User>>() {
                        @Override
                        public void onChanged(List<User> users) {
                            // A fresh map on each emission, keyed by user id with the name as
                            // value; a duplicate id keeps the last name seen.
                            executiveMap = new HashMap<>();
                            for (User user : users) {
                                executiveMap.put(user.getId(), user.getName());
                            }
                            highlightButton(btnToday);
                            activeButton = "btnToday";
                            loadEnquiries(0);
                        }
                    });
        } else {
            loadEnquiries(0);
        }
    }

    /**
     * Compares each day button with view by equals; the match gets grey_100 and all others
     * white_50, so a null view or one not in the list leaves every button white.
     */
    private void highlightButton(View view) {
        for (Button btn : buttons) {
            if (btn.equals(view)) {
                btn.setBackgroundColor(getResources().getColor(R.color.grey_100));
            } else {
                btn.setBackgroundColor(getResources().getColor(R.color.white_50));
            }
        }
    }

    /**
     * Offsets 0, 1, 2, -1 and -2 select one local calendar day relative to today, and 99 selects
     * every open enquiry due before tomorrow's midnight; the query, adapter and data observer are
     * all rebuilt on each call.
     */
    private void loadEnquiries(int offset) {

        // The dialog is created fresh on every call and dismissed later in this same call.
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage("Fetching your followups...");
        progress.show();

        // The old adapter stops listening before it is replaced, so its snapshot listener no
        // longer pushes rows into a list that is off screen.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }

        switch (offset) {
            case 0:
                key = "today";
                break;
            case 1:
                key = "plusone";
                break;
            case 2:
                key = "plustwo";
                break;
            case -1:
                key = "minusone";
                break;
            case -2:
                key = "minustwo";
                break;
            case 99:
                key = "all";
                break;
            default:
                key = "today";
        }

        // 99 means all pending followups up to the end of today
        int dayOffset = offset == 99 ? 0 : offset;
        Calendar calendar = Calendar.getInstance();
        // Zeroing the time fields makes the window start at local midnight; for example offset -1
        // gives start at yesterday 00:00 and end at today 00:00, with the end excluded by
        // whereLessThan.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.DATE, dayOffset);
        Date startDate = calendar.getTime();

        calendar.add(Calendar.DATE, 1);
        Date endDate = calendar.getTime();

        // Without a lower bound the query covers every open enquiry due before tomorrow's
        // midnight, including overdue ones from any earlier day.
        if (offset == 99) {
            startDate = null;
        }

        Query enquiriesQuery;
        if (startDate == null) {
            enquiriesQuery = firestoreInstance.collection("enquiries")
                    .whereEqualTo("dealerId", intentDealer.getId())
                    .whereLessThan("nextFollowupDate", endDate)
                    .whereEqualTo("status", "Open");
        } else {
            enquiriesQuery = firestoreInstance.collection("enquiries")
                    .whereEqualTo("dealerId", intentDealer.getId())
                    .whereLessThan("nextFollowupDate", endDate)
                    .whereGreaterThanOrEqualTo("nextFollowupDate", startDate)
                    .whereEqualTo("status", "Open");
        }

        // get all pending followups for this SE
        if (intentUser != null && rbMy.isChecked()) {
            // The filter applies only when a user is present and My is checked; the team view, or
            // a null user, lists every executive's enquiries for the dealer.
            enquiriesQuery = enquiriesQuery
                    .whereEqualTo("assignedTo", intentUser.getId());
        }

        FirestoreRecyclerOptions<Enquiry> options = new FirestoreRecyclerOptions.Builder<Enquiry>()
                .setQuery(enquiriesQuery, Enquiry.class)
                .build();

        // executiveMap is still null on the path without a user-list observer, and on the manager
        // path if a button is pressed before the list first arrives.
        mAdapter = new LiveEnquiryListAdapter(this, intentDealer.getMake(), executiveMap, intentUser, intentDealer, LiveEnquiryListAdapter.VIEW_MODE_DETAILED, options,
                new LiveEnquiryListAdapter.LiveEnquiryListAdapterListener() {
                    @Override
                    public void callCustomer(String mobile) {
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call; the resolveActivity check skips the start when no app can take the
                        // intent.
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse("tel:" + mobile));
                        if (dial.resolveActivity(getPackageManager()) != null) {
                            startActivity(dial);
                        }
                    }

                    @Override
                    public void watsAppCustomer(String mobile) {
                        Intent intent = new Intent(EnquiryFollowupDashboardActivity.this, SendWatsAppMessageActivity.class);
                        // The mobile is appended after a fixed 91, so a number passed in that
                        // already begins with it would carry it twice.
                        intent.putExtra("watsAppUrl", "https://api.whatsapp.com/send?phone=91" + mobile);
                        startActivity(intent);
                    }

                    @Override
                    public void smsCustomer(String mobile) {
                        Intent smsIntent = new Intent();
                        // smsto data with ACTION_SENDTO restricts the targets to messaging apps,
                        // offered through a chooser.
                        smsIntent.setData(Uri.parse("smsto:" + mobile));
                        smsIntent.setAction(Intent.ACTION_SENDTO);
                        if (smsIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(smsIntent, "Send SMS"));
                        }
                    }

                    @Override
                    public void mailCustomer(String email) {
                        if (TextUtils.isEmpty(email)) {
                            Snackbar.make(recyclerView, "Customer email not present", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            // The bare mailto: limits targets to mail apps; the recipient goes in
                            // EXTRA_EMAIL as a one-element array and the subject names the dealer.
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Greetings from " + intentDealer.getName());
                            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(emailIntent, "Send email"));
                            }
                        }
                    }
                });

        // The dialog is dismissed once the adapter is built; rows arrive later through the
        // adapter's listener.
        progress.dismiss();

        recyclerView.setAdapter(mAdapter);
        // A new query starts empty: an empty result sends no insert, so reset the count and the
        // empty-state view here rather than keep the last window's.
        recordCount.setText("Total followup pending: 0");
        tvStatus.setVisibility(View.VISIBLE);
        // onChanged updates only the count, while inserts and removals update the count and also
        // choose between tvStatus and the list; item changes and moves leave both as they are.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // For example, after a full refresh of three rows the label reads "Total followup
                // pending: 3".
                recordCount.setText("Total followup pending: " + mAdapter.getItemCount());
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recordCount.setText("Total followup pending: " + mAdapter.getItemCount());
                if (mAdapter.getItemCount() == 0) {
                    tvStatus.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                recordCount.setText("Total followup pending: " + mAdapter.getItemCount());
                if (mAdapter.getItemCount() == 0) {
                    tvStatus.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvStatus.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        if (mAdapter != null) {
            // Listening begins only after the observer is registered, so the first batch of rows
            // is seen by the insert callback and counted.
            mAdapter.startListening();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAdapter != null) {
            // Restarts the current window's updates when the screen becomes visible again;
            // mAdapter is null until the first load has run.
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Stops snapshot updates while the screen is not visible; onStart restarts them on the
            // same adapter.
            mAdapter.stopListening();
        }
    }

    /**
     * Reruns the current window with the new radio choice, since loadEnquiries reads rbMy when it
     * builds the query. The event for a button that is not checked is ignored, so each switch
     * loads once. An activeButton value with no case loads nothing.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (checked) {
            switch (activeButton) {
                case "btnToday":
                    loadEnquiries(0);
                    break;
                case "btnTodayPlusOne":
                    loadEnquiries(1);
                    break;
                case "btnTodayPlusTwo":
                    loadEnquiries(2);
                    break;
                case "btnTodayMinusOne":
                    loadEnquiries(-1);
                    break;
                case "btnTodayMinusTwo":
                    loadEnquiries(-2);
                    break;
                case "btnAllPendingFollowup":
                    loadEnquiries(99);
                    break;
                default:
                    break;
            }
        }
    }

}
