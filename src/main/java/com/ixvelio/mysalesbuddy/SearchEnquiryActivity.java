/*
 * Runs an enquiry search for the dealer passed in the intent, either by model and status or by one
 * created day, and lists the results with contact actions. onCreate binds the views, sets defaults
 * (Model mode, status Open, today's date), fills the dropdowns and starts loading the dealer's
 * users into executiveMap. The search runs only when getEnquiryDetails is called from the layout
 * or from a radio button. Each result builds a new EnquiryListAdapter, which the filter text box
 * then narrows. The nested dialog fragment writes a picked date back into tvEnquiryDate.
 */
package com.ixvelio.mysalesbuddy;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.adapters.EnquiryListAdapter;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Make;
import com.ixvelio.mysalesbuddy.models.Model;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.EnquiryViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "dealer" extra is required, because its id is read in onCreate and in every search. The
 * "user" extra may be null, and each use of it checks for that first.
 */
public class SearchEnquiryActivity extends BaseActivity {
    private static final String TAG = "SearchEnquiryActivity";
    private RecyclerView recyclerView;
    /**
     * Stays null until the first search result arrives, which is why the filter text watcher
     * checks it before filtering.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private FirebaseFirestore firestoreInstance;
    /**
     * Rebuilt on each successful model load and filled only when the make is "HMSI". Nothing else
     * in this class reads it.
     */
    private List<Model> hmsiModels;
    LinearLayout layoutModel;
    LinearLayout layoutDate;
    TextView tvSearchText;
    AutoCompleteTextView tvModelName;
    AutoCompleteTextView tvEnquiryStatus;
    AutoCompleteTextView tvSearchBy;

