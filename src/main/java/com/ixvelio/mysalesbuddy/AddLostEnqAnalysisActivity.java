/*
 * Shows the details of a lost enquiry's follow-up, taken from the launching intent, and lets the
 * user record an analysis of it: a remark, an action item picked from a dropdown, and that item's
 * detail. onCreate reads the extras, binds the views and fills the read-only ones, then fetches
 * the enquiry document named by the follow-up's enquiry id. Once that fetch completes, the action
 * items are observed from a view model and the form is prefilled from any analysis the enquiry
 * already holds. Saving writes the three inputs, a timestamp and the author into that same enquiry
 * document.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;
import com.ixvelio.mysalesbuddy.models.LostEnquiryAnalysisActionItem;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.LostEnqAnalysisActionItemViewModel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddLostEnqAnalysisActivity extends AppCompatActivity {
    private static final String TAG = "AddLostEnqAnalysis";
    Dealer intentDealer;
    /**
     * Null when the launching intent carries no "user" extra; saveAnalysis then records the author
     * as "Dealer" instead of a user id.
     */
    User intentUser;
    /**
     * Every read of this follow-up assumes it is present, since its enquiry id names the document
     * that is both loaded and updated.
     */
    Followup intentFollowup;
    String followupBy;

    TextView tvCustomerName;
    TextView tvCustomerMobNo;
    TextView tvFollowupBy;
    TextView tvModelEnquired;
    TextView tvEnquiryStatus;
    TextView tvFollowupRemark;
    TextView tvNextFollowupDate;
    TextView tvRetailInvNo;
    TextView tvClosingReason;
    TextView tvClosingRemark;
    TextView tvMakeModelLostTo;

    AutoCompleteTextView acActionItem;
    EditText etActionItemDtl;
    EditText etAnalysisRemark;

    FirebaseFirestore firestoreInstance;
    LostEnqAnalysisActionItemViewModel lostEnqAnalysisActionItemViewModel;

    LinearLayout layoutNextFollowupDate;
    LinearLayout layoutRetailInvNo;
    LinearLayout layoutLostReason;
    ProgressDialog progress;

    Button btnSaveAnalysis;

    /**
     * Only populateActionItems reads this, to prefill the form, and it runs after the fetch has
     * finished, so the value is settled by then.
     */
    Enquiry enquiry;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lost_enq_analysis);
        Intent activityIntent = getIntent();
        intentDealer = activityIntent.getParcelableExtra("dealer");
        intentUser = activityIntent.getParcelableExtra("user");
        intentFollowup = activityIntent.getParcelableExtra("followup");
        followupBy = activityIntent.getStringExtra("followupBy");
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        // The views must be bound before populateEnquiryFollowupDetails writes into them.
        initializeAllFields();
        populateEnquiryFollowupDetails(intentFollowup);
    }

    private void initializeAllFields() {
        etAnalysisRemark = findViewById(R.id.analysis_remark);
        etActionItemDtl = findViewById(R.id.action_item_dtl);
        acActionItem = findViewById(R.id.action_item);
        acActionItem.setOnItemClickListener((parent, view, position, id) -> {
            // The cast holds because populateActionItems fills this dropdown with an adapter of
            // LostEnquiryAnalysisActionItem objects.
            LostEnquiryAnalysisActionItem actionItem = (LostEnquiryAnalysisActionItem) parent.getItemAtPosition(position);
            // Code 6 leaves the detail field for the user to fill in
            if (actionItem.getCode() != 6) {
                etActionItemDtl.setText(actionItem.getItem());
            }
        });

        tvCustomerName = findViewById(R.id.customer_name);
        tvCustomerMobNo = findViewById(R.id.customer_mobile_no);
        tvFollowupBy = findViewById(R.id.followup_by);
        tvModelEnquired = findViewById(R.id.model_enquired);
        tvEnquiryStatus = findViewById(R.id.enquiry_status);
        tvNextFollowupDate = findViewById(R.id.next_followup_date);
        tvRetailInvNo = findViewById(R.id.retail_invoice_number);
        tvMakeModelLostTo = findViewById(R.id.make_model_lost_to);
        tvClosingReason = findViewById(R.id.closing_reason);
        tvClosingRemark = findViewById(R.id.closing_remark);
        tvFollowupRemark = findViewById(R.id.followup_remark);
        btnSaveAnalysis = findViewById(R.id.btn_save_analysis);
        btnSaveAnalysis.setOnClickListener(view -> saveAnalysis());
        layoutNextFollowupDate = findViewById(R.id.layout_next_followup_date);
        layoutRetailInvNo = findViewById(R.id.layout_retail_inv_no);
        layoutLostReason = findViewById(R.id.layout_lost_reason);

    }

    private void saveAnalysis() {
        // Nothing is written when any of the three inputs fails
        // ViewUtils.validateAllMixedTextViews.
        if (!ViewUtils.validateAllMixedTextViews(etAnalysisRemark, etActionItemDtl, acActionItem)) {
            return;
        }
        String analysisRemark = etAnalysisRemark.getText().toString();
        String actionItemDtl = etActionItemDtl.getText().toString();
        String actionItem = acActionItem.getText().toString();

        // Firestore update changes only these five keys and keeps the enquiry's other fields, so
        // the analysis lives on the enquiry itself. The update fails if the document does not
        // exist.
        Map<String, Object> analysis = new HashMap<>();
        analysis.put("analysisRemark", analysisRemark);
        analysis.put("actionItem", actionItem);
        analysis.put("actionItemDtl", actionItemDtl);
        // The timestamp comes from the device clock at the moment of saving, not from the server.
        analysis.put("analysisDoneDate", new Date());
        analysis.put("analysisDoneBy", intentUser == null ? "Dealer" : intentUser.getId());
        // The outcome is only reported in a snackbar; the form keeps its contents either way.
        firestoreInstance.collection("enquiries").document(intentFollowup.getEnqId()).update(analysis)
                .addOnCompleteListener(task -> Snackbar.make(btnSaveAnalysis, task.isSuccessful()
                        ? "Analysis saved successfully." : "Analysis save failed.", Snackbar.LENGTH_LONG).show());
    }

    /**
     * The spinner stays up until populateActionItems dismisses it after the action items arrive.
     * Only the lost-reason section is shown on this screen.
     */
    private void populateEnquiryFollowupDetails(Followup intentFollowup) {
        // The spinner is shown before any data arrives and covers both the enquiry fetch and the
        // action-item load that follows it.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        tvCustomerName.setText(intentFollowup.getCustName());
        tvCustomerMobNo.setText(intentFollowup.getMobileNo());
        tvFollowupBy.setText(followupBy);
        tvModelEnquired.setText(intentFollowup.getModel());
        tvEnquiryStatus.setText(intentFollowup.getEnqStatus());
        tvFollowupRemark.setText("Followup remark: ".concat(intentFollowup.getRemark()));
        layoutNextFollowupDate.setVisibility(View.GONE);
        layoutRetailInvNo.setVisibility(View.GONE);
        layoutLostReason.setVisibility(View.VISIBLE);
        tvClosingReason.setText(intentFollowup.getClsReason());
        tvClosingRemark.setText(intentFollowup.getClsRemark());
        // Joins make and model with a slash, so a make "A" lost to model "B" shows as "A/B".
        tvMakeModelLostTo.setText(intentFollowup.getMakeLostTo().concat("/").concat(intentFollowup.getModelLostTo()));
        tvClosingRemark.setText(intentFollowup.getClsRemark());
        // The complete listener fires on failure too, so the action items load and the spinner
        // is dismissed either way. If the fetch fails or the document is missing, enquiry stays
        // null.
        firestoreInstance.collection("enquiries").document(intentFollowup.getEnqId()).get().addOnSuccessListener(eSnapShot -> {
            enquiry = eSnapShot.toObject(Enquiry.class);
        }).addOnCompleteListener(task -> populateActionItems());
    }

    private void populateActionItems() {
        // ViewModelProvider scoped to this activity returns the same view model instance for it on
        // later calls and across configuration changes.
        lostEnqAnalysisActionItemViewModel = new ViewModelProvider(this).get(LostEnqAnalysisActionItemViewModel.class);
        // The lambda runs for each list the view model delivers. Each run rebuilds the adapter,
        // reapplies the prefill and dismisses the spinner.
        lostEnqAnalysisActionItemViewModel.getLostEnqAnalysisActionItems().observe(this, lostEnquiryAnalysisActionItems -> {
            ArrayAdapter<LostEnquiryAnalysisActionItem> lostEnquiryAnalysisActionItemArrayAdapter = new
                    ArrayAdapter<>(AddLostEnqAnalysisActivity.this, R.layout.dropdown_menu_popup_item, lostEnquiryAnalysisActionItems);
            lostEnquiryAnalysisActionItemArrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            acActionItem.setAdapter(lostEnquiryAnalysisActionItemArrayAdapter);
            // Without a loaded enquiry the fields are left for the user to fill, and only the
            // dropdown is populated.
            if (null != enquiry) {
                etAnalysisRemark.setText(enquiry.getAnalysisRemark());
                etActionItemDtl.setText(enquiry.getActionItemDtl());
                // Passing false sets the text without filtering, so the dropdown does not pop open
                // over the prefilled value.
                acActionItem.setText(enquiry.getActionItem(), false);
            }
            progress.dismiss();
        });
    }
}
