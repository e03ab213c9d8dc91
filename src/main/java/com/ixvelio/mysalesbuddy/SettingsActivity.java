/*
 * Shows the Dealer from the "dealer" extra in form fields and saves only its two enquiry-mail
 * settings back to that dealer's Firestore document. onCreate binds the views and the button,
 * fills them from the dealer, then gets the Firestore instance. onStart creates the progress
 * dialog once, updateDealerSettings shows it, and the update's listeners dismiss it. onDestroy
 * dismisses it if it is still showing. After a successful save, an indefinite snackbar's OK opens
 * the login screen and finishes this one.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {
    Dealer intentDealer;
    FirebaseFirestore firestoreInstance;
    ProgressDialog progress;
    EditText etDealerName;
    EditText etTradeName;
    EditText etDealerCode;
    EditText etMake;
    EditText etDealerPrincipal;
    EditText etMobileNo;
    EditText etPlanExpDate;
    EditText etEmail;
    EditText etSendEnqTo;
    CheckBox cbSendEnqToMail;
    CheckBox cbPaidPlan;
    Button btnUpdateEnqMail;

    private static final String TAG = "SettingsActivity";
    private static final int PERMISSION_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

//        Get dealer object from intent
        Intent settingsIntent = getIntent();
        // Must be present, because populateDealer reads it right away and the update uses its id
        // as the document key.
        intentDealer = settingsIntent.getParcelableExtra("dealer");

        initialiseAllFields();
        populateDealer();
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
    }

    private void populateDealer() {
        etDealerName.setText(intentDealer.getName());
        etTradeName.setText(intentDealer.getTradeName());
        etDealerCode.setText(intentDealer.getCode());
        etMake.setText(intentDealer.getMake());
        etDealerPrincipal.setText(intentDealer.getPrincipal());
        etMobileNo.setText(intentDealer.getMobileNo());
        // Shown with its toString form, and it must be non-null for this call to succeed.
        etPlanExpDate.setText(intentDealer.getPlanExpDate().toString());
        etEmail.setText(intentDealer.getEmail());
        etSendEnqTo.setText(intentDealer.getEnqMail());
        cbSendEnqToMail.setChecked(intentDealer.isSendEnqToMail());
        cbPaidPlan.setChecked(intentDealer.isPaidPlan());
        etDealerName.setText(intentDealer.getName());
    }

    private void initialiseAllFields() {
        etDealerName = findViewById(R.id.dealerName);
        etTradeName = findViewById(R.id.tradeName);
        etDealerCode = findViewById(R.id.dealercode);
        etMake = findViewById(R.id.make);
        etDealerPrincipal = findViewById(R.id.dealerPrincipal);
        etMobileNo = findViewById(R.id.mobileNo);
        etPlanExpDate = findViewById(R.id.planExpDate);
        etEmail = findViewById(R.id.eMail);
        etSendEnqTo = findViewById(R.id.enqMail);
        cbSendEnqToMail = findViewById(R.id.sendEnqToMail);
        cbPaidPlan = findViewById(R.id.paidPlan);

        btnUpdateEnqMail = findViewById(R.id.btnUpdateEnqMail);
        // The button is wired here, while the Firestore instance is set after populateDealer. Both
        // are ready before any click can happen.
        btnUpdateEnqMail.setOnClickListener(view -> {
            updateDealerSettings();
        });
    }

    private void updateDealerSettings() {
        if(cbSendEnqToMail.isChecked() && TextUtils.isEmpty(etSendEnqTo.getText().toString().replace(" ", ""))) {
            etSendEnqTo.setError("This is required.");
            return;
        } else if(!cbSendEnqToMail.isChecked() && !TextUtils.isEmpty(etSendEnqTo.getText().toString().replace(" ", ""))) {
            cbSendEnqToMail.setError("This is required.");
            return;
        }
        // The dialog used here is built in onStart, which runs before the user can press the
        // button.
        progress.setMessage("Updating mail where you want to send all enquiries...");
        progress.show();

        Map<String, Object> updatedDealerMap = new HashMap<>();
        updatedDealerMap.put("sendEnqToMail", cbSendEnqToMail.isChecked());
        // The mail is stored as typed, spaces included. Only the emptiness check above ignores
        // them.
        updatedDealerMap.put("enqMail", etSendEnqTo.getText().toString());
        // update changes only these two fields and leaves the rest of the document untouched.
        // Firestore fails an update on a document that does not exist.
        firestoreInstance.collection("dealers").document(intentDealer.getId())
                .update(updatedDealerMap)
                .addOnFailureListener(e -> {
                    progress.dismiss();
                    ErrorLogger.logErrorMessage(TAG, e);
                })
                .addOnCompleteListener(task -> {
                    progress.dismiss();
                    if(task.isSuccessful()) {
//                        Inform user that all executives have to log in again, so that they get updated dealership in their phones.
                        Snackbar.make(etDealerCode,"Updated successfully. Every executive has to log in again into application to send enquiries to new mail.", Snackbar.LENGTH_INDEFINITE).setAction("OK", view -> {
                            //Redirect user back to login screen, so that previous session is cleared.
                            startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                            // Finishing takes this screen off the back stack, so Back from login
                            // does not return here.
                            finish();
                        }).show();
                    } else {
                        ErrorLogger.logErrorMessage(TAG, task.getException());
                    }
                });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is made once, so a later onStart cannot replace one that an update still shows.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction avoids leaking the dialog's window when the activity goes
        // away during an update.
        if(progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }
}
