/*
 * Lets a dealer, or a user acting for one, file a support request made up of an area, a screen
 * name and a description, stored as a new document in "support_requests". Both dropdowns are
 * filled from string arrays. Choosing the "New feature request" area clears and hides the screen
 * field, and saving then does not require it. The progress dialog is built in onStart, shown
 * during a save and dismissed when the save ends or the activity is destroyed. On success, a
 * snackbar's OK button opens the dealer dashboard when no user extra was passed, or the user
 * dashboard otherwise.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.SupportRequest;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import java.util.Date;

public class AddSupportRequestActivity extends AppCompatActivity {
    private static final String TAG = "AddSupportRequestActivity";
    Dealer intentDealer;
    User intentUser;
    FirebaseFirestore firestoreInstance;
    TextInputLayout layoutScreen;
    AutoCompleteTextView acArea;
    AutoCompleteTextView acScreen;
    EditText etDesc;
    Button btnSave;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_support_request);
        Intent activityIntent = getIntent();
        intentDealer = activityIntent.getParcelableExtra("dealer");
        intentUser = activityIntent.getParcelableExtra("user");
        initialiseAllFields();
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
    }

    private void initialiseAllFields() {
        acArea = findViewById(R.id.supportArea);
        // The listener uses acScreen and layoutScreen, which are only assigned below. It is still
        // fine, because it runs on a user's pick after setup has finished.
        acArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A feature request is not tied to a screen
                if ("New feature request".equals(parent.getItemAtPosition(position).toString())) {
                    acScreen.setText(null);
                    layoutScreen.setVisibility(View.GONE);
                } else {
                    layoutScreen.setVisibility(View.VISIBLE);
                }

            }
        });
        acScreen = findViewById(R.id.screenName);
        layoutScreen = findViewById(R.id.layoutScreenName);
        etDesc = findViewById(R.id.description);
        ViewUtils.populateAutoCompleteTextView(AddSupportRequestActivity.this, this, R.array.support_area, R.id.supportArea);
        ViewUtils.populateAutoCompleteTextView(AddSupportRequestActivity.this, this, R.array.screen_name, R.id.screenName);
        btnSave = findViewById(R.id.btnSaveSupportRequest);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSupportRequest();
            }
        });
    }

    private void saveSupportRequest() {
        // Disabling first stops a second tap from starting another add while this one runs. Each
        // early return below turns the button back on.
        btnSave.setEnabled(false);
        if (!ViewUtils.validateAllMixedTextViews(acArea)) {
            btnSave.setEnabled(true);
            return;
        }
        String area = acArea.getText().toString();
        // Which fields are required follows the area. A feature request needs only a description,
        // and any other area also needs a screen.
        if ("New feature request".equals(area)) {
            if (!ViewUtils.validateAllMixedTextViews(etDesc)) {
                btnSave.setEnabled(true);
                return;
            }
        } else {
            if (!ViewUtils.validateAllMixedTextViews(acScreen, etDesc)) {
                btnSave.setEnabled(true);
                return;
            }
        }

        // Relies on onStart having built the dialog, which it has done before the user can tap
        // save.
        progress.setMessage("Saving support request...");
        progress.show();

        // After a feature-request pick from the dropdown the screen field was cleared, so an empty
        // screen string is stored.
        String screen = acScreen.getText().toString();
        String desc = etDesc.getText().toString();
        SupportRequest supportRequest = new SupportRequest();
        supportRequest.setArea(area);
        supportRequest.setCreatedDate(new Date());
        // Expects the "dealer" extra to be present.
        supportRequest.setDealerId(intentDealer.getId());
        supportRequest.setDesc(desc);
        supportRequest.setScreen(screen);
        supportRequest.setStatus("Open");
        // A null user id marks a request filed by the dealer itself.
        supportRequest.setUserId(intentUser == null ? null : intentUser.getId());

        // add stores the request under an id Firestore generates, so every save creates a separate
        // document.
        firestoreInstance.collection("support_requests").add(supportRequest).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the form stays filled and the button is enabled again, so the same
                // request can be resent. The error goes only to ErrorLogger.
                btnSave.setEnabled(true);
                progress.dismiss();
                ErrorLogger.logErrorMessage(TAG, e);
            }
        }).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                // The button stays disabled after success, so the same request cannot be sent
                // twice. The indefinite snackbar waits for OK.
                progress.dismiss();
                Snackbar.make(btnSave, "Support request saved successfully.", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent newIntent;
                        if(intentUser == null) {
                            newIntent = new Intent(AddSupportRequestActivity.this, DealerDashboardActivity.class);
                        } else {
                            newIntent = new Intent(AddSupportRequestActivity.this, DashboardActivity.class);
                        }
                        // The dealer and user are passed on to the dashboard. This activity is not
                        // finished, so it stays in the back stack.
                        startActivity(ViewUtils.populateNecessaryIntent(newIntent, intentDealer, intentUser));
                    }
                }).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog is built on the first start only, so a later start cannot replace one that a
        // save still shows. It is not cancellable, so the user cannot dismiss it mid-save.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.setCancelable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity's window goes away keeps a dialog that is still showing
        // from leaking that window.
        if ((null != progress) && (progress.isShowing())) {
            progress.dismiss();
        }
        super.onDestroy();
    }
}
