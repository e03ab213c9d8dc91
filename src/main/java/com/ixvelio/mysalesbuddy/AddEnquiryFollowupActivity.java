/*
 * Records one follow-up on an existing sales enquiry. onCreate reads the enquiry id, make, status,
 * user and dealer from the launching intent, wires the status dropdown to switch between the open,
 * close and lost sections, and starts loading the enquiry from the Firestore "enquiries"
 * collection. That load fills the shared enquiry field and the list of previous follow-ups.
 * updateEnquiry checks the fields the chosen status needs, updates the enquiry document, then adds
 * a record to "enquiries_followups" and mails it on a background thread. The save refuses to run
 * until the load has filled enquiry, and both paths create the document reference only if it does
 * not exist yet.
 */
package com.ixvelio.mysalesbuddy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.adapters.FollowupRemarkListAdapter;
import com.ixvelio.mysalesbuddy.mail.GMailSender;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.EnquiriesClosureReason;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.models.Make;
import com.ixvelio.mysalesbuddy.models.Model;
import com.ixvelio.mysalesbuddy.models.Remark;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.EnquiriesClosureReasonViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.MakeViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEnquiryFollowupActivity extends BaseActivity {

/**
 * Log tag used for every error logged from this screen except mail failures.
 */
private static final String TAG = "AddEnquiryFollowup";
/**
 * The activity as a Context, used to build the previous-followups dialog.
 */
final Context context = this;

EditText tvEnquiryFollowUp;

EditText tvNextFollowupDate;

AutoCompleteTextView tvEnquiryStatus;

AutoCompleteTextView tvEnquiryClosureReason;

AutoCompleteTextView tvEnquiryClosureRemark;

AutoCompleteTextView tvMakeLostTo;

AutoCompleteTextView tvModelLostTo;

EditText tvRetailInvNo;

TextView textPrevfollowUp;

Button btnUpdateEnquiry;

LinearLayout layoutMakeModelLostTo;

LinearLayout layoutEnquiryOpen;

LinearLayout layoutEnquiryClose;

LinearLayout layoutEnquiryLost;

/**
 * Values from the launching intent. make is the enquiry's make code, used to load closure reasons
 * and to leave that make out of the lost-to list; status only pre-fills the status field.
 */
String enquiryId;
String make;
String status;

/**
 * The user's id becomes createdBy and the user's name goes into the mail; the dealer's id is
 * stored on the record, and the dealer's enquiry mail address receives the mail.
 */
Dealer intentDealer;
User intentUser;

/**
 * Reference to this enquiry's document, created by whichever of getPreviousFollowups or
 * updateEnquiry needs it first.
 */
DocumentReference enquiryDocument;
FirebaseFirestore firestoreInstance;

EnquiriesClosureReasonViewModel enquiriesClosureReasonViewModel;
MakeViewModel makeViewModel;

/**
 * Filled only when getPreviousFollowups succeeds; updateEnquiry stops with a message while it is
 * still null.
 */
Enquiry enquiry;
List<Remark> previousFollowups;
/**
 * Built fresh on each save and kept as a field so the write callback and the mail thread can read
 * it.
 */
Followup followup;
/**
 * Shown from the start of a save until the second write finishes or one of the writes fails.
 */
ProgressDialog progress;

@Override
protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_followup);

        final Intent intent = getIntent();
        // Each extra is null if the launching intent did not set it.
        enquiryId = intent.getStringExtra("enquiryId");
        make = intent.getStringExtra("make");
        status = intent.getStringExtra("status");
        intentUser = intent.getParcelableExtra("user");
        intentDealer = intent.getParcelableExtra("dealer");

        tvEnquiryFollowUp = findViewById(R.id.enquiry_follow_up);
        tvNextFollowupDate = findViewById(R.id.next_followup_date);
        tvEnquiryStatus = findViewById(R.id.enquiry_status);
        tvEnquiryClosureReason = findViewById(R.id.enquiry_closure_reason);
        tvEnquiryClosureRemark = findViewById(R.id.enquiry_closure_remark);
        tvMakeLostTo = findViewById(R.id.make_lost_to);
        tvModelLostTo = findViewById(R.id.model_lost_to);
        tvRetailInvNo = findViewById(R.id.retail_invoice_number);
        textPrevfollowUp = findViewById(R.id.text_prev_followups);
        btnUpdateEnquiry = findViewById(R.id.btn_update_enquiry);

        // setText does not fire the item click listener below, so the sections are only switched
        // once the user picks a status from the list.
        tvEnquiryStatus.setText(status);

        tvNextFollowupDate.setOnClickListener(view -> Utility.getDatePicker((EditText) view,
                "Select next followup date", true, false, getSupportFragmentManager()));

        // Fills the status dropdown from the enquiry_status string array resource.
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.enquiry_status,
                R.id.enquiry_status);

        layoutEnquiryOpen = findViewById(R.id.layout_next_followup_date);
        layoutEnquiryClose = findViewById(R.id.layout_enquiry_close);
        layoutEnquiryLost = findViewById(R.id.layout_enquiry_lost);
        layoutMakeModelLostTo = findViewById(R.id.layout_make_model_lost_to);

        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();

        // Each branch shows its own section, hides the other two, and blanks the fields of the
        // hidden sections, so values typed under an earlier choice are not saved with the new
        // status. For example, a date entered under Open is cleared when Lost is picked. Lost
        // keeps the closure fields; Close clears them too.
        tvEnquiryStatus.setOnItemClickListener((adapterView, view, position, id) -> {
            String status = adapterView.getItemAtPosition(position).toString();
            if ("Lost".equalsIgnoreCase(status)) {
                layoutEnquiryLost.setVisibility(View.VISIBLE);
                layoutEnquiryClose.setVisibility(View.GONE);
                layoutEnquiryOpen.setVisibility(View.GONE);

                tvNextFollowupDate.setText(null);
                tvRetailInvNo.setText(null);

                // Called each time Lost or Close is picked, and each call registers fresh
                // observers for the reason and make lists.
                populateEnquiryClosureFields(view);
            } else if ("Close".equalsIgnoreCase(status)) {
                layoutEnquiryClose.setVisibility(View.VISIBLE);
                layoutEnquiryLost.setVisibility(View.GONE);
                layoutEnquiryOpen.setVisibility(View.GONE);

                tvNextFollowupDate.setText(null);
                tvEnquiryClosureReason.setText(null);
                tvEnquiryClosureRemark.setText(null);
                tvMakeLostTo.setText(null);
                tvModelLostTo.setText(null);

                populateEnquiryClosureFields(view);
            } else if ("Open".equalsIgnoreCase(status)) {
                layoutEnquiryOpen.setVisibility(View.VISIBLE);
                layoutEnquiryClose.setVisibility(View.GONE);
                layoutEnquiryLost.setVisibility(View.GONE);

                tvRetailInvNo.setText(null);
                tvEnquiryClosureReason.setText(null);
                tvEnquiryClosureRemark.setText(null);
                tvMakeLostTo.setText(null);
                tvModelLostTo.setText(null);
            }
        });

        // The cast holds because populateEnquiryClosureFields fills this dropdown with
        // EnquiriesClosureReason items. Picking a reason replaces the remark choices with that
        // reason's remarks. The competitor make and model row shows only for the reason "Lost to
        // Competition", compared case-insensitively.
        tvEnquiryClosureReason.setOnItemClickListener((adapterView, view, position, id) -> {
            EnquiriesClosureReason reason = (EnquiriesClosureReason) adapterView.getItemAtPosition(position);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(AddEnquiryFollowupActivity.this,
                    R.layout.dropdown_menu_popup_item,
                    reason.getRemarks());
            adapter.setDropDownViewResource(
                    R.layout.support_simple_spinner_dropdown_item);

            tvEnquiryClosureRemark.setAdapter(adapter);

            if ("Lost to Competition".equalsIgnoreCase(reason.getReason())) {
                layoutMakeModelLostTo.setVisibility(View.VISIBLE);
            } else {
                layoutMakeModelLostTo.setVisibility(View.GONE);
            }
        });

        tvMakeLostTo.setOnItemClickListener((adapterView, view, position, id) -> {
            Make make = (Make) adapterView.getItemAtPosition(position);
            // Passing true limits the model list to active models; the earlier model text is
            // cleared first.
            populateModelDetails(tvModelLostTo, make, true);
        });

        textPrevfollowUp.setOnClickListener(view -> {
            // With no follow-ups loaded, or an empty list, a tap on the label does nothing.
            if (previousFollowups != null && !previousFollowups.isEmpty()) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_previous_followups);

                RecyclerView recyclerView = dialog.findViewById(R.id.followup_list);
                recyclerView.setLayoutManager(
                        new LinearLayoutManager(AddEnquiryFollowupActivity.this));

                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setScrollbarFadingEnabled(true);
                recyclerView.setNestedScrollingEnabled(true);

                recyclerView.setAdapter(
                        new FollowupRemarkListAdapter(AddEnquiryFollowupActivity.this,
                                previousFollowups));

                // A tap outside the dialog closes it. The label keeps this listener, so it opens
                // the list again.
                dialog.setCanceledOnTouchOutside(true);

                dialog.show();
            }
        });

        // The load finishes later on a callback, so enquiry and previousFollowups stay null until
        // it succeeds.
        getPreviousFollowups();
        }

