/*
 * Lists a dealer's followups for one chosen day. onCreate reads the dealer and user from the
 * intent and fills executiveMap with the dealer's user names. It then wires the date field to a
 * picker and the search button to getDateWiseFollowupsByUser. Each search turns the date text into
 * a one-day range and shows the result in a new adapter. The search is also run again when a
 * My/Team radio button is checked. The load and every search share one progress dialog.
 */
package com.ixvelio.mysalesbuddy;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.adapters.FollowupListAdapter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.viewmodels.FollowupViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that needs a "dealer" extra and may take a "user" extra; the user decides whether the
 * My/Team choice is shown and whose followups are fetched.
 */
public class DateWiseFollowupActivity extends BaseActivity {
    /**
     * The nested static date picker fragment writes the picked date into it through its activity.
     */
    EditText etDate;
    /**
     * Must be non-null: onCreate and every search dereference its id to scope both the user list
     * and the followup query.
     */
    Dealer intentDealer;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressDialog progress;
    /**
     * Maps each user id to that user's name, and is handed to every followup adapter; a duplicate
     * id keeps the last name seen.
     */
    Map<String, String> executiveMap;
    UserViewModel userViewModel;
    FollowupViewModel followupViewModel;
    ImageButton btnSearch;

    RadioButton rbMy, rbTeam;
    RadioGroup rgFilterCriterion;
    /**
     * May be null; then no filter choice is shown and searches send a null user id.
     */
    User intentUser;
    private DatePickerDialogFragment mDatePickerDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_wise_followup);
        Intent mIntent = getIntent();
        intentDealer = mIntent.getParcelableExtra("dealer");
        intentUser = mIntent.getParcelableExtra("user");
        etDate = findViewById(R.id.followup_date);
        btnSearch = findViewById(R.id.search_followups);
        recyclerView = findViewById(R.id.followup_list);
        rgFilterCriterion = findViewById(R.id.filter_criterion);
        rbMy = findViewById(R.id.my_followups);
        rbTeam = findViewById(R.id.team_followups);

        // Only a user whose type is "Sales Manager", matched ignoring case, can switch to Team;
        // every other case is fixed to My.
        if(intentUser!=null && "Sales Manager".equalsIgnoreCase(intentUser.getType())) {
            rgFilterCriterion.setVisibility(View.VISIBLE);
            rbMy.setChecked(true);
        } else {
            rgFilterCriterion.setVisibility(View.GONE);
            rbMy.setChecked(true);
            rbTeam.setChecked(false);
        }
        // Prefills today's date so a search can run without opening the picker; the search still
        // parses this text and rejects what Utility.getSDF cannot read.
        etDate.setText(Utility.getCurrentDate());
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The spinner stays up until the dealer's user list first arrives.
        progress.show();
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.loadUserListByDealer(intentDealer.getId()).observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> userList) {
                // A fresh map on each emission, so a user dropped from the list no longer keeps a
                // name.
                executiveMap = new HashMap<>();
                for (User currentExec : userList) {
                    executiveMap.put(currentExec.getId(), currentExec.getName());
                }
                progress.dismiss();
            }
        });
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);
        // One fragment instance is kept and shown again on every tap of the date field.
        mDatePickerDialogFragment = new DatePickerDialogFragment();

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateWiseFollowupsByUser();
            }
        });
    }

    private void getDateWiseFollowupsByUser() {
        // Stops before any parsing or spinner when ViewUtils.validateAllEditTexts rejects the date
        // field.
        if(!ViewUtils.validateAllEditTexts(etDate)) {
            return;
        }
        String selectedDate = etDate.getText().toString();
        Date startDate = null;
        Date endDate = null;
        try {
            // On a parse failure the field shows the expected format and the search ends without
            // showing the spinner or touching the list.
            startDate = Utility.getSDF().parse(selectedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            etDate.setError("Enter date as dd/mm/yyyy.");
            return;
        }
        // The range ends at the start of the following day
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Calendar rolls month and year ends, so 31/12 of one year gives an end of 1/1 of the
        // next.
        cal.add(Calendar.DATE, 1);
        endDate = cal.getTime();
        progress.setMessage("Fetching enquiries...");
        progress.show();
        // userId stays null when Team is chosen or no user came with the intent, and is passed to
        // the view model as null.
        String userId = null;
        if(intentUser!=null && rbMy.isChecked()) {
            userId = intentUser.getId();
        }
        followupViewModel = new ViewModelProvider(this).get(FollowupViewModel.class);
        followupViewModel.getDateWiseFollowupsByUser(intentDealer.getId(), userId, startDate, endDate).observe(this, new Observer<List<Followup>>() {
            @Override
            public void onChanged(final List<Followup> followupList) {
                // Each emission replaces the adapter, pairing the followups with whatever
                // executiveMap holds at that moment.
                mAdapter = new FollowupListAdapter(DateWiseFollowupActivity.this, followupList, executiveMap, intentDealer,intentUser);
                recyclerView.setAdapter(mAdapter);
                progress.dismiss();
            }
        });
    }

    /**
     * Picker that opens on today's date and writes the picked date into its activity's date field,
     * using the same format that the search parses.
     */
    public static class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Always opens on today's date, not on the date already in the field.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The picker's month is zero-based like Calendar's, so year, month and day pass
            // straight into set; the time of day stays at the current time.
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            SimpleDateFormat sdf = Utility.getSDF();
            ((DateWiseFollowupActivity) getActivity()).etDate.setText(sdf.format(c.getTime()));
        }
    }
    /**
     * Runs a new search when the clicked view is a checked radio button, so switching between My
     * and Team refreshes the list; the view must be a RadioButton or the cast throws.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if(checked) getDateWiseFollowupsByUser();
    }
}
