/*
 * Looks up one dealer's customer by a ten-digit mobile number and, on a match, shows the
 * customer's details and the enquiries recorded for them. onCreate reads the dealer, user and
 * optional customer extras, starts loading the dealer's users into a map of user id to name, and
 * runs a search at once when a customer id was passed in. getCustomerDetails observes the customer
 * lookup and, on a match, observes the enquiry lookup for that customer, building a new list
 * adapter each time enquiries arrive. Every screen change goes through updateUIState, which
 * applies one of four visibility layouts, and the launch methods forward the dealer and user to
 * the next screen.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.adapters.EnquiryListAdapter;
import com.ixvelio.mysalesbuddy.models.Customer;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.CustomerViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.EnquiryViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCustomerActivity extends BaseActivity {
    private static final String TAG = "SearchCustomerActivity";

    EditText etMobileNo;
    ImageButton btnSearchCustomer;
    TextView tvCustomerName;
    TextView tvCustomerMobileNo;
    TextView tvCustomerAddress;
    TextView searchResultStatus;
    View viewCustomerNotFound;
    Button btnAddEnquiry;
    private CardView cardAddCustomer;
    ProgressDialog progress;
    private FirebaseFirestore firebaseInstance;
    /**
     * Set to the first result of the latest customer lookup, even when that result's mobile number
     * does not match; launchAddEnquiry sends whatever it holds, so it is null until some lookup
     * returns results.
     */
    Customer customer;
    /**
     * Seeded from the intent extras and overwritten by each matching lookup; a non-null customerId
     * at start is what triggers the initial search.
     */
    String customerId, customerName, customerMobileNo;
    Dealer intentDealer;
    User intentUser;
    List<Enquiry> enquiries = new ArrayList<>();
    private CustomerViewModel customerViewModel;
    EnquiryViewModel enquiryViewModel;
    UserViewModel userViewModel;
    /**
     * User id to user name for the dealer, rebuilt from scratch on each emission of the user list;
     * each enquiry adapter receives the map as it stands when that adapter is built.
     */
    Map<String, String> executiveMap;


    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The four layouts applied by updateUI; uiState holds the one set last.
     */
    private static final int UI_STATE_CUSTOMER_NOT_FOUND    = 0;
    private static final int UI_STATE_CUSTOMER_FOUND        = 1;
    private static final int UI_STATE_ENQUIRY_NOT_FOUND     = 2;
    private static final int UI_STATE_ENQUIRY_FOUND         = 3;

    private int uiState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer);

        Intent intent = getIntent();
        customerId = intent.getStringExtra("customerId");
        customerName = intent.getStringExtra("customerName");
        customerMobileNo = intent.getStringExtra("customerMobileNo");
        // The dealer is dereferenced without a check for the user lookup and for every search, so
        // this screen relies on a dealer extra; the user extra may be absent, since the SMS text
        // falls back to the dealer name.
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");

        etMobileNo = findViewById(R.id.customer_mobile_no);
        btnSearchCustomer = findViewById(R.id.search_customer);
        viewCustomerNotFound = findViewById(R.id.view_customer_not_found);
        searchResultStatus = findViewById(R.id.search_result_status);
        tvCustomerName = findViewById(R.id.title_customer_name);
        tvCustomerMobileNo = findViewById(R.id.title_customer_mobile_no);
        tvCustomerAddress = findViewById(R.id.title_customer_address);
        btnAddEnquiry = findViewById(R.id.btn_add_enquiry);
        cardAddCustomer = findViewById(R.id.card_add_customer);

        recyclerView = findViewById(R.id.enquiries_list);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Enable Nested Scrolling
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.setNestedScrollingEnabled(true);

        firebaseInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        // Each emission replaces the map rather than adding to it, so users that leave the list
        // also leave the map; a duplicate id keeps the last name put.
        userViewModel.loadUserListByDealer(intentDealer.getId()).observe(this, new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> usersList) {
                executiveMap  = new HashMap<>();
                for (User user : usersList) {
                    executiveMap.put(user.getId(), user.getName());
                }

            } // End of onChange
        }); // End of userViewModel Observer

        // Only the presence of customerId is tested, but the search uses the passed mobile number,
        // which is also written into the field so a later button press repeats the same search.
        if (customerId != null) {
            etMobileNo.setText(customerMobileNo);
            getCustomerDetails(customerMobileNo, intentDealer.getId());
        }

        btnSearchCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNo = etMobileNo.getText().toString().replace(" ", "");
                // Spaces are dropped before the check and the search, so "98765 43210" is searched
                // as "9876543210". Only ten digits pass.
                if (TextUtils.isEmpty(mobileNo) || (mobileNo.length() != 10) || !TextUtils.isDigitsOnly(mobileNo)) {
                    // The error shows on the field and no lookup runs, so the previous result
                    // stays on screen.
                    etMobileNo.setError("Enter correct mobile no to search.");
                    return;
                }
                getCustomerDetails(mobileNo, intentDealer.getId());
            }
        });
    } // End of on Create

    /**
     * Passes the raw field text, spaces included, as the new customer's number and tags the launch
     * with the value SearchCustomer under the from key.
     */
    public void launchAddCustomer(View view) {
        Intent addCustomerIntent = new Intent(SearchCustomerActivity.this, AddCustomerActivity.class);
        addCustomerIntent.putExtra("from", "SearchCustomer");
        addCustomerIntent.putExtra("customerMobileNo", etMobileNo.getText().toString());
        addCustomerIntent = ViewUtils.populateNecessaryIntent(addCustomerIntent, intentDealer, intentUser);
        startActivity(addCustomerIntent);
    }

    /**
     * Sends the customer from the latest lookup, which is null before any lookup has returned
     * results.
     */
    public void launchAddEnquiry(View view) {
        Intent intent = new Intent(SearchCustomerActivity.this, AddEnquiryActivity.class);
        intent.putExtra("customer", customer);
        intent = ViewUtils.populateNecessaryIntent(intent, intentDealer, intentUser);
        startActivity(intent);
    }

    /**
     * Clears the previous status message, shows a new spinner dialog, then observes the lookup for
     * this number and dealer; ViewModelProvider hands back the activity's existing
     * CustomerViewModel on repeat searches.
     */
    private void getCustomerDetails(String mobileno, String dealerId) {
        searchResultStatus.setText(null);
        progress = new ProgressDialog(SearchCustomerActivity.this);
        progress.setMessage("Searching customer...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        customerViewModel = new ViewModelProvider(this).get(CustomerViewModel.class);
        customerViewModel.getCustomerByMobileAndDealer(mobileno, dealerId).observe(SearchCustomerActivity.this, new Observer<List<Customer>>() {
            @Override
            public void onChanged(List<Customer> customers) {
                // A null or empty list counts as no customer and goes to the else branch; for
                // example, searching 9876543210 with no matching document gives an empty list, so
                // the add-customer card is shown.
                if (customers != null && !customers.isEmpty()) {
                    // List at 0 index contains our document

                    viewCustomerNotFound.setVisibility(View.GONE);
                    customer = customers.get(0);

                    // Ignore results whose mobile number doesn't match the searched one.
                    if (!mobileno.equals(customer.getMobileNo())) {
                        return;
                    }

                    // These fields are overwritten only after the match check, so a mismatched
                    // first result replaces customer but leaves the previous id, name and number.
                    customerId = customer.getId();
                    customerName = customer.getName();
                    customerMobileNo = customer.getMobileNo();

                    // Switches to the found layout before enquiries arrive: the list stays hidden
                    // and the add-enquiry button shows until the enquiry observer picks one of the
                    // enquiry states.
                    updateUIState(UI_STATE_CUSTOMER_FOUND);
                    tvCustomerName.setText(customerName);
                    tvCustomerMobileNo.setText(customerMobileNo);
                    // The address joins locality, city and state with a comma and space between
                    // each part.
                    tvCustomerAddress.setText(customer.getLocality().concat(", ").concat(customer.getCity())
                            .concat(", ").concat(customer.getState()));

                    // Render enquiries from this customer.
                    progress.setMessage("Searching enquiries now...");
                    enquiryViewModel = new ViewModelProvider(SearchCustomerActivity.this).get(EnquiryViewModel.class);
                    // The lambda parameter shadows the enquiries field; each emission builds a new
                    // adapter from the list it carries.
                    enquiryViewModel.loadEnquiry(customerId).observe(SearchCustomerActivity.this, enquiries -> {
                        // The adapter gets the enquiries, the executive map, the dealer's make,
                        // the user and dealer, and the simple view mode; the listener below
                        // performs the contact and CSI actions it calls back for.
                        mAdapter = new EnquiryListAdapter(SearchCustomerActivity.this, enquiries, executiveMap,
                                intentDealer.getMake(), intentUser, intentDealer, EnquiryListAdapter.VIEW_MODE_SIMPLE, new EnquiryListAdapter.EnquiryListAdapterListener() {
                            @Override
                            public void callCustomer(String mobileNo) {
                                // ACTION_DIAL opens the dialer with the number filled in but does
                                // not place the call, and the resolveActivity check skips the
                                // launch when no app can handle it, so no
                                // ActivityNotFoundException is thrown.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + mobileNo));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void watsAppCustomer(String mobileNo) {
                                Intent intent = new Intent(SearchCustomerActivity.this, SendWatsAppMessageActivity.class);
                                // The number is appended after a fixed prefix, so 9876543210 gives
                                // a phone query value of 919876543210; the URL is handed to
                                // SendWatsAppMessageActivity rather than opened directly.
                                String watsAppUrl = "https://api.whatsapp.com/send?phone=91".concat(mobileNo);
                                intent.putExtra("watsAppUrl", watsAppUrl);
                                startActivity(intent);
                            }

                            @Override
                            public void smsCustomer(String mobileNo) {
                                // The sender is the user's name when a user extra was passed,
                                // otherwise the dealer's name, then the dealer's trade name,
                                // giving Hello, this is <name> from <trade name>.
                                String messageBody = "Hello, this is " + (intentUser != null ? intentUser.getName() : intentDealer.getName()) + " from ";
                                messageBody = messageBody + intentDealer.getTradeName() + ".";
                                Uri uri = Uri.parse("tel:" + mobileNo);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // setType below clears the tel: data URI set by the constructor,
                                // so the number reaches the SMS app only through the address
                                // extra.
                                intent.putExtra("address", mobileNo);
                                intent.putExtra("sms_body", messageBody);
                                intent.setType("vnd.android-dir/mms-sms"); // prompts only sms apps
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void mailCustomer(String emailId) {
                                // A null or empty address shows a short snackbar instead of
                                // opening any mail app.
                                if (TextUtils.isEmpty(emailId)) {
                                    Snackbar.make(recyclerView, "Customer email not present", Snackbar.LENGTH_SHORT).show();
                                    return;
                                }

                                // ACTION_SENDTO with a bare mailto: URI limits the targets to
                                // email apps, while the recipient and subject travel as extras.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Greetings from ".concat(intentDealer.getName()));
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    // The chooser asks the user to pick a mail app each time
                                    // instead of going to a default.
                                    startActivity(Intent.createChooser(intent, "Send email"));
                                }
                            }

                            @Override
                            public void launchCsiActivity(String enquiryId, String enquiryType) {
                                // Opens the CSI screen for one enquiry with its id and type, plus
                                // the dealer and user.
                                Intent csiIntent = new Intent(SearchCustomerActivity.this, CSIActivity.class);
                                csiIntent.putExtra("enqId", enquiryId);
                                csiIntent.putExtra("enquiryType", enquiryType);
                                csiIntent =  ViewUtils.populateNecessaryIntent(csiIntent, intentDealer, intentUser);
                                startActivity(csiIntent);
                            }
                        });
                        // Setting a new adapter on every emission redraws the list from the new
                        // enquiries instead of updating the old adapter.
                        recyclerView.setAdapter(mAdapter);
                        // The dialog stays up through both lookups and is dismissed only once the
                        // enquiry list arrives, or at once when no customer matches.
                        progress.dismiss();
                        // An empty list keeps the rows hidden and shows the prompt to add an
                        // enquiry; one or more entries show the list.
                        if (enquiries.size() == 0) {
                            updateUIState(UI_STATE_ENQUIRY_NOT_FOUND);
                        } else {
                            updateUIState(UI_STATE_ENQUIRY_FOUND);
                        }
                    });
                } else {
                    // Initialize adapter with empty list to clear any previous search result
                    mAdapter = new EnquiryListAdapter(SearchCustomerActivity.this, new ArrayList<>(), executiveMap,
                            intentDealer.getMake(), intentUser, intentDealer, EnquiryListAdapter.VIEW_MODE_SIMPLE, new EnquiryListAdapter.EnquiryListAdapterListener() {
                        // Same actions as the listener in the found branch, so both adapters
                        // respond to callbacks the same way.
                        @Override
                        public void callCustomer(String mobileNo) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + mobileNo));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void watsAppCustomer(String mobileNo) {
                            Intent intent = new Intent(SearchCustomerActivity.this, SendWatsAppMessageActivity.class);
                            String watsAppUrl = "https://api.whatsapp.com/send?phone=91".concat(mobileNo);
                            intent.putExtra("watsAppUrl", watsAppUrl);
                            startActivity(intent);
                        }

                        @Override
                        public void smsCustomer(String mobileNo) {
                            String messageBody = "Hello, this is " + (intentUser != null ? intentUser.getName() : intentDealer.getName()) + " from ";
                            messageBody = messageBody + intentDealer.getTradeName() + ".";
                            Uri uri = Uri.parse("tel:" + mobileNo);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.putExtra("address", mobileNo);
                            intent.putExtra("sms_body", messageBody);
                            intent.setType("vnd.android-dir/mms-sms"); // prompts only sms apps
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void mailCustomer(String emailId) {
                            if (TextUtils.isEmpty(emailId)) {
                                Snackbar.make(recyclerView, "Customer email not present", Snackbar.LENGTH_SHORT).show();
                                return;
                            }

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Greetings from ".concat(intentDealer.getName()));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(intent, "Send email"));
                            }
                        }

                        @Override
                        public void launchCsiActivity(String enquiryId, String enquiryType) {
                            Intent csiIntent = new Intent(SearchCustomerActivity.this, CSIActivity.class);
                            csiIntent.putExtra("enqId", enquiryId);
                            csiIntent.putExtra("enquiryType", enquiryType);
                            csiIntent =  ViewUtils.populateNecessaryIntent(csiIntent, intentDealer, intentUser);
                            startActivity(csiIntent);
                        }
                    });
                    // The empty adapter replaces any earlier list before the spinner closes and
                    // the layout switches to the add-customer card.
                    recyclerView.setAdapter(mAdapter);
                    progress.dismiss();
                    updateUIState(UI_STATE_CUSTOMER_NOT_FOUND);
                }
            } // End of onChange
        });
    } // End of getCustomerDetails

    /**
     * Single entry point for screen changes: stores the state for updateUI to read and applies it
     * at once.
     */
    final void updateUIState(int state) {
        uiState = state;
        updateUI();
    }

    /**
     * Each case sets the status text and the visibility of the list, the not-found view, the
     * add-customer card and the add-enquiry button, so no layout carries over from a previous
     * state; a value outside the four matches no case and leaves the screen as it is. For example,
     * a found customer with no enquiries passes through CUSTOMER_FOUND and then ENQUIRY_NOT_FOUND.
     */
    private void updateUI() {
        switch (uiState) {
            case UI_STATE_CUSTOMER_NOT_FOUND:
                // Clears details left by a previous customer so no stale text shows beside the
                // not-found message.
                tvCustomerName.setText(null);
                tvCustomerMobileNo.setText(null);
                tvCustomerAddress.setText(null);
                searchResultStatus.setText(getResources().getString(R.string.customer_not_found_search_customer));
                recyclerView.setVisibility(View.GONE);
                viewCustomerNotFound.setVisibility(View.VISIBLE);
                cardAddCustomer.setVisibility(View.VISIBLE);
                btnAddEnquiry.setVisibility(View.GONE);
                break;
            case UI_STATE_CUSTOMER_FOUND:
                // Leaves the detail text alone because getCustomerDetails fills it right after
                // this call.
                searchResultStatus.setText(null);
                recyclerView.setVisibility(View.GONE);
                viewCustomerNotFound.setVisibility(View.GONE);
                cardAddCustomer.setVisibility(View.GONE);
                btnAddEnquiry.setVisibility(View.VISIBLE);
                // TODO: We might need to check if there are any enquiries for this customer?
                break;
            case UI_STATE_ENQUIRY_NOT_FOUND:
                searchResultStatus.setText(getResources().getString(R.string.no_enquiries_present_please_add));
                recyclerView.setVisibility(View.GONE);
                // The not-found view is shown again, now with the no-enquiries message as status,
                // while the add-customer card stays hidden because the customer exists.
                viewCustomerNotFound.setVisibility(View.VISIBLE);
                cardAddCustomer.setVisibility(View.GONE);
                btnAddEnquiry.setVisibility(View.VISIBLE);
                break;
            case UI_STATE_ENQUIRY_FOUND:
                searchResultStatus.setText(null);
                recyclerView.setVisibility(View.VISIBLE);
                viewCustomerNotFound.setVisibility(View.GONE);
                cardAddCustomer.setVisibility(View.GONE);
                btnAddEnquiry.setVisibility(View.VISIBLE);
                break;
        }
    }
}