/**
 * Method to get the previous followups for this enquiry from firestore
 */
private void getPreviousFollowups() {
        // Skips creating the reference if updateEnquiry has already made one.
        if (enquiryDocument == null) {
                enquiryDocument = firestoreInstance.collection("enquiries").document(enquiryId);
                }

                // The complete listener runs on both success and failure. Only a successful task
                // with a result fills enquiry and the label text.
                enquiryDocument.get()
                .addOnFailureListener(e -> Log.e(TAG, e.getMessage()))
                .addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                // toObject maps the document's fields onto an Enquiry by field name.
                enquiry = task.getResult().toObject(Enquiry.class);
                previousFollowups = enquiry.getFollowups();
                // For example, a stored followups array of three entries shows "3 previous
                // followups found.". A document without the array gives null and the "No previous"
                // text.
                if (previousFollowups != null) {
                textPrevfollowUp.setText(previousFollowups.size() + " previous followups found.");
                } else {
                textPrevfollowUp.setText("No previous followups found.");
                }
                } else {
                Log.e(TAG, task.getException().getMessage());
                }
                });
                }

/**
 * Reads every field as text and checks the ones the chosen status requires. It then writes in two
 * steps: an update to the enquiry document, and only after that succeeds, a new document in
 * enquiries_followups. A mail goes out once both writes have succeeded.
 */
