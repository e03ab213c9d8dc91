/*
 * Looks up a customer by mobile number for the dealer passed in the intent, then lets the user add
 * a new customer, view or edit a found one, and go on to an enquiry screen. A single int,
 * flowState, drives the screen: updateFlowState stores it and updateUI sets button visibility,
 * status text and which inputs are enabled. The search observes a CustomerViewModel LiveData and
 * fills the form from the first match, while saving writes to the Firestore "customers"
 * collection, adding a document when the customer has no id and updating it otherwise. The
 * customer and progress fields are shared by the search, save and city callbacks, and the enquiry
 * button needs a customer with an id.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Customer;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.State;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.CustomerViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.StateViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen whose behaviour changes with flowState. The dealer's state and city are loaded as
 * defaults when it is created.
 */
public class AddCustomerActivity extends BaseActivity {
    private static final String TAG = "AddCustomerActivity";
    public static final String CUSTOMER_ID      = "customerId";
    /**
     * Intent extra read in onCreate; when present, its value fills the mobile field before the
     * first flow state is applied.
     */
    public static final String CUSTOMER_MOBILE_NO      = "customerMobileNo";
    public static final String CUSTOMER_NAME    = "customerName";

    private static final String STATE_KEY = "flowState";

    /**
     * Values of flowState. updateUI switches on them, and any other value leaves the screen
     * unchanged.
     */
    private static final int STATE_INIT = 1;
    private static final int STATE_CUSTOMER_SEARCH_BEGIN = 2;
    private static final int STATE_CUSTOMER_NOT_FOUND = 3;
    private static final int STATE_CUSTOMER_FOUND = 4;
    private static final int STATE_CUSTOMER_EDIT_BEGIN = 5;
    private static final int STATE_CUSTOMER_SAVED_OR_UPDATED = 6;

    EditText etName, etEmail, etLocality, etGender;
    AutoCompleteTextView etCity, etState;
    EditText etMobileNo;
    CheckBox consentSms, consentCall, consentEmail;
    ImageButton btnSearch;
    Button btnAddEnquiry, btnSaveUpdate, btnEdit;
    /**
     * One dialog reference shared by the search, city fetch and save. Each starts by replacing it
     * with a new dialog, and the callbacks dismiss whichever dialog it holds when they run.
     */
    private ProgressDialog progress;
    /**
     * Read from the "dealer" and "user" extras. The dealer is dereferenced during onCreate, on
     * every search and for every new customer, so it must be present. The user may be null, in
     * which case a new customer is recorded as created by "Dealer".
     */
    Dealer intentDealer;
    User intentUser;
    private FirebaseFirestore firestoreInstance;
    private StateViewModel stateViewModel;

