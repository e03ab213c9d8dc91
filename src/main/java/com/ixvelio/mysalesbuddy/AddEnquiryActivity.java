/*
 * Collects a new sales enquiry for a customer passed in the launching intent and stores it as a
 * document in the Firestore "enquiries" collection. onCreate reads the customer, dealer and
 * optional user from the intent, wires the form, and starts asynchronous loads that fill
 * dropdowns: finance companies straight from Firestore, vehicle makes with their models through
 * MakeViewModel, and the dealer's users through UserViewModel when no user is present or the user
 * is a sales manager. Dropdown picks fill dependent fields or record the chosen executive's id and
 * name in fields that addEnquiry reads later. addEnquiry validates the form, builds the Enquiry,
 * writes it, and separately mails it from a background thread, while toggleViews keeps at most one
 * of three optional sections open.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.mail.GMailSender;
import com.ixvelio.mysalesbuddy.models.Company;
import com.ixvelio.mysalesbuddy.models.Customer;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Make;
import com.ixvelio.mysalesbuddy.models.Model;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.MakeViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen that gathers one enquiry per submit; it keeps no state between launches beyond the intent
 * extras.
 */
public class AddEnquiryActivity extends BaseActivity {

    private static final String TAG = "AddEnquiryActivity";

    /**
     * Dropdown fields; their text is read as plain strings on submit, whether typed or picked.
     */
    AutoCompleteTextView tvEnquiryType, tvEnquirySource, tvCustomerType, tvPurchaseType, tvModelCategory, tvModelName, tvModelVariant, tvExistingVehMake,
            tvExistingVehModel, tvExchVehMake, tvExchVehModel, tvExchVehMfgYear, tvExecutiveName, tvFinanceCompany, tvEmiDuration;
    /**
     * Free-text and read-only fields; every one of them, like the dropdowns, is read with
     * getText().toString(), so a blank field is stored as an empty string.
     */
    TextView tvCustVisitRemark, tvModelColor, tvExchVehMileage, tvExchVehExpPrice, tvExchVehOffPrice, tvCustomerName, tvEmi, tvDP, tvInterest;
    /**
     * Filled only by the date picker and later parsed with Utility.getSDF(), so its text must
     * match that format.
     */
    TextView tvExpDateOfPurchase;

    /**
     * Section containers shown or hidden by toggleViews; the basic and model sections are never
     * toggled.
     */
    ViewGroup viewBasicEnquiryDetails, viewModelDetails, viewExistingVehicleDetails, viewExchangeVehicleDetails, viewFinanceDetails;
    /**
     * Codes passed to toggleViews; BASIC collapses all three optional sections, the others toggle
     * one section each.
     */
    private static final int EXPANDABLE_VIEW_BASIC_ENQUIRY = 1;
    private static final int EXPANDABLE_VIEW_EXISTING_VEHICLE = 3;
    private static final int EXPANDABLE_VIEW_EXCHANGE_VEHICLE = 4;
    private static final int EXPANDABLE_VIEW_FINANCE_VEHICLE = 5;

    /**
     * The three section buttons show an expand-more or expand-less icon that toggleViews keeps in
     * step with their section.
     */
    Button btnExistingVehicleDetails, btnExchangeVehicleDetails, btnFinanceDetails, btnAddEnquiry;

    /**
     * Customer whose id, name, mobile number, email and consent flags are copied into the enquiry.
     */
    Customer intentCustomer;
    Dealer intentDealer;
    /**
     * May be null; when it is, the dealer dashboard is the return target and an executive must be
     * picked.
     */
    User intentUser;
    /**
     * Set only when an executive is picked from the list, and never cleared, so editing the text
     * afterwards keeps the earlier pick; null means nobody was picked and addEnquiry falls back to
     * intentUser.
     */
    String userId;
    /**
     * Picked executive's name for the mail; null falls back to intentUser's name.
     */
    String assignedToName;
    /**
     * Last section requested by a button; it is only written and passed straight to toggleViews.
     */
    private int viewStatus;