    Dealer intentDealer;
    User intentUser;
    /**
     * Written only by a dropdown selection, so it is null until the user picks an option, even
     * though the field shows "Model" from the start.
     */
    String searchBy;
    EditText tvFilterText;
    EnquiryViewModel enquiryViewModel;
    UserViewModel userViewModel;
    /**
     * Maps user id to user name and is handed to each new adapter. It stays null until the first
     * user list arrives and is replaced on every later emission.
     */
    Map<String, String> executiveMap;
    EditText tvEnquiryDate;
    RadioGroup rgFilterCriterion;
    RadioButton rbMy;
    RadioButton rbTeam;
    /**
     * A new dialog is created for each search that passes validation, and the observer dismisses
     * it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_enquiry);
        Intent intent = getIntent();
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");

        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        layoutModel = findViewById(R.id.layout_model_critereon);
        layoutDate = findViewById(R.id.layout_date_critereon);
        tvSearchText = findViewById(R.id.search_text);
        tvModelName = findViewById(R.id.model_name);
        tvEnquiryStatus = findViewById(R.id.enquiry_status);
        tvSearchBy = findViewById(R.id.search_by);
        // Passing false sets the text without filtering the dropdown, so no popup opens.
        // loadDefaultUI then shows the matching criterion layout.
        tvSearchBy.setText("Model", false);
        loadDefaultUI("Model");
        tvSearchBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchBy = parent.getItemAtPosition(position).toString();
                loadDefaultUI(searchBy);
            }
        });

        // Only the text is set here. Its adapter is attached later by
        // ViewUtils.populateAutoCompleteTextView.
        tvEnquiryStatus.setText("Open", false);
        tvFilterText = findViewById(R.id.filter_text);
        tvEnquiryDate = findViewById(R.id.enquiry_date);
        // Gives the date criterion a default of today, so a date search can run without opening
        // the picker.
        tvEnquiryDate.setText(Utility.getCurrentDate());
        tvEnquiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.getDatePicker((EditText) view, "Select enquiry created date", false,true, getSupportFragmentManager());
            }
        });

        //        Filter criterion
        rgFilterCriterion = findViewById(R.id.filter_criterion);
        rbMy = findViewById(R.id.my_followups);
        rbTeam = findViewById(R.id.team_followups);
        // Only a Sales Manager can choose between own and team records. For anyone else the group
        // is hidden and the team button is unchecked, so only rbMy's state can still affect the
        // search.
        if(intentUser != null && "Sales Manager".equalsIgnoreCase(intentUser.getType())) {
            rgFilterCriterion.setVisibility(View.VISIBLE);
        } else {
            rgFilterCriterion.setVisibility(View.GONE);
            rbTeam.setChecked(false);
        }

        recyclerView = findViewById(R.id.enquiries_list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);
        // The option strings set here must match the literals that loadDefaultUI and
        // getEnquiryDetails compare against.
        populateSearchBy();
        ViewUtils.populateAutoCompleteTextView(this,this,R.array.enquiry_status,R.id.enquiry_status);
        // This loads asynchronously, so the model dropdown stays empty until Firestore answers.
        // Because activeOnly is false, inactive models are listed too.
        populateModelDetails(tvModelName, "HMSI", false);

        //        Retrieve all users of the current dealership from database
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Each emission rebuilds the whole map from the new list, so users who are no longer in
        // the list drop out of it.
        userViewModel.loadUserListByDealer(intentDealer.getId()).observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> userList) {
                executiveMap = new HashMap<>();
                for(User u : userList) {
                    executiveMap.put(u.getId(), u.getName());
                }
            }
        });

        tvFilterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters whatever list the latest search produced. Typing before any search does
                // nothing.
                if(mAdapter != null) {
                    ((EnquiryListAdapter)mAdapter).getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Any value other than the two known options leaves both layouts as they are.
     */
    private void loadDefaultUI(String searchBy) {
        if("Model".equalsIgnoreCase(searchBy)) {
            layoutModel.setVisibility(View.VISIBLE);
            layoutDate.setVisibility(View.GONE);
        } else if("Created Date".equalsIgnoreCase(searchBy)){
            layoutModel.setVisibility(View.GONE);
            layoutDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is attached to the same view as tvSearchBy, so a selection here reaches the item
     * click listener set in onCreate.
     */
    private void populateSearchBy() {
        String searchByOptions[] = {
            "Model",
                    "Created Date"
        };

        ArrayAdapter<String> adapter= new ArrayAdapter<String>(this, R.layout.dropdown_menu_popup_item, searchByOptions);

        AutoCompleteTextView actv= findViewById(R.id.search_by);
        actv.setAdapter(adapter);
    }

    /**
     * Called from the layout and from onRadioButtonClicked. Invalid input in model mode, or a
     * date that does not parse, stops before any dialog is shown. Otherwise a new progress dialog
     * is shown and the view model is queried.
     */
    public void getEnquiryDetails(View view) {
//        Clear search filter text field
        tvFilterText.setText(null);

        // Both stay null in date mode and both dates stay null in model mode, so each search sends
        // only its own criteria.
        String modelName = null, status = null;
        Date enquiryFromDate = null;
        Date enquiryToDate = null;
        // The mode comes from the dropdown's current text, not from the searchBy field, so the
        // default "Model" works before any selection.
        if("Model".equalsIgnoreCase(tvSearchBy.getText().toString())) {
            modelName = tvModelName.getText().toString();
            status  = tvEnquiryStatus.getText().toString();
            // The first empty field sets an error and returns, so the status check runs only once
            // a model name is present.
            if (TextUtils.isEmpty(modelName)) {
                tvModelName.setError("Enter model name to search.");
                return;
            }
            if (TextUtils.isEmpty(status)) {
                tvEnquiryStatus.setError("Enter status to search.");
                return;
            }
        } else if("Created Date".equalsIgnoreCase(tvSearchBy.getText().toString())) {
            // An empty date leaves both bounds null, and the query then has no date range.
            String enquiryDate = tvEnquiryDate.getText().toString();
            SimpleDateFormat sdf = Utility.getSDF();
            if(!TextUtils.isEmpty(enquiryDate)) {
                Date date = null;
                try {
                    // sdf.parse fails on text that does not match the pattern, for example typed
                    // text. The error is shown and no dialog is opened.
                    date = sdf.parse(enquiryDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    tvEnquiryDate.setError("Enter date as dd/mm/yyyy.");
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // For example, if the text parses to the start of a day D, the range runs from D
                // to D plus one calendar day, which covers that one created day.
                enquiryFromDate = calendar.getTime();

                // Calendar.DATE arithmetic rolls over month and year ends, so the last day of a
                // month gives the first of the next month as its upper bound.
                calendar.add(Calendar.DATE, 1);
                enquiryToDate = calendar.getTime();
            }
        }
//        Assign status to null, only if user chooses to search by date
        if("Created Date".equalsIgnoreCase(searchBy)) {
            status = null;
        }

        // userId stays null unless the own-records button is checked and a user was passed in.
        String userId = null;
        progress = new ProgressDialog(this);
        progress.setMessage("Searching enquiries...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

//        Only when the user selects to view only his own follow-ups, then populate userId
        if(intentUser != null && rbMy.isChecked()) {
            userId = intentUser.getId();
        }
        // Always null here, because the created-day search uses the from/to range instead.
        Date createdDate = null;
        // ViewModelProvider returns the same view model for this activity on every search, and
        // each search observes the LiveData that the load call returns.
        enquiryViewModel = new ViewModelProvider(this).get(EnquiryViewModel.class);
        enquiryViewModel.loadEnquiryByCreatedDate(intentDealer.getId(), modelName, userId, createdDate, enquiryFromDate, enquiryToDate, status)
                .observe(this, new Observer<List<Enquiry>>() {
            @Override
            public void onChanged(List<Enquiry> enquiries) {
                // A null list means no data. The dialog is dismissed here because the normal path
                // is skipped.
                if(enquiries == null) {
                    Snackbar.make(tvModelName, "No data found", Snackbar.LENGTH_LONG).show();
                    progress.dismiss();
                    return;
                }
                // Shows the unfiltered count. The filter text was cleared at the start of the
                // search, so the new list starts unfiltered.
                tvSearchText.setText("Total records found: " + enquiries.size());
                // A new adapter replaces the old one on every emission, and the text watcher
                // filters through this latest instance.
                mAdapter = new EnquiryListAdapter(SearchEnquiryActivity.this, enquiries, executiveMap, intentDealer.getMake(), intentUser, intentDealer, EnquiryListAdapter.VIEW_MODE_DETAILED, new EnquiryListAdapter.EnquiryListAdapterListener() {
                    @Override
                    public void callCustomer(String mobileNo) {
//        Open phone application
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // is placed without the user's action.
                        intent.setData(Uri.parse("tel:"+mobileNo));

//        Start activity only if there is a suitable application in device to handle the intent
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void watsAppCustomer(String mobileNo) {
                        Intent intent = new Intent(SearchEnquiryActivity.this, SendWatsAppMessageActivity.class);
                        // The number is appended as given after the fixed prefix "91", with no
                        // cleanup of spaces or a leading plus sign.
                        intent.putExtra("watsAppUrl", "https://api.whatsapp.com/send?phone=91".concat(mobileNo));
                        startActivity(intent);
                    }

                    @Override
                    public void smsCustomer(String mobileNo) {
                        Uri uri = Uri.parse("tel:" + mobileNo);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra("address", mobileNo);
                        // Signs the message with the user's name, or with the dealer's name when
                        // no user was passed in.
                        intent.putExtra("sms_body", "Hello, this is " + (intentUser != null ? intentUser.getName() : intentDealer.getName()) + " from " + intentDealer.getTradeName() + ".");
                        // setType clears the data URI set above, so the number reaches the
                        // messaging app only through the address extra.
                        intent.setType("vnd.android-dir/mms-sms");
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void mailCustomer(String custEmail) {
                        // An empty or null email shows a short snackbar instead of opening a mail
                        // app.
                        if (TextUtils.isEmpty(custEmail)) {
                            Snackbar.make(recyclerView, "Customer email not present", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            // A bare mailto: URI with ACTION_SENDTO limits the handlers to email
                            // apps, while the recipient goes in EXTRA_EMAIL.
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{custEmail});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Greetings from ".concat(intentDealer.getName()));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(intent, "Send email"));
                            }
                        }
                    }

                    @Override
                    public void launchCsiActivity(String enquiryId, String type) {
                        Intent csiIntent = new Intent(SearchEnquiryActivity.this, CSIActivity.class);
                        csiIntent.putExtra("enqId", enquiryId);
                        csiIntent.putExtra("enquiryType", type);
                        // The CSI screen gets the enquiry id and type, and the dealer and user are
                        // added through ViewUtils.populateNecessaryIntent.
                        startActivity(ViewUtils.populateNecessaryIntent(csiIntent,intentDealer,intentUser));
                    }
                });
                recyclerView.setAdapter(mAdapter);
                // Runs after the adapter is attached, so the spinner stays up until the list is
                // replaced.
                progress.dismiss();
            }
        });
    }

    /**
     * Reads the makes-models documents whose code equals make and uses the models of the first
     * one. activeOnly chooses between active models and all models, and the result becomes the
     * dropdown's adapter.
     */
    private void populateModelDetails(AutoCompleteTextView modelAutoCompleteTextView, String make, boolean activeOnly) {
        // Clears any earlier choice before the new list arrives.
        modelAutoCompleteTextView.setText(null);
        firestoreInstance.collection("makes-models").whereEqualTo("code", make).get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A Task runs its complete listeners after a failure as well, so the else
                        // branch below also runs for the same error.
                        Log.e(TAG, e.getMessage());
                    }
                }).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if(task.isSuccessful() && task.getResult() != null) {
                    QuerySnapshot querySnapshot = task.getResult();
//                    There should be only one record in this snapshot
                    Make fbMake = querySnapshot.toObjects(Make.class).get(0);
                    List<Model> allModels = fbMake.getModels();
                    List<Model> activeModels = new ArrayList<>();
                    // Reset on every successful load, so it never keeps models from an earlier
                    // call.
                    hmsiModels = new ArrayList<>();
                    for(Model model : allModels) {
                        if(model.getActive()) {
                            activeModels.add(model);
                            if("HMSI".equals(make)) {
                                hmsiModels.add(model);
                            }
                        }
                    }
                    Log.d(TAG, "Successful.");
                    // ArrayAdapter shows each Model through its toString value.
                    ArrayAdapter<Model> adapter= new ArrayAdapter<Model>(SearchEnquiryActivity.this, R.layout.dropdown_menu_popup_item, activeOnly ? activeModels:allModels);
                    modelAutoCompleteTextView.setAdapter(adapter);
                } else {
                    Log.e(TAG, task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Bound from the layout to the radio buttons. Only the button that has just become checked
     * triggers a search, so switching between own and team records reruns the search with the new
     * scope.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        if(!checked) {
            return;
        } else {
            getEnquiryDetails(view);
        }
    }

    /**
     * Writes into the tvEnquiryDate of the activity that shows it.
     */
    public static class DatePickerDialogFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date each time, not on the date already in the field.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
// Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so no offset is
            // needed here or in onDateSet.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
// Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
//            Get current selected date from calendar instance
            Calendar c = Calendar.getInstance();
            // set(year, month, day) keeps the current time of day in the other fields, and only
            // the formatted text is written to the field.
            c.set(year, month, day);

//            Format the calendar instance with date format
            SimpleDateFormat sdf = Utility.getSDF();

//            Populate selected date into edittext
            ((SearchEnquiryActivity) getActivity()).tvEnquiryDate.setText(sdf.format(c.getTime()));
        }
    }
}
