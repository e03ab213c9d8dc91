/*
 * Records a customer satisfaction survey for one enquiry and folds its rating into the executive's
 * running average rating. The dealer, user, enquiry id and enquiry type arrive as intent extras.
 * The update* handlers take the clicked view and store each answer in a field, where "NA" or 0
 * means unanswered. saveCSI checks that a user is logged in and that the three 1–5 scores are set,
 * builds a CSIQuestionaire from the fields, and then runs one Firestore transaction. That
 * transaction updates the user's rating and call count, flags the enquiry as csiCallingDone and
 * writes a new questionnaire document.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.Utils.Utility;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.CSIQuestionaire;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import java.util.HashMap;
import java.util.Map;

public class CSIActivity extends AppCompatActivity {

    private static final String TAG = "CSIActivity";

    Dealer intentDealer;
    User intentUser;
    FirebaseFirestore firestoreInstance;

    RadioButton rbWelcome, rbFeatureExplained, rbSalesmanBehAndApp;
    AutoCompleteTextView acTestRideNotTakenReason;
    String testRideNotTakenReason;

    String enqId;
    String enquiryType;

    /**
     * Yes/No questions start as "NA", so any question the customer was never asked is saved as
     * "NA" rather than null.
     */
    String testDriveOffered = "NA";
    String testRideTaken = "NA";
    String compModelExplained = "NA";
    String offersGiven = "NA";
    String finSchemeExplained = "NA";
    /**
     * The three 1–5 scores start at 0, which saveCSI treats as "not chosen" and rejects.
     */
    int rating = 0;
    int overallExp = 0;
    int salesmanBehAndApp = 0;

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_s_i);

        Intent intent = getIntent();
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");
        enqId = intent.getStringExtra("enqId");
        enquiryType = intent.getStringExtra("enquiryType");

        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();

        initializeAllFields();

        // Runs after initializeAllFields, so the reason dropdown and its click listener already
        // exist when it is filled.
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.test_ride_not_taken_reason, R.id.testRideNotTakenReason);
    }

    private void initializeAllFields() {
        rbWelcome = findViewById(R.id.welcome);
        rbFeatureExplained = findViewById(R.id.featureExplained);
        acTestRideNotTakenReason = findViewById(R.id.testRideNotTakenReason);
        // The reason is stored only when an item is picked from the dropdown, so text typed
        // without choosing an entry leaves testRideNotTakenReason unchanged.
        acTestRideNotTakenReason.setOnItemClickListener((parent, view, position, id) -> {
            testRideNotTakenReason = parent.getItemAtPosition(position).toString();
        });

        // The finance question shows only for the two finance enquiry types, matched
        // case-insensitively; a null enquiryType hides it. When hidden, finSchemeExplained keeps
        // its current value, which is "NA" unless it was answered earlier.
        if ("Finance".equalsIgnoreCase(enquiryType) || "Exchange with finance".equalsIgnoreCase(enquiryType)) {
            findViewById(R.id.layout_finance_scheme).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_finance_scheme).setVisibility(View.GONE);
        }

    }

    public void saveCSI(View view) {
        // A null user means the screen was opened from a dealer login; the save needs a user id,
        // both for the questionnaire and for the rating update.
        if (intentUser == null) {
            Snackbar.make(rbWelcome, "Please use executive login for CSI.", Snackbar.LENGTH_SHORT)
                    .show();
            return;
        }
        // Only the three scores are mandatory; the Yes/No answers may stay "NA".
        if (rating == 0 || overallExp == 0 || salesmanBehAndApp == 0) {
            Snackbar.make(rbWelcome, "All fields are mandatory.", Snackbar.LENGTH_SHORT)
                    .show();
            return;
        }

        // A new dialog is built on every save; both transaction listeners dismiss it.
        progress = new ProgressDialog(this);
        progress.setMessage("Saving customer satisfaction index...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        CSIQuestionaire questionaire = new CSIQuestionaire();
        questionaire.setCompModelExplained(compModelExplained);
        questionaire.setFeatureExplained(rbFeatureExplained.isChecked());
        questionaire.setFinanceSchemeExplained(finSchemeExplained);
        questionaire.setOffersGiven(offersGiven);
        questionaire.setOverallExperience(overallExp);
        questionaire.setSalesmanBehAndApp(salesmanBehAndApp);
        questionaire.setRating(rating);
        questionaire.setTestDriveOffered(testDriveOffered);
        questionaire.setTestDriveTaken(testRideTaken);
        questionaire.setTestRideNotTakenReason(testRideNotTakenReason);
        questionaire.setWelcome(rbWelcome.isChecked());
        questionaire.setDealerId(intentDealer.getId());
        questionaire.setUserId(intentUser.getId());
        questionaire.setUserName(intentUser.getName());
        questionaire.setEnqId(enqId);

        DocumentReference documentReference = firestoreInstance.collection("csi_questionnaire").document();
        DocumentReference enquiryDocumentReference =
                firestoreInstance.collection("enquiries").document(enqId);

        DocumentReference salesManagerRef = firestoreInstance.collection("users").document(intentUser.getId());
        // Firestore transactions must do all reads before any writes, so the user document is read
        // first and the three writes follow. The writes commit together or not at all.
        firestoreInstance.runTransaction((Transaction.Function<Void>) transaction -> {
            DocumentSnapshot salesManagerRefSnapshot = transaction.get(salesManagerRef);

            User salesManager = salesManagerRefSnapshot.toObject(User.class);

            // On the first call the average is simply this rating.
            if (salesManager.getCsiCalls() == 0) {
                salesManager.setRating(Utility.roundToSingleDigit(rating));
                salesManager.setCsiCalls(1);
            } else {
                // Later calls compute a weighted running mean, (old average × old count + new
                // rating) / (old count + 1). For example, an average of 4 over 3 calls plus a new
                // 5 gives (4×3 + 5) / 4 before rounding. getCsiCalls still returns the old count
                // here because setCsiCalls runs only after the average is set.
                long csiCalls = salesManager.getCsiCalls() + 1;
                salesManager.setRating(Utility.roundToSingleDigit(((salesManager.getRating() * salesManager.getCsiCalls()) + this.rating) / csiCalls));
                salesManager.setCsiCalls(csiCalls);
            }

            // Replaces the whole user document with the updated object instead of merging.
            transaction.set(salesManagerRef, salesManager);

            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put("csiCallingDone", true);
            // merge() adds only csiCallingDone and keeps the enquiry's other fields.
            transaction.set(enquiryDocumentReference, updateMap, SetOptions.merge());

            transaction.set(documentReference, questionaire);

            return null;
        }).addOnFailureListener(e -> {
            Toast.makeText(this, "Error occurred in saving customer satisfcation index."
                    , Toast.LENGTH_LONG).show();
            progress.dismiss();
            ErrorLogger.logErrorMessage(TAG, e);
        }).addOnSuccessListener(aVoid -> {
            progress.dismiss();
            Toast.makeText(this, "Customer Satisfaction Index saved successfully."
                    , Toast.LENGTH_LONG).show();
        });


    }

    /**
     * Maps the clicked rating view to a score of 1–5; ids not listed leave the score unchanged.
     * The other update* handlers follow the same pattern.
     */
    public void updateSalesmanRating(View view) {
        switch (view.getId()) {
            case R.id.rating1:
                rating = 1;
                break;
            case R.id.rating2:
                rating = 2;
                break;
            case R.id.rating3:
                rating = 3;
                break;
            case R.id.rating4:
                rating = 4;
                break;
            case R.id.rating5:
                rating = 5;
                break;
        }
    }

    public void updateTestDriveOffered(View view) {
        switch (view.getId()) {
            case R.id.testDriveOfferedNa:
                testDriveOffered = "NA";
                findViewById(R.id.layout_test_ride_offered).setVisibility(View.GONE);
                // The hidden test ride answer goes back to NA as well.
                findViewById(R.id.testDriveTakenNa).performClick();
                break;
            case R.id.testDriveOfferedNo:
                // As in the NA case, the test ride answer is reset, so a "No" never keeps a
                // taken/not-taken answer left over from an earlier "Yes".
                testDriveOffered = "No";
                findViewById(R.id.layout_test_ride_offered).setVisibility(View.GONE);
                findViewById(R.id.testDriveTakenNa).performClick();
                break;
            case R.id.testDriveOfferedYes:
                testDriveOffered = "Yes";
                findViewById(R.id.layout_test_ride_offered).setVisibility(View.VISIBLE);
                break;
        }
    }

    public void updateTestDriveTaken(View view) {
        switch (view.getId()) {
            case R.id.testDriveTakenNa:
                testRideTaken = "NA";
                // Both the shown text and the stored reason are cleared, so a hidden, stale reason
                // is never saved.
                findViewById(R.id.layout_test_ride_not_taken_reason).setVisibility(View.GONE);
                acTestRideNotTakenReason.setText(null);
                testRideNotTakenReason = null;
                break;
            case R.id.testDriveTakenNo:
                testRideTaken = "No";
                // Only a "No" answer shows the reason picker; the stored reason is set later, by
                // the dropdown listener.
                findViewById(R.id.layout_test_ride_not_taken_reason).setVisibility(View.VISIBLE);
                break;
            case R.id.testDriveTakenYes:
                testRideTaken = "Yes";
                findViewById(R.id.layout_test_ride_not_taken_reason).setVisibility(View.GONE);
                acTestRideNotTakenReason.setText(null);
                testRideNotTakenReason = null;
                break;
        }
    }

    public void updateFinScheme(View view) {
        switch (view.getId()) {
            case R.id.finSchExplainedNa:
                finSchemeExplained = "NA";
                break;
            case R.id.finSchExplainedNo:
                finSchemeExplained = "No";
                break;
            case R.id.finSchExplainedYes:
                finSchemeExplained = "Yes";
                break;
        }
    }

    public void updateCompModelExplained(View view) {
        switch (view.getId()) {
            case R.id.compModelExplainedNa:
                compModelExplained = "NA";
                break;
            case R.id.compModelExplainedNo:
                compModelExplained = "No";
                break;
            case R.id.compModelExplainedYes:
                compModelExplained = "Yes";
                break;
        }
    }

    public void updateOffersGiven(View view) {
        switch (view.getId()) {
            case R.id.offersGivenNa:
                offersGiven = "NA";
                break;
            case R.id.offersGivenNo:
                offersGiven = "No";
                break;
            case R.id.offersGivenYes:
                offersGiven = "Yes";
                break;
        }
    }

    public void updateOverallExperience(View view) {
        switch (view.getId()) {
            case R.id.overallExperience1:
                overallExp = 1;
                break;
            case R.id.overallExperience2:
                overallExp = 2;
                break;
            case R.id.overallExperience3:
                overallExp = 3;
                break;
            case R.id.overallExperience4:
                overallExp = 4;
                break;
            case R.id.overallExperience5:
                overallExp = 5;
                break;
        }
    }

    public void updateSalesmanBehAndApp(View view) {
        switch (view.getId()) {
            case R.id.salesmanBehAndApp1:
                salesmanBehAndApp = 1;
                break;
            case R.id.salesmanBehAndApp2:
                salesmanBehAndApp = 2;
                break;
            case R.id.salesmanBehAndApp3:
                salesmanBehAndApp = 3;
                break;
            case R.id.salesmanBehAndApp4:
                salesmanBehAndApp = 4;
                break;
            case R.id.salesmanBehAndApp5:
                salesmanBehAndApp = 5;
                break;
        }
    }

}