public void updateEnquiry(View view) {

        // Fields in hidden sections were blanked by the status listener, so they are read here as
        // empty strings.
        String followUp = tvEnquiryFollowUp.getText().toString();
        String nextFollowupDate = tvNextFollowupDate.getText().toString();
        String enqStatus = tvEnquiryStatus.getText().toString();
        String enqClosureReason = tvEnquiryClosureReason.getText().toString();
        String enqClosureRemark = tvEnquiryClosureRemark.getText().toString();
        String makeLostTo = tvMakeLostTo.getText().toString();
        String modelLostTo = tvModelLostTo.getText().toString();
        String retailInvNo = tvRetailInvNo.getText().toString();

        SimpleDateFormat sdf = Utility.getSDF();

        // Open needs the remark and the next date. Lost needs a reason and a closure remark, plus
        // make and model when the reason is "Lost to Competition". Close needs the invoice number.
        // Any other status text skips validation, and only Open requires the follow-up remark.
        if ("Open".equalsIgnoreCase(enqStatus)) {
                if (!ViewUtils.validateAllEditTextViews(tvEnquiryFollowUp, tvNextFollowupDate)) {
                return;
                }
                } else if ("Lost".equalsIgnoreCase(enqStatus)) {
                if (!ViewUtils.validateAllAutoCompleteTextViews(tvEnquiryClosureReason,
                tvEnquiryClosureRemark)) {
                return;
                }

                if ("Lost to Competition".equalsIgnoreCase(enqClosureReason)
                && !ViewUtils.validateAllAutoCompleteTextViews(tvMakeLostTo, tvModelLostTo)) {
                return;
                }
                } else if ("Close".equalsIgnoreCase(enqStatus)
                && !ViewUtils.validateAllEditTexts(tvRetailInvNo)) {
                return;
                }

                // The record below copies customer and model from the enquiry loaded by
                // getPreviousFollowups, so nothing is saved until that load has succeeded.
                if (enquiry == null) {
                Snackbar.make(view, "Enquiry details are not loaded.", Snackbar.LENGTH_SHORT).show();
                return;
                }

                progress = new ProgressDialog(this);
                progress.setMessage("Saving followup...");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.show();

                Remark remark = new Remark();
                remark.setCreatedDate(new Date());
                remark.setRemark(followUp);

                Map<String, Object> followupDetails = new HashMap<>();

                // Under Lost or Close the date field was cleared, so parsing the empty text
                // throws, the error is logged, and date stays null on the record.
                Date date = null;
                try {
                date = sdf.parse(nextFollowupDate);
                } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
                }

                // Only the current status's own fields go into the map; update leaves every other
                // field of the document as it is.
                if ("Open".equalsIgnoreCase(enqStatus)) {
                followupDetails.put("nextFollowupDate", date);
                } else if ("Lost".equalsIgnoreCase(enqStatus)) {
                followupDetails.put("clsReason", enqClosureReason);
                followupDetails.put("clsRemark", enqClosureRemark);
                followupDetails.put("makeLostTo", makeLostTo);
                followupDetails.put("modelLostTo", modelLostTo);
                } else if ("Close".equalsIgnoreCase(enqStatus)) {
                followupDetails.put("retailInvNo", retailInvNo);

                }
                // arrayUnion appends the remark on the server without reading the array first. An
                // element equal to an existing one is not added, but the new created date keeps
                // each remark distinct.
                followupDetails.put("followups", FieldValue.arrayUnion(remark));
                // These three fields are overwritten on every save, whatever the status.
                followupDetails.put("status", enqStatus);
                followupDetails.put("lastFollowup", followUp);
                followupDetails.put("updatedDt", new Date());

                // The record carries every field regardless of status, so fields cleared by the
                // status listener are stored as empty strings.
                followup = new Followup();
                // The record copies customer and model from the enquiry loaded by
                // getPreviousFollowups, which the check above waits for.
                followup.setEnqId(enquiry.getId());
                followup.setRemark(followUp);
                followup.setCustName(enquiry.getCustName());
                followup.setMobileNo(enquiry.getCustMobNo());
                followup.setModel(enquiry.getModName());
                followup.setClsReason(enqClosureReason);
                followup.setClsRemark(enqClosureRemark);
                followup.setCreatedDate(new Date());
                followup.setMakeLostTo(makeLostTo);
                followup.setModelLostTo(modelLostTo);
                followup.setRetailInvNo(retailInvNo);
                followup.setEnqStatus(enqStatus);
                followup.setNextFollowupDate(date);
                followup.setCreatedBy(intentUser.getId());
                followup.setDealerId(intentDealer.getId());

                // The load may already have created this reference.
                if (enquiryDocument == null) {
                enquiryDocument = firestoreInstance.collection("enquiries").document(enquiryId);
                }

                // Firestore's update fails if the document does not exist, and then nothing is
                // written.
                enquiryDocument.update(followupDetails)
                .addOnFailureListener(e -> {
                Snackbar.make(view, "Enquiry followup update failed.",
                Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, e.getMessage());
                })
                .addOnCompleteListener(updateTask -> {
                if (updateTask.isSuccessful()) {
                // If this add fails, the enquiry document already holds the new status and remark,
                // but no follow-up record exists for it.
                firestoreInstance.collection("enquiries_followups").add(followup)
                .addOnFailureListener(e -> {
                Snackbar.make(view, "Enquiry followup update failed.",
                Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, e.getMessage());
                progress.dismiss();
                })
                .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                // The indefinite snackbar stays until OK is tapped, which leaves the screen.
                Snackbar.make(view, "Enquiry followup updated successfully.",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", v -> {
                AddEnquiryFollowupActivity.this.onBackPressed();
                }).show();
                // Network access is not allowed on the Android main thread, so the mail goes out
                // on its own thread. A mail failure is only logged, because both Firestore writes
                // have already succeeded by then. The mail account comes from the system
                // properties "mail.followup.user" and "mail.followup.password".
                Thread sender = new Thread(() -> {
                try {
                String mailUser = System.getProperty("mail.followup.user");
                GMailSender mailSender = new GMailSender(AddEnquiryFollowupActivity.this,
                        mailUser, System.getProperty("mail.followup.password"));

                // For example, customer "A" and model "M" give the subject "Enquiry followup of A
                // for M".
                String subject = "Enquiry followup of "
                .concat(followup.getCustName())
                .concat(" for ")
                .concat(followup.getModel());

                mailSender.sendEnquiryFollowup(subject, "Please find enquiry followup",
                        mailUser,
                        intentDealer.getEnqMail(),
                        followup, intentUser.getName());
                } catch (Exception e) {
                Log.e("SendMail", e.getMessage(), e);
                }
                });

                // The progress dialog closes right after the thread starts, so sending the mail
                // never keeps it on screen.
                sender.start();
                progress.dismiss();
                } else {
                Snackbar.make(view, "Enquiry followup update failed.",
                Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, task.getException().getMessage());
                progress.dismiss();
                }
                });
                } else {
                progress.dismiss();
                Snackbar.make(view, "Enquiry followup update failed.",
                Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, updateTask.getException().getMessage());
                progress.dismiss();
                }
                });
                }

