/*
 * Lets a logged-in dealer or user change their PIN. A null user extra selects the dealer path
 * throughout: the old PIN is checked against, and the new PIN written to, the dealers collection
 * instead of users. After the Firestore update succeeds, the in-memory object takes the new PIN
 * and the OK action opens the matching dashboard with it. onStart creates the progress dialog that
 * changePin shows, and onDestroy dismisses it.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import java.util.HashMap;
import java.util.Map;

public class ChangePinActivity extends BaseActivity {

    private static final String TAG = "ChangePinActivity";
    Dealer intentDealer;
    User intentUser;

    EditText etOldPin, etNewPin, etNewPinAgain;
    Button btnChangePin;
    private ProgressDialog progress;

    FirebaseFirestore firebaseFirestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pin);

        Intent intent = getIntent();
        intentDealer = intent.getParcelableExtra("dealer");
        intentUser = intent.getParcelableExtra("user");

        etOldPin = findViewById(R.id.old_pin);
        etNewPin = findViewById(R.id.new_pin);
        etNewPinAgain = findViewById(R.id.new_pin_again);

        btnChangePin = findViewById(R.id.btnChangePin);

        firebaseFirestore = FirebaseRepository.getFirebaseFirestoreInstance();


        btnChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePin();
            }
        });

    }

    private void changePin() {

        String oldPin = etOldPin.getText().toString();
        String newPin = etNewPin.getText().toString();
        String newPinAgain = etNewPinAgain.getText().toString();

        // If validateAllMixedTextViews returns false, the method stops here before any PIN
        // comparison.
        boolean allFine = ViewUtils.validateAllMixedTextViews(etOldPin, etNewPin, etNewPinAgain);

        if (!allFine)
            return;

        if (intentUser == null) {
            // The old PIN is compared with the copy carried in the intent, not read again from
            // Firestore.
            if (!intentDealer.getPin().equals(oldPin)) {
                etOldPin.setError("Enter correct old PIN.");
                return;
            }
        } else {
            if (!intentUser.getPin().equals(oldPin)) {
                etOldPin.setError("Enter correct old PIN.");
                return;
            }
        }

        if (!newPin.equals(newPinAgain)) {
            etNewPinAgain.setError("New PIN doesn't match.");
            return;
        }

        // Runs after the match check, so it rejects cases like old 1234, new 1234, again 1234.
        if (newPin.equals(oldPin)) {
            etNewPin.setError("New PIN shouldn't be same as old PIN.");
            etNewPinAgain.setError("New PIN shouldn't be same as old PIN.");
            return;
        }

        // progress is built in onStart, which runs before the button can be clicked, so it is set
        // by this point.
        progress.setMessage("Changing PIN...");
        progress.show();

        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("pin", newPin);

        DocumentReference documentReference;

        if (intentUser == null) {
            documentReference = firebaseFirestore.collection("dealers").document(intentDealer.getId());
        } else {
            documentReference = firebaseFirestore.collection("users").document(intentUser.getId());
        }

        // update() changes only the pin field and fails if the document does not exist, which
        // leads to the failure listener.
        documentReference.update(updateMap)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progress.dismiss();
                        Snackbar.make(etNewPin, "PIN change failed.", Snackbar.LENGTH_LONG).show();
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progress.dismiss();
                        // Keeping the in-memory object in step means the intent passed to the
                        // dashboard carries the new PIN, and a second change on this screen checks
                        // against it.
                        if (intentUser == null) {
                            intentDealer.setPin(newPin);
                        } else {
                            intentUser.setPin(newPin);
                        }

                        // LENGTH_INDEFINITE keeps the message up until OK is pressed, which is the
                        // only path out to the dashboard.
                        Snackbar.make(etNewPin, "PIN changed successfully. Please login with new PIN next time."
                                , Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dealers go to DealerDashboardActivity and users to
                                // DashboardActivity. finish() removes this screen from the back
                                // stack.
                                Intent intent = new Intent(ChangePinActivity.this, intentUser == null ? DealerDashboardActivity.class : DashboardActivity.class);
                                startActivity(ViewUtils.populateNecessaryIntent(intent, intentDealer, intentUser));
                                finish();
                            }
                        }).show();
                    }
                });


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The null check keeps a single dialog across repeated onStart calls. Making it
        // non-cancelable stops Back from hiding it while the update is still running.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing before super.onDestroy avoids Android's leaked-window error for a dialog
        // still on screen.
        if (progress != null && progress.isShowing())
            progress.dismiss();

        super.onDestroy();
    }
}