    /**
     * Written only through updateFlowState, which redraws the screen each time.
     */
    private int flowState;
    /**
     * Null until a search finishes, a blank Customer after a not-found search, and the first match
     * after a found one. An id marks it as stored, which selects update over add and lets the
     * enquiry button proceed.
     */
    Customer customer;
    private CustomerViewModel customerViewModel;
    TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_customer);

        Intent intent = getIntent();
        String mobileNo = intent.getStringExtra(CUSTOMER_MOBILE_NO);
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");
        String from = intent.getStringExtra("from");

        etMobileNo = findViewById(R.id.customer_mobile_no);
        etLocality = findViewById(R.id.customer_locality);
        etName = findViewById(R.id.customer_name);
        etCity = findViewById(R.id.customer_city);
        etState = findViewById(R.id.customer_state);
        etEmail = findViewById(R.id.customer_email);
        etGender = findViewById(R.id.customer_gender);
        consentSms = findViewById(R.id.consent_sms);
        consentCall = findViewById(R.id.consent_call);
        consentEmail = findViewById(R.id.consent_email);
        btnAddEnquiry = findViewById(R.id.btn_add_enquiry);
        btnSaveUpdate = findViewById(R.id.btn_save_update);
        btnEdit = findViewById(R.id.btn_edit);
        btnSearch = findViewById(R.id.btn_search);
        if (mobileNo != null) {
            etMobileNo.setText(mobileNo);
        }
        tvStatus = findViewById(R.id.search_status);
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.states, R.id.customer_state);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.gender, R.id.customer_gender);

        // Coming from "SearchCustomer" opens the form as for a new customer with the mobile field
        // locked. The customer stays null, so the first save takes the add path.
        if ("SearchCustomer".equals(from)) {
            updateFlowState(STATE_CUSTOMER_NOT_FOUND);
        } else {
            updateFlowState(STATE_INIT);
        }

        etMobileNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This cleans the field itself. It runs on every text change, removing "+91" and
                // spaces from the text, e.g. a pasted "+91 98765 43210" becomes "9876543210".
                String mobileText = s.toString();
                Log.d("Paste", mobileText);
                mobileText = mobileText.replace("+91", "");
                mobileText = mobileText.replace(" ", "");
                // The text is replaced only if exactly ten digits remain. Anything else stays as
                // typed.
                if (mobileText.length() == 10 && mobileText.matches("^[0-9]*$") && !mobileText.contentEquals(s)) {
                    // Replacing the text runs this watcher again. On that pass the text already
                    // equals the cleaned value, so the contentEquals check stops the loop.
                    s.replace(0, s.length(), mobileText);
                }
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens every field, the mobile number included, and shows the save button, which
                // keeps its update label from the found state.
                updateFlowState(STATE_CUSTOMER_EDIT_BEGIN);
            }
    });
        btnAddEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id exists only for a customer found by search or stored by a save. Otherwise
                // the screen goes back to the search step and etName is validated so its error
                // shows.
                if (customer.getId() != null) {
                    Intent intent = new Intent(AddCustomerActivity.this, AddEnquiryActivity.class);
                    intent.putExtra("customer", customer);
                    startActivity(ViewUtils.populateNecessaryIntent(intent, intentDealer, intentUser));
                } else {
                    updateFlowState(STATE_INIT);
                    ViewUtils.validateAllEditTexts(etName);
                    tvStatus.setText("Enter customer details and save first.");
                }
            }
        });

        btnSaveUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveOrUpdateCustomer(view);
            }
        });

        consentEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking below calls this listener again with isChecked false, which does
                // nothing. The check also runs when a found customer's consents are loaded, which
                // is why the search fills the email before setting the consent boxes.
                if (isChecked && TextUtils.isEmpty(etEmail.getText().toString())){
                    Snackbar.make(buttonView, "Please enter email for email consent.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    etEmail.setError("This is required.");
                    consentEmail.setChecked(false);
                }
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the Done editor action to the mobile field, as if the user had pressed
                // Done on the keyboard.
                etMobileNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
                String mobileNo = etMobileNo.getText().toString().replace(" ", "");
                // The mobile number must be non-empty and exactly ten characters once spaces are
                // removed, e.g. "98765 43210" counts as ten and is searched as "9876543210". It
                // must also match Patterns.PHONE.
                if (TextUtils.isEmpty(mobileNo) || mobileNo.replace(" ", "").length() != 10 || !Patterns.PHONE.matcher(mobileNo).matches()) {
                    etMobileNo.setError("Please enter correct mobile no.");
                    return;
                }
                progress=new ProgressDialog(AddCustomerActivity.this);
                progress.setMessage("Searching customer...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();
                // While waiting, every button is hidden and the detail fields are disabled.
                updateFlowState(STATE_CUSTOMER_SEARCH_BEGIN);
                customerViewModel = new ViewModelProvider(AddCustomerActivity.this).get(CustomerViewModel.class);
                // Observes the customers with this mobile number under the dealer's id. onChanged
                // runs for each value the LiveData delivers, so the form is refilled whenever the
                // result changes.
                customerViewModel.getCustomerByMobileAndDealer(mobileNo, intentDealer.getId()).observe(AddCustomerActivity.this, new Observer<List<Customer>>() {
                    @Override
                    public void onChanged(@Nullable List<Customer> customers) {
                        if(customers != null && !customers.isEmpty()) {
                            // customer found
                            updateFlowState(STATE_CUSTOMER_FOUND);
                            // Only the first match is used when several customers share the
                            // number.
                            customer = customers.get(0);
                            etLocality.setText(customer.getLocality());
                            etCity.setText(customer.getCity());
                            etState.setText(customer.getState());
                            etName.setText(customer.getName());
                            etEmail.setText(customer.getEmail());
                            etGender.setText(customer.getGender());
                            consentCall.setChecked(customer.isCallConsent());
                            consentSms.setChecked(customer.isSmsConsent());
                            // The email was set a few lines above, so a stored email consent with
                            // a non-empty email survives the consent listener.
                            consentEmail.setChecked(customer.isEmailConsent());
                            progress.dismiss();
                    } else {
                        //no results with this mobile number. Create new customer
                        updateFlowState(STATE_CUSTOMER_NOT_FOUND);
                        // A blank Customer has no id, so the next save adds a new document.
                        customer = new Customer();
                        progress.dismiss();
                    }
                    }
                });
            }
        });

        etState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Populate city autocomplete once user has selected state
                etCity.setText(null);
                progress = new ProgressDialog(AddCustomerActivity.this);
                progress.setMessage("Fetching cities...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();
                String selectedState = adapterView.getItemAtPosition(i).toString();
                // The first two characters of the chosen entry are used as the state code, the
                // same cut applied to the dealer's state in setDefaultStateAndCity.
                String stateCode = selectedState.substring(0,2);
                populateCity(stateCode);
                // The dialog closes as soon as populateCity returns, which is once the observer is
                // registered, not when the city list arrives.
                progress.dismiss();
            }
        });

        // Neither initial flow state clears the state or city text, so the dealer values set here
        // stay in the form.
        setDefaultStateAndCity();

    }

    /**
     * Passing false to setText fills the field without filtering, so no suggestion dropdown opens.
     * The city text is set at once, while its suggestion list arrives through populateCity's
     * observer. The dealer's state must have at least two characters for substring to succeed.
     */
    private void setDefaultStateAndCity() {
        etState.setText(intentDealer.getState(), false);
        populateCity(intentDealer.getState().substring(0,2));
        etCity.setText(intentDealer.getCity(), false);
    }

    /**
     * Fetches the state record for the code through StateViewModel and turns its districts into
     * the city field's suggestions. ViewModelProvider returns the same StateViewModel for this
     * activity on every call.
     */
    private void populateCity(String stateCode) {
        stateViewModel = new ViewModelProvider(this).get(StateViewModel.class);
        stateViewModel.getState(stateCode).observe(this, new Observer<State>() {
            @Override
            public void onChanged(@Nullable State state) {
                // Each district becomes one suggestion, drawn with the dropdown_menu_popup_item
                // layout.
                Object[] districts = state.getDistricts().toArray();
                ArrayAdapter<Object> adapter =
                        new ArrayAdapter<>(getApplicationContext(), R.layout.dropdown_menu_popup_item, districts);
                etCity.setAdapter(adapter);
            }
        });
    }

    private void sendWelcomeMessage() {

    }

    /**
     * Validates the form, then adds a new customer document or updates the existing one. The
     * dialog is shown first, so every early return must dismiss it.
     */
    private void saveOrUpdateCustomer(@NonNull View view) {
        progress=new ProgressDialog(this);
        progress.setMessage("Saving data...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        String mobileNo = etMobileNo.getText().toString().replace(" ", "");
        String customerName = etName.getText().toString();
        String email = etEmail.getText().toString();
        String locality = etLocality.getText().toString();
        String state = etState.getText().toString();
        String city = etCity.getText().toString();
        String gender = etGender.getText().toString();
        boolean consentForSms = consentSms.isChecked();
        boolean consentForEmail = consentEmail.isChecked();
        boolean consentForCall = consentCall.isChecked();

        // The checks run in this order: required text fields, the mobile rule, email format, then
        // the three dropdown fields. The first failure stops the save.
        if (!ViewUtils.validateAllEditTexts(etMobileNo, etName, etLocality)) {
            progress.dismiss();
            return;
        }
        // Spaces were removed above, as in the search, so "98765 43210" is saved as "9876543210".
        if (mobileNo.length() != 10 || !Patterns.PHONE.matcher(mobileNo).matches()) {
            etMobileNo.setError("Enter proper mobile no.");
            progress.dismiss();
            return;
        }
        if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError("Enter proper email id.");
            progress.dismiss();
            return;
        }
        if (!ViewUtils.validateAllAutoCompleteTextViews(etGender, etCity, etState)) {
            progress.dismiss();
            return;
        }

        // A customer with no id, or no customer at all, is added as a new document. A found or
        // already stored one is updated.
        if (customer == null || customer.getId() == null) {
            // New customer. Add to firebase
            customer = new Customer();
            customer.setName(customerName);
            customer.setMobileNo(mobileNo);
            customer.setLocality(locality);
            customer.setEmail(email);
            customer.setCity(city);
            customer.setState(state);
            customer.setDealerId(intentDealer.getId());
            // createdBy holds the user's id, or "Dealer" when no user extra was passed.
            customer.setCreatedBy(intentUser == null ? "Dealer" : intentUser.getId());
            customer.setGender(gender);
            customer.setCallConsent(consentForCall);
            customer.setSmsConsent(consentForSms);
            customer.setEmailConsent(consentForEmail);
            // add() lets Firestore choose the document id, which is copied back into customer on
            // success.
            firestoreInstance.collection("customers")
                    .add(customer)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, e.getMessage());
                                progress.dismiss();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                @Override
                public void onComplete(@NonNull Task<DocumentReference> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Customer added successfully.");
                        String customerId = task.getResult().getId();
                        customer.setId(customerId);
                        // Moves straight to the enquiry screen without changing flowState. When
                        // this screen starts again, onStart sees the new id and shows the saved
                        // view.
                        Intent intent = new Intent(AddCustomerActivity.this, AddEnquiryActivity.class);
                        intent.putExtra("customer", customer);
                        progress.dismiss();
                        startActivity(ViewUtils.populateNecessaryIntent(intent, intentDealer, intentUser));
                    } else {
                        progress.dismiss();
                        Log.e(TAG, task.getException().getMessage());
                        Snackbar.make(view, "Customer save failed.", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            });
        } else {
            // Update to firebase
            // Create a map of the data that needs to be updated
            Map<String, Object> updates = new HashMap<>();
            updates.put("mobileNo", mobileNo);
            updates.put("name", customerName);
            updates.put("email", email);
            updates.put("locality", locality);
            updates.put("city", city);
            updates.put("state", state);
            updates.put("gender", gender);
            updates.put("smsConsent", consentForSms);
            updates.put("callConsent", consentForCall);
            updates.put("emailConsent", consentForEmail);

            firestoreInstance.collection("customers")
                    .document(customer.getId())
                    .update(updates)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(TAG, e.getMessage());
                            Snackbar.make(view, "Customer update failed.", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            progress.dismiss();
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The local customer takes the stored values, as the enquiry
                                // screen is handed this object.
                                customer.setMobileNo(mobileNo);
                                customer.setName(customerName);
                                customer.setEmail(email);
                                customer.setLocality(locality);
                                customer.setCity(city);
                                customer.setState(state);
                                customer.setGender(gender);
                                customer.setSmsConsent(consentForSms);
                                customer.setCallConsent(consentForCall);
                                customer.setEmailConsent(consentForEmail);
                                // Locks the form again and brings back the edit and enquiry
                                // buttons.
                                updateFlowState(STATE_CUSTOMER_SAVED_OR_UPDATED);
                                Snackbar.make(view, "Customer updated successfully.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();

                            } else {
                                Snackbar.make(view, "Customer update failed.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                            // Reached on both success and failure.
                            progress.dismiss();
                        }
                    });
        }
    }

    /**
     * Each view is cast to EditText, so only EditText views or subclasses such as
     * AutoCompleteTextView may be passed. Setting null text leaves the field empty.
     */
    private void makeAllFieldBlank(View... views) {
        for(View view : views) {
            EditText tmp = (EditText) view;
            tmp.setText(null);
        }
    }

    /**
     * Each case sets only what it names. Anything a case leaves out keeps its value from the
     * previous state, e.g. the save button's label in the saved state.
     */
    private void updateUI() {
        switch (flowState) {
            case STATE_CUSTOMER_FOUND:
                btnSaveUpdate.setText(getResources().getString(R.string.btn_update));
                displayButton(btnEdit, btnAddEnquiry);
                hideButton(btnSaveUpdate);
                tvStatus.setText(getResources().getString(R.string.customer_found));
                // A found customer is shown read-only, mobile number included, until Edit is
                // pressed.
                disableUI(etCity, etEmail, etLocality, etMobileNo, etName, etState, etGender, consentCall, consentEmail, consentSms);
                break;
            case STATE_CUSTOMER_EDIT_BEGIN:
                btnSaveUpdate.setText(getResources().getString(R.string.btn_update));
                displayButton(btnSaveUpdate);
                hideButton(btnEdit, btnAddEnquiry);
                enableUI(etCity, etEmail, etLocality, etMobileNo, etName, etState, etGender, consentCall, consentEmail, consentSms);
                break;
            case STATE_CUSTOMER_SAVED_OR_UPDATED:
                displayButton(btnEdit, btnAddEnquiry);
                hideButton(btnSaveUpdate);
                tvStatus.setText(getResources().getString(R.string.customer_saved));
                disableUI(etCity, etEmail, etLocality, etMobileNo, etName, etState, etGender, consentCall, consentEmail, consentSms);
                break;
            case STATE_CUSTOMER_NOT_FOUND:
                btnSaveUpdate.setText(getResources().getString(R.string.btn_save));
                displayButton(btnSaveUpdate);
                hideButton(btnEdit, btnAddEnquiry);
                tvStatus.setText(getResources().getString(R.string.customer_not_found));
                // The searched number is locked while the rest opens. Name, email, locality,
                // gender and the consents are cleared, but state and city keep their current text,
                // such as the dealer defaults.
                disableUI(etMobileNo);
                enableUI(etCity, etEmail, etLocality, etName, etState, etGender, consentCall, consentEmail, consentSms);
                makeAllFieldBlank(etName, etEmail, etLocality, etGender);
                consentEmail.setChecked(false);
                consentCall.setChecked(false);
                consentSms.setChecked(false);
                break;
            case STATE_CUSTOMER_SEARCH_BEGIN:
                hideButton(btnEdit, btnSaveUpdate, btnAddEnquiry);
                tvStatus.setText(getResources().getString(R.string.searching_customer));
                // The mobile field is not touched here, so it keeps whatever enabled state it had
                // before the search.
                disableUI(etCity, etEmail, etLocality, etName, etState, etGender, consentCall, consentEmail, consentSms);
                break;
            case STATE_INIT:
                // Only the mobile field is usable, so a search has to come first.
                hideButton(btnEdit, btnSaveUpdate, btnAddEnquiry);
                tvStatus.setText(getResources().getString(R.string.search_cust_with_phone_no_first));
                enableUI(etMobileNo);
                disableUI(etCity, etEmail, etLocality, etName, etState, etGender, consentCall, consentEmail, consentSms);
                consentEmail.setChecked(false);
                consentCall.setChecked(false);
                consentSms.setChecked(false);
                break;
            default:
                break;
        }
    }

    private void displayButton(View... views) {
        for(View view : views) view.setVisibility(View.VISIBLE);
    }

    /**
     * GONE, unlike INVISIBLE, also removes the view from the layout so it takes no space.
     */
    private void hideButton(View... views) {
        for(View view : views) view.setVisibility(View.GONE);
    }

    private void disableUI(View... views) {
        for(View view : views) view.setEnabled(false);
    }

    private void enableUI(View... views) {
        for(View view : views) view.setEnabled(true);
    }

    /**
     * The only place flowState is written; every change redraws the screen at once.
     */
    private void updateFlowState(int newState) {
        this.flowState = newState;
        updateUI();
    }

    /**
     * Runs on every start, including returns from other screens. A customer found or stored (one
     * with an id) switches the screen to the saved view, unless it is being edited; the blank one
     * from a not-found search keeps the form as it is.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (customer != null && customer.getId() != null && flowState != STATE_CUSTOMER_EDIT_BEGIN) {
            updateFlowState(STATE_CUSTOMER_SAVED_OR_UPDATED);
        }
    }
}