/**
 * Clears the model field, then fills its dropdown from the make's models: only those flagged
 * active when isActiveModels is true, otherwise all of them. For example, a make with three
 * models, two of them active, shows two items when called with true. The dropdown displays each
 * Model through its toString.
 */
private void populateModelDetails(AutoCompleteTextView tvModelLostTo, Make make,
                final boolean isActiveModels) {
        tvModelLostTo.setText(null);
        List<Model> allModels = make.getModels();

        List<Model> activeModels = new ArrayList<>();

        // The active list is built even when all models are requested; it is simply unused then.
        for (Model model : allModels) {
        if (model.getActive()) {
        activeModels.add(model);
        }
        }
        ArrayAdapter<Model> modelsArrayAdapter =
        new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item,
        isActiveModels ? activeModels : allModels);
        tvModelLostTo.setAdapter(modelsArrayAdapter);
        }

/**
 * Loads the closure reasons for the enquiry's make and the list of makes, and fills the reason and
 * lost-to-make dropdowns each time that data arrives. ViewModelProvider returns the same view
 * model for this activity on repeated calls, but each call adds another observer.
 */
private void populateEnquiryClosureFields(View view) {

        enquiriesClosureReasonViewModel = new ViewModelProvider(this)
        .get(EnquiriesClosureReasonViewModel.class);
        // observe is tied to this activity's lifecycle: updates arrive only while it is started,
        // and the observer is removed when it is destroyed.
        enquiriesClosureReasonViewModel.getEnquiryClosureReasons(make)
        .observe(this, reasons -> {
        ArrayAdapter<EnquiriesClosureReason> adapter =
        new ArrayAdapter<>(
        AddEnquiryFollowupActivity.this,
        R.layout.dropdown_menu_popup_item,
        reasons);
        adapter.setDropDownViewResource(
        R.layout.support_simple_spinner_dropdown_item);

        tvEnquiryClosureReason.setAdapter(adapter);
        });

        makeViewModel = new ViewModelProvider(this)
        .get(MakeViewModel.class);
        makeViewModel.get2WMakesAndModels()
        .observe(this, makes -> {
        // The comparison uses each make's code, case-insensitively, against the make from the
        // intent; for example, enquiry make "abc" drops the make whose code is "ABC".
        List<Make> filteredMakes = new ArrayList<>();

        // Offer every make except the enquiry's own make
        for (Make make : makes) {
        if (!this.make.equalsIgnoreCase(make.getCode())) {
        filteredMakes.add(make);
        }
        }
        // The list shows each Make through its toString, and the make listener in onCreate casts
        // the picked item back to Make.
        ArrayAdapter<Make> makesArrayAdapter =
        new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, filteredMakes);
        makesArrayAdapter.setDropDownViewResource(
        R.layout.support_simple_spinner_dropdown_item);

        tvMakeLostTo.setAdapter(makesArrayAdapter);
        });
        }
        }
