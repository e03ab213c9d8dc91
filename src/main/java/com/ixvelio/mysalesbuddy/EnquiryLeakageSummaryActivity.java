/*
 * Summarises why a dealer's enquiries were lost in a chosen month. The user picks a year and a
 * month, then taps the button or a radio option. Followups for that month come from
 * EnquiryViewModel and are counted by closure reason and by closure remark. An expandable list
 * shows the counts, laid out by the make's closure reasons, which are loaded once at create into
 * lostReasons. Only a Sales Manager sees the My/Team choice, which decides whether the query is
 * narrowed to that user.
 */
package com.ixvelio.mysalesbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.adapters.ExpandableListAdapter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.EnquiriesClosureReason;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.EnquiriesClosureReasonViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.EnquiryViewModel;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnquiryLeakageSummaryActivity extends AppCompatActivity {

    private static final String TAG = "EnquiryLeakageSummary";

    User intentUser;
    Dealer intentDealer;
    FirebaseFirestore firestoreInstance;
    EnquiriesClosureReasonViewModel enquiriesClosureReasonViewModel;
    EnquiryViewModel enquiryViewModel;
    /**
     * Indexed 0 to n-1 in the order the reasons arrive, and null until the first emission; a
     * summary shown before then passes null to the adapter.
     */
    SparseArray<EnquiriesClosureReason> lostReasons;

    TextView tvSearchStatus;
    ExpandableListView listView;

    AutoCompleteTextView acYear;
    AutoCompleteTextView acMonth;

    ImageButton btnGetEnqLeakageSummary;

    RadioGroup rgFilterCriterion;
    RadioButton rbMy;
    RadioButton rbTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_leakage_summary);

        Intent intent = getIntent();
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();

        initialiseAllFields();
        // The fields must be bound first, since the reasons observer and the summary both rely on
        // them.
        fetchAllClosureReasons();
    }

    private void initialiseAllFields() {
        tvSearchStatus = findViewById(R.id.search_result_status);
        acYear = findViewById(R.id.year);
        acMonth = findViewById(R.id.month);

        btnGetEnqLeakageSummary = findViewById(R.id.btnGetEnqLeakageSummary);
        btnGetEnqLeakageSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getEnquiryLeakageSummary();
            }
        });

        rgFilterCriterion = findViewById(R.id.filter_criterion);
        rbMy = findViewById(R.id.my_followups);
        rbTeam = findViewById(R.id.team_followups);

        // For users other than Sales Managers the group is hidden and Team is unchecked, so the
        // query filter depends only on rbMy's state.
        if (intentUser != null && "Sales Manager".equalsIgnoreCase(intentUser.getType())) {
            rgFilterCriterion.setVisibility(View.VISIBLE);
        } else {
            rgFilterCriterion.setVisibility(View.GONE);
            rbTeam.setChecked(false);
        }

        listView = findViewById(R.id.leakage_summary);
        // Fills the year and month dropdowns from the array resources.
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.data_year, R.id.year);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.data_month, R.id.month);
    }

    private void fetchAllClosureReasons() {
        enquiriesClosureReasonViewModel = new ViewModelProvider(this).get(EnquiriesClosureReasonViewModel.class);
        enquiriesClosureReasonViewModel.getEnquiryClosureReasons(intentDealer.getMake())
                .observe(this, new Observer<List<EnquiriesClosureReason>>() {
                    @Override
                    public void onChanged(List<EnquiriesClosureReason> reasons) {
                        // The key is the list position, and the whole array is replaced on each
                        // emission rather than merged.
                        SparseArray<EnquiriesClosureReason> enqCloseReasons = new SparseArray<>();
                        for (int i = 0; i < reasons.size(); i++) {
                            enqCloseReasons.put(i, reasons.get(i));
                        }
                        lostReasons = enqCloseReasons;
                    }
                });
    }

    private void getEnquiryLeakageSummary() {

        // Nothing is queried unless both dropdowns pass validation.
        if (!ViewUtils.validateAllAutoCompleteTextViews(acYear, acMonth)) {
            return;
        }

        String year = acYear.getText().toString();
        // Only the first two characters are read as the month number, so each month entry must
        // begin with two digits; for example "03" gives MONTH 2, March.
        String month = acMonth.getText().toString().substring(0, 2);

        // The fields are cleared first, so the start is the 1st at 00:00 and the end the 1st of
        // the next month at 00:00 (exclusive): the whole month, whatever the present clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, Integer.valueOf(year));
        // Calendar months count from zero, hence the minus one.
        calendar.set(Calendar.MONTH, Integer.valueOf(month) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        Date startDate = calendar.getTime();
        // Adding a month rolls over the year, so month 12 ends at January 1 of the next year.
        calendar.add(Calendar.MONTH, 1);
        Date endDate = calendar.getTime();

        // A null assignedTo means no assignee filter, so the whole dealer's followups are counted.
        String assignedTo = null;
        if (intentUser != null && rbMy.isChecked()) {
            assignedTo = intentUser.getId();
        }

        // Within this activity the provider returns the same EnquiryViewModel on each call.
        enquiryViewModel = new ViewModelProvider(this).get(EnquiryViewModel.class);
        enquiryViewModel.loadEnquiryLeakageAnalysis(intentDealer.getId(), assignedTo, startDate, endDate)
                .observe(this, new Observer<List<Followup>>() {
                    @Override
                    public void onChanged(List<Followup> followups) {
                        if (followups == null || followups.isEmpty()) {
                            tvSearchStatus.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            tvSearchStatus.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);

                            // Each map counts occurrences per key; for example reasons A, A, B
                            // give {A=2, B=1}. A HashMap accepts a null reason or remark, so those
                            // are counted under null. counts is reassigned before each use, so
                            // sharing it between the two maps does no harm.
                            Map<String, Integer> reasonCounts = new HashMap<>();
                            Map<String, Integer> remarkCounts = new HashMap<>();
                            int counts = 0;
                            for (Followup followup : followups) {
                                if (reasonCounts.containsKey(followup.getClsReason())) {
                                    counts = reasonCounts.get(followup.getClsReason());
                                    reasonCounts.put(followup.getClsReason(), ++counts);
                                } else {
                                    reasonCounts.put(followup.getClsReason(), 1);
                                }
                                if (remarkCounts.containsKey(followup.getClsRemark())) {
                                    counts = remarkCounts.get(followup.getClsRemark());
                                    remarkCounts.put(followup.getClsRemark(), ++counts);
                                } else {
                                    remarkCounts.put(followup.getClsRemark(), 1);
                                }
                            }
                            // The adapter gets the make's reasons alongside both count maps.
                            ExpandableListAdapter listAdapter = new ExpandableListAdapter(EnquiryLeakageSummaryActivity.this, lostReasons, reasonCounts, remarkCounts);
                            listView.setAdapter(listAdapter);
                        }
                    }
                });
    }

    /**
     * Reruns the summary for the newly checked option; the unchecking event is ignored. Until year
     * and month pass validation, nothing happens.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if (checked) {
            getEnquiryLeakageSummary();
        }
    }

}