    /**
     * Latest make list delivered by the make observer.
     */
    List<Make> makesList;
    MakeViewModel makeViewModel;
    UserViewModel userViewModel;
    /**
     * Created afresh on each submit and dismissed on every outcome that reaches it.
     */
    private ProgressDialog progress;
    private FirebaseFirestore firestoreInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_enquiry);

        // Must be set before the finance query and any save, both of which use it.
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();

        Intent intent = getIntent();
        // Customer and dealer are dereferenced without null checks (customer in
        // initialiseAllFields, dealer in the make observer and in addEnquiry), so the launcher
        // must supply both; user may be absent.
        intentCustomer = intent.getParcelableExtra("customer");
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");

        // Must run first, because the populate calls below set adapters on views that this method
        // looks up.
        initialiseAllFields();

        populateAllAutoCompleteTextViews();

        populateMakeDetails();

        populateFinanceCompanyDetails();

        // Shown when there is no user or the user's type equals "Sales Manager" ignoring case;
        // otherwise no users load, userId stays null, and the enquiry is assigned to intentUser.
        if (intentUser == null || (intentUser != null && "Sales Manager".equalsIgnoreCase(intentUser.getType()))) {
            View layoutExecutiveName = findViewById(R.id.layout_executive_name);
            layoutExecutiveName.setVisibility(View.VISIBLE);
            populateUserDetails();
        }
    }

    /**
     * Loads companies whose "type" field equals "FIN" into the finance dropdown, which shows each
     * Company through its toString.
     */
    private void populateFinanceCompanyDetails() {
        firestoreInstance.collection("companies")
                .whereEqualTo("type", "FIN")
                .get()
                .addOnFailureListener(e -> ErrorLogger.logErrorMessage(TAG, e))
                .addOnCompleteListener(task -> {
                    // The complete listener runs on success and on failure alike, so the result is
                    // used only when the task succeeded and returned a snapshot.
                    if (task.isSuccessful() && task.getResult() != null) {
                        List<Company> finCompanies = task.getResult().toObjects(Company.class);
                        ArrayAdapter<Company> companyAdaptor =
                                new ArrayAdapter<>(AddEnquiryActivity.this,
                                        R.layout.dropdown_menu_popup_item, finCompanies);
                        companyAdaptor.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                        tvFinanceCompany.setAdapter(companyAdaptor);
                    } else {
                        // On failure the finance dropdown keeps no adapter, but the field still
                        // accepts typed text.
                        ErrorLogger.logErrorMessage(TAG, task.getException());
                    }
                });

    }

    /**
     * Looks up every view, applies the default section state, and attaches all listeners; it must
     * run before any adapter is set.
     */
    private void initialiseAllFields() {
        tvCustomerName = findViewById(R.id.customer_name);
        // Shown as the name followed by the mobile number in parentheses, for example "Name
        // (mobile)".
        tvCustomerName.setText(intentCustomer.getName() + " (" + intentCustomer.getMobileNo() + ")");
        btnAddEnquiry = findViewById(R.id.btn_add_enquiry);

        //Basic Details
        tvEnquiryType = findViewById(R.id.enquiry_type);
        tvEnquirySource = findViewById(R.id.enquiry_source);
        tvCustomerType = findViewById(R.id.customer_type);
        tvPurchaseType = findViewById(R.id.purchase_type);

        //Model Details
        tvModelCategory = findViewById(R.id.model_category);
        tvModelName = findViewById(R.id.model_name);
        tvModelVariant = findViewById(R.id.model_variant);
        tvModelColor = findViewById(R.id.model_color);

        //Exchange Details
        tvExchVehMake = findViewById(R.id.exchange_make);
        tvExchVehModel = findViewById(R.id.exchange_model);
        tvExchVehMfgYear = findViewById(R.id.exchange_vehicle_mfg_year);
        tvExistingVehMake = findViewById(R.id.existing_make);
        tvExistingVehModel = findViewById(R.id.existing_model);
        tvExchVehMileage = findViewById(R.id.exchange_vehicle_mileage);
        tvExchVehExpPrice = findViewById(R.id.exchange_exp_price);
        tvExchVehOffPrice = findViewById(R.id.exchange_offered_price);

        //Followup Details
        tvCustVisitRemark = findViewById(R.id.customer_visit_reamrk);
        tvExpDateOfPurchase = findViewById(R.id.exp_date_of_purchase);
        tvExecutiveName = findViewById(R.id.executive_name);

        //Finance Details
        tvFinanceCompany = findViewById(R.id.finance_company);
        tvEmi = findViewById(R.id.emi);
        tvEmiDuration = findViewById(R.id.emi_duration);
        tvDP = findViewById(R.id.down_payment);
        tvInterest = findViewById(R.id.interest);

        viewBasicEnquiryDetails = findViewById(R.id.view_basic_enquiry_details);
        viewModelDetails = findViewById(R.id.view_model_details);
        viewExistingVehicleDetails = findViewById(R.id.view_existing_vehicle_details);
        viewExchangeVehicleDetails = findViewById(R.id.view_exchange_vehicle_details);
        viewFinanceDetails = findViewById(R.id.view_finance_vehicle_details);
        btnExistingVehicleDetails = findViewById(R.id.btn_expandable_existing_vehicle);
        btnExchangeVehicleDetails = findViewById(R.id.btn_expandable_exchange_detail);
        btnFinanceDetails = findViewById(R.id.btn_expandable_finance_detail);

        // Needs the section views and buttons found above, since toggleViews touches all of them.
        setDefaultValues();

        // The tapped view is cast to EditText and handed to the picker, which writes the chosen
        // date into it; the layout must therefore declare this field as an EditText.
        tvExpDateOfPurchase.setOnClickListener(v -> {
            EditText editText = (EditText) v;
            Utility.getDatePicker(editText, "Select expected purchase date",
                    true, false, getSupportFragmentManager());
        });

        // Each section button records its code and toggles its own section, closing the other two.
        btnExistingVehicleDetails.setOnClickListener(v -> {
            viewStatus = EXPANDABLE_VIEW_EXISTING_VEHICLE;
            toggleViews(viewStatus);
        });
        btnExchangeVehicleDetails.setOnClickListener(v -> {
            viewStatus = EXPANDABLE_VIEW_EXCHANGE_VEHICLE;
            toggleViews(viewStatus);
        });

        btnFinanceDetails.setOnClickListener(v -> {
            viewStatus = EXPANDABLE_VIEW_FINANCE_VEHICLE;
            toggleViews(viewStatus);
        });

        // Submits the form; addEnquiry receives the tapped button as its view.
        btnAddEnquiry.setOnClickListener(this::addEnquiry);

        tvModelName.setOnItemClickListener(
                (parent, v, position, id) -> {
                    //retrieve the selected model and offer its variants
                    Model selectedModel =
                            (Model) parent.getItemAtPosition(position);
                    // Choosing a model overwrites the category with the model's type and clears
                    // any earlier variant, so switching models after picking a variant leaves the
                    // variant empty.
                    tvModelCategory.setText(selectedModel.getType());
                    tvModelVariant.setText(null);
                    // Offers only the variants of the chosen model.
                    ArrayAdapter<String> modelVariantAdapter = new ArrayAdapter<>(
                            AddEnquiryActivity.this, R.layout.dropdown_menu_popup_item, selectedModel.getVariant()
                    );
                    modelVariantAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    tvModelVariant.setAdapter(modelVariantAdapter);
                });

        tvExchVehMake.setOnItemClickListener(
                (parent, v, position, id) -> {
                    //retrieve the selected make and offer its models
                    Make selectedMake =
                            (Make) parent.getItemAtPosition(position);
                    // Shows every model of the chosen make, inactive ones included, and clears the
                    // model text first.
                    populateModelDetails(tvExchVehModel, selectedMake, false);
                });

        tvExistingVehMake.setOnItemClickListener(
                (parent, v, position, id) -> {
                    Make selectedMake =
                            (Make) parent.getItemAtPosition(position);
                    // Same as the exchange make: the existing-vehicle model list is replaced with
                    // all models of the chosen make.
                    populateModelDetails(tvExistingVehModel, selectedMake, false);
                });

        // Records who the enquiry is assigned to; typing a name without picking it leaves these
        // fields unchanged.
        tvExecutiveName.setOnItemClickListener((parent, v, position, id) -> {
            User selectedUser = (User) parent.getItemAtPosition(position);
            assignedToName = selectedUser.getName();
            userId = selectedUser.getId();
        });
    }

    /**
     * Observes the dealer's user list; each emission replaces the executive adapter, and the
     * observer stops with this activity's lifecycle.
     */
    private void populateUserDetails() {
        userViewModel =
                new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.loadUserListByDealer(intentDealer.getId())
                .observe(this, (List<User> users) -> {
                    ArrayAdapter<User> userAdapter = new ArrayAdapter<>(AddEnquiryActivity.this,
                            R.layout.dropdown_menu_popup_item, users);
                    userAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    tvExecutiveName.setAdapter(userAdapter);
                });
    }

    /**
     * Validates, builds and saves one enquiry, then mails it. The button is disabled first so a
     * second tap cannot start a second save, and every path that returns without saving enables it
     * again.
     */
    private void addEnquiry(View view) {
        btnAddEnquiry.setEnabled(false);
        // These nine fields are mandatory; category, existing vehicle, exchange and finance fields
        // may stay blank.
        if (!ViewUtils.validateAllMixedTextViews(tvEnquiryType, tvEnquirySource,
                tvCustomerType, tvPurchaseType, tvModelName, tvModelVariant, tvCustVisitRemark,
                tvExpDateOfPurchase, tvModelColor)) {
            btnAddEnquiry.setEnabled(true);
            Snackbar.make(btnAddEnquiry, "Mandatory fields are missing.", Snackbar.LENGTH_SHORT)
                    .setAction("OK", null).show();
            return;
        }

        // The executive name is mandatory only when there is no logged-in user, because then the
        // selected executive is the only source of the creator id. A name typed without picking
        // it from the list selects no one.
        if (intentUser == null && (!ViewUtils.validateAllAutoCompleteTextViews(tvExecutiveName) || userId == null)) {
            btnAddEnquiry.setEnabled(true);
            Snackbar.make(btnAddEnquiry, "Mandatory fields are missing.", Snackbar.LENGTH_SHORT)
                    .setAction("OK", null).show();
            return;
        }

        // Raw text is copied as entered, with no trimming or numeric checks, so mileage, prices,
        // EMI and interest are stored as strings.
        String enqType = tvEnquiryType.getText().toString();
        String enqSource = tvEnquirySource.getText().toString();
        String custType = tvCustomerType.getText().toString();
        String purchType = tvPurchaseType.getText().toString();
        String modCategory = tvModelCategory.getText().toString();
        String modName = tvModelName.getText().toString();
        String modVariant = tvModelVariant.getText().toString();
        String modColor = tvModelColor.getText().toString();

        String existingMake = tvExistingVehMake.getText().toString();
        String existingModel = tvExistingVehModel.getText().toString();

        String exchMake = tvExchVehMake.getText().toString();
        String exchModel = tvExchVehModel.getText().toString();
        String exchMfgYear = tvExchVehMfgYear.getText().toString();
        String exchMileage = tvExchVehMileage.getText().toString();
        String exchExpPrice = tvExchVehExpPrice.getText().toString();
        String exchOffPrice = tvExchVehOffPrice.getText().toString();

        String visitRemark = tvCustVisitRemark.getText().toString();
        String expDate = tvExpDateOfPurchase.getText().toString();

        String finCompany = tvFinanceCompany.getText().toString();
        String emi = tvEmi.getText().toString();
        String emiDuration = tvEmiDuration.getText().toString();
        String dp = tvDP.getText().toString();
        String interest = tvInterest.getText().toString();

        // The dialog is dismissed on every outcome: parse failure, write failure and success.
        progress = new ProgressDialog(this);
        progress.setMessage("Saving enquiry...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        Enquiry enquiry = new Enquiry();
        enquiry.setEnqType(enqType);
        enquiry.setEnqSource(enqSource);
        enquiry.setCustType(custType);
        // Customer and enquiry categories are stored as null rather than left unset.
        enquiry.setCustCat(null);
        enquiry.setEnqCat(null);
        enquiry.setPurchType(purchType);
        enquiry.setModCat(modCategory);
        enquiry.setModName(modName);
        enquiry.setModVariant(modVariant);
        enquiry.setModColor(modColor);
        // Creation time comes from the device clock at submit.
        enquiry.setCreatedDt(new Date());
        // Every new enquiry starts with status "Open".
        enquiry.setStatus("Open");

        enquiry.setExchMake(exchMake);
        enquiry.setExchMfgYear(exchMfgYear);
        enquiry.setExchModel(exchModel);
        enquiry.setExchMileage(exchMileage);
        enquiry.setExchPriceExp(exchExpPrice);
        enquiry.setExchPriceOff(exchOffPrice);

        enquiry.setCustExistMake(existingMake);
        enquiry.setCustExistModel(existingModel);

        enquiry.setCustVisitRemark(visitRemark);

        enquiry.setFinCompany(finCompany);
        enquiry.setEmiDuration(emiDuration);
        enquiry.setEmi(emi);
        enquiry.setInterest(interest);
        enquiry.setDp(dp);

        enquiry.setCustomerId(intentCustomer.getId());
        enquiry.setCustMobNo(intentCustomer.getMobileNo());
        enquiry.setCustName(intentCustomer.getName());
        enquiry.setCustEmail(intentCustomer.getEmail());
        enquiry.setCallConsent(intentCustomer.isCallConsent());
        enquiry.setSmsConsent(intentCustomer.isSmsConsent());
        enquiry.setEmailConsent(intentCustomer.isEmailConsent());

        //Assigned to and Created by
        enquiry.setCreatedBy(intentUser == null ? userId : intentUser.getId());
        //If userId was selected in list, then assign to the selected user, else assign to the current user.
        enquiry.setAssignedTo(userId == null ? intentUser.getId() : userId);

        // Links the enquiry to the dealer passed in the intent.
        enquiry.setDealerId(intentDealer.getId());
        // Expected purchase date and first follow-up date are parsed from the same text, so the
        // first follow-up falls on the expected purchase date.
        SimpleDateFormat sdf = Utility.getSDF();
        try {
            enquiry.setExpDtOfPurch(sdf.parse(expDate));
            enquiry.setNextFollowupDate(sdf.parse(expDate));
        } catch (Exception e) {
            // A parse failure returns before the Firestore write and before the mail thread
            // starts, so nothing is stored or sent.
            progress.dismiss();
            Log.e(TAG, e.getMessage());
            Snackbar.make(view, "Unexpected error occurred in saving enquiry.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            btnAddEnquiry.setEnabled(true);
            return;
        }
        //Save enquiry in firestore
        firestoreInstance.collection("enquiries")
                .add(enquiry)
                .addOnFailureListener(e -> {
                    // On a failed write this listener and the complete listener's else branch both
                    // run; each dismisses the dialog and enables the button again.
                    progress.dismiss();
                    btnAddEnquiry.setEnabled(true);
                    Log.e(TAG, e.getMessage());
                }).addOnCompleteListener(task -> {
            // On success the button stays disabled, so the same form cannot add a second enquiry.
            if (task.isSuccessful()) {
                Log.d(TAG, "Enquiry added successfully for customer " + intentCustomer.getName());
                progress.dismiss();
                // The indefinite snackbar stays until dismissed; navigation happens only when OK
                // is tapped.
                Snackbar.make(btnAddEnquiry, "Enquiry saved successfully.", Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", v -> {
                            // Returns to the dealer dashboard when there is no user, otherwise to
                            // the user dashboard, with dealer and user put back into the intent.
                            Intent nextActivity = new Intent(this, intentUser == null ? DealerDashboardActivity.class : DashboardActivity.class);
                            startActivity(ViewUtils.populateNecessaryIntent(nextActivity, intentDealer, intentUser));
                        }).show();

            } else {
                // Logs the failure and restores the button so the user can retry.
                Log.e(TAG, task.getException().getMessage());
                btnAddEnquiry.setEnabled(true);
                progress.dismiss();
            }
        });

        // The mail goes out on its own thread because Android forbids network work on the main
        // thread. It starts as soon as the Firestore write is issued, without waiting for its
        // result, so it is sent whether or not the save succeeds. Failures are only logged.
        // The mail account comes from the system properties "mail.enquiry.user" and
        // "mail.enquiry.password".
        new Thread(() -> {
            try {
                String mailUser = System.getProperty("mail.enquiry.user");
                GMailSender mailSender = new GMailSender(this, mailUser, System.getProperty("mail.enquiry.password"));
                // Sends to the dealer's enquiry address from the configured account; the enquiry
                // object is complete before the thread starts, and the assignee shown is the
                // picked executive or, failing that, intentUser.
                mailSender.sendUserDetailWithImage("New enquiry of " + enquiry.getModName(), "Please find details of new enquiry",
                        mailUser, intentDealer.getEnqMail(), enquiry, assignedToName == null ? intentUser.getName() : assignedToName);
            } catch (Exception e) {
                Log.e("SendMail", e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Starts the screen with all three optional sections collapsed.
     */
    private void setDefaultValues() {
        toggleViews(EXPANDABLE_VIEW_BASIC_ENQUIRY);
    }

    /**
     * Observes makes with their models; each emission shares one adapter between the exchange and
     * existing make dropdowns and refills the model-name dropdown.
     */
    private void populateMakeDetails() {
        makeViewModel = new ViewModelProvider(this).get(MakeViewModel.class);
        //Load make details
        makeViewModel.get2WMakesAndModels()
                .observe(this, (List<Make> makes) -> {
                    makesList = makes;
                    ArrayAdapter<Make> makeAdapter = new ArrayAdapter<>(
                            AddEnquiryActivity.this, R.layout.dropdown_menu_popup_item, makesList
                    );
                    makeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    tvExchVehMake.setAdapter(makeAdapter);
                    tvExistingVehMake.setAdapter(makeAdapter);
                    // Uses the first make whose code equals the dealer's make and offers only its
                    // active models; if none matches, the model-name dropdown gets no adapter. The
                    // dealer's make must be non-null, since equals is called on it.
                    for (Make make : makes) {
                        if (intentDealer.getMake().equals(make.getCode())) {
                            populateModelDetails(tvModelName, make, true);
                            break;
                        }
                    }
                });
    }

    /**
     * Replaces a dropdown's model list with either the active models or all models of one make.
     */
    private void populateModelDetails(AutoCompleteTextView autoCompleteTextView, Make item, boolean showActiveModels) {
        // Clears the old text so a model from a previously chosen make does not stay behind.
        autoCompleteTextView.setText(null);

        List<Model> modelsAll = item.getModels();
        List<Model> modelsActive = new ArrayList<>();

        // Keeps only models whose active flag is true; the full list is used as given.
        for (Model model : modelsAll) {
            if (model.getActive())
                modelsActive.add(model);
        }

        ArrayAdapter<Model> modelAdapter = new ArrayAdapter<>(
                this, R.layout.dropdown_menu_popup_item, showActiveModels ? modelsActive : modelsAll
        );
        autoCompleteTextView.setAdapter(modelAdapter);
    }

    /**
     * For the three optional sections, closes the other two and flips the target, so tapping an
     * open section's button closes it again. Any other code closes all three.
     */
    private void toggleViews(int expandableView) {
        switch (expandableView) {
            case EXPANDABLE_VIEW_EXISTING_VEHICLE:
                viewExchangeVehicleDetails.setVisibility(View.GONE);
                viewFinanceDetails.setVisibility(View.GONE);
                // Flips between VISIBLE and GONE; an INVISIBLE section is treated as closed and
                // becomes VISIBLE.
                viewExistingVehicleDetails.setVisibility(viewExistingVehicleDetails.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                // The icon is chosen after the flip: expand-less when now open, expand-more when
                // now closed.
                Drawable existingVehicleViewExpanded = viewExistingVehicleDetails.getVisibility() == View.VISIBLE
                        ? getResources().getDrawable(R.drawable.ic_expand_less_black_24dp) : getResources().getDrawable(R.drawable.ic_expand_more_black_24dp);
                btnExistingVehicleDetails.setCompoundDrawablesWithIntrinsicBounds(null, null, existingVehicleViewExpanded, null);
                break;
            // Leaves the section icons unchanged; it only hides the sections.
            case EXPANDABLE_VIEW_BASIC_ENQUIRY:
                viewExistingVehicleDetails.setVisibility(View.GONE);
                viewExchangeVehicleDetails.setVisibility(View.GONE);
                viewFinanceDetails.setVisibility(View.GONE);
                break;
            case EXPANDABLE_VIEW_EXCHANGE_VEHICLE:
                viewExistingVehicleDetails.setVisibility(View.GONE);
                viewFinanceDetails.setVisibility(View.GONE);
                viewExchangeVehicleDetails.setVisibility(viewExchangeVehicleDetails.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                Drawable exchPrefViewExpanded = viewExchangeVehicleDetails.getVisibility() == View.VISIBLE
                        ? getResources().getDrawable(R.drawable.ic_expand_less_black_24dp) : getResources().getDrawable(R.drawable.ic_expand_more_black_24dp);
                btnExchangeVehicleDetails.setCompoundDrawablesWithIntrinsicBounds(null, null, exchPrefViewExpanded, null);
                break;
            case EXPANDABLE_VIEW_FINANCE_VEHICLE:
                viewExistingVehicleDetails.setVisibility(View.GONE);
                viewExchangeVehicleDetails.setVisibility(View.GONE);
                viewFinanceDetails.setVisibility(viewFinanceDetails.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

                Drawable finVehicleViewExpanded = viewFinanceDetails.getVisibility() == View.VISIBLE
                        ? getResources().getDrawable(R.drawable.ic_expand_less_black_24dp) : getResources().getDrawable(R.drawable.ic_expand_more_black_24dp);
                btnFinanceDetails.setCompoundDrawablesWithIntrinsicBounds(null, null, finVehicleViewExpanded, null);
                break;
        }
    }

    /**
     * Fills seven fixed dropdowns from string-array resources, each view found by id in this
     * activity; the model category list here is replaced by the model's type once a model is
     * picked.
     */
    private void populateAllAutoCompleteTextViews() {
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.enquiry_type, R.id.enquiry_type);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.enquiry_source, R.id.enquiry_source);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.customer_type, R.id.customer_type);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.purchase_type, R.id.purchase_type);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.model_category, R.id.model_category);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.mfg_year, R.id.exchange_vehicle_mfg_year);
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.emi_duration, R.id.emi_duration);
    }

}
