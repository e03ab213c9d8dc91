/*
 * Manages a dealer's executives, stored as documents in the Firestore "users" collection: it looks
 * one up by mobile number, adds a new one with a random PIN, edits an existing one, or resets its
 * PIN. onCreate reads the dealer and an optional executive from the launching Intent, wires the
 * buttons, and either waits for a search or opens straight onto the given executive. Each step
 * calls updateFlowState, which stores the new state and lets updateUI decide which buttons show
 * and which fields can be edited. The user field holds the executive currently shown and carries
 * its document id into the update and PIN-reset writes.
 */
package com.ixvelio.mysalesbuddy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.mail.GMailSender;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddExecutiveActivity extends BaseActivity {

    private static final String TAG = "AddExecutiveActivity";
    /**
     * The six states are passed only to updateFlowState. updateUI maps each one to a set of
     * visible buttons and enabled fields; any other value matches no case and leaves the screen
     * unchanged.
     */
    private static final int STATE_INIT = 1;
    private static final int STATE_EXECUTIVE_SEARCH_BEGIN = 2;
    private static final int STATE_EXECUTIVE_NOT_FOUND = 3;
    private static final int STATE_EXECUTIVE_FOUND = 4;
    private static final int STATE_EXECUTIVE_EDIT_BEGIN = 5;
    private static final int STATE_EXECUTIVE_SAVED_OR_UPDATED = 6;
    /**
     * One static generator serves generatePin, for both new executives and PIN resets.
     */
    private static final SecureRandom PIN_RANDOM = new SecureRandom();
    /**
     * Holds the state last passed to updateFlowState; only updateUI reads it.
     */
    private int flowState;
    Button btnSave;
    Button btnEdit;
    Button btnUpdate;
    Button btnResetPin;
    ImageButton btnSearchExecutive;
    EditText tvMobileNo;
    EditText tvExecutiveName;
    EditText tvExecutiveType;
    EditText tvExecutiveEmail;
    TextView tvStatus;
    View layoutExecutiveStatus;
    /**
     * The executive on screen. It comes from the Intent, from a search result, or from
     * saveExecutive, and it is set to null when a search finds no match. resetPin and
     * updateExecutive address the Firestore document through its id.
     */
    User user;
    FirebaseFirestore firestoreInstance;
    /**
     * The dealer supplies the dealerId that filters searches, the id, code and make copied onto
     * new executives, and the address that receives the new-executive mail.
     */
    Dealer intentDealer;

    String userMobileNo;
    String userName;
    String userType;
    String userEmail;
    String userId;
    /**
     * One field is reused by every operation. Each operation replaces it with a new dialog, and
     * its callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progress;

    /**
     * A snapshot of the form taken when save or update starts. The asynchronous callbacks later
     * read executiveName and active from these fields, not from the views.
     */
    String mobileNo;
    String executiveName;
    String executiveType;
    String executiveEmail;
    Boolean active;
    RadioButton radioActive;
    RadioButton radioDeactive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_executive);

        // The dealer extra is needed for search and save. The user extra is optional; when
        // present, the screen opens on that executive instead of a search.
        Intent intent = getIntent();
        intentDealer = intent.getParcelableExtra("dealer");
        user = intent.getParcelableExtra("user");

        tvMobileNo = findViewById(R.id.executive_mobile_no);
        tvExecutiveName = findViewById(R.id.executive_name);
        tvExecutiveType = findViewById(R.id.executive_type);
        tvExecutiveEmail = findViewById(R.id.executive_email);
        tvStatus = findViewById(R.id.search_status);
        radioActive = findViewById(R.id.radio_active);
        radioDeactive = findViewById(R.id.radio_deactive);
        layoutExecutiveStatus = findViewById(R.id.layout_executive_status);


        btnSave = findViewById(R.id.btn_save);
        btnEdit = findViewById(R.id.btn_edit);
        btnUpdate = findViewById(R.id.btn_update);
        btnResetPin = findViewById(R.id.btn_reset_pin);
        btnSearchExecutive = findViewById(R.id.btn_search_executive);

        // Setting INIT here hides all action buttons and locks every field except the mobile
        // number before any listener can fire.
        updateFlowState(STATE_INIT);

        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();

        // Fills the executive type field with suggestions from the executive_type array resource.
        ViewUtils.populateAutoCompleteTextView(this, this, R.array.executive_type, R.id.executive_type);

        btnSearchExecutive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the Done editor action to the mobile number field before the query starts.
                tvMobileNo.onEditorAction(EditorInfo.IME_ACTION_DONE);
                searchExecutive();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updateFlowState(STATE_EXECUTIVE_EDIT_BEGIN);
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateExecutive(view);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveExecutive(view);
            }
        });

        btnResetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPin(view);
            }
        });

        // A passed-in executive replaces the INIT screen. populateUI fills the fields first, then
        // the search button is hidden and the FOUND state locks them, so the mobile number cannot
        // be used to search for someone else.
        if (user != null) {
            populateUI(user);
            ViewUtils.hideButton(btnSearchExecutive);
            updateFlowState(STATE_EXECUTIVE_FOUND);
        }
    }

    /**
     * Copies the executive's name, type, mobile number and email into the form. It checks
     * radioActive when the executive is active and radioDeactive otherwise.
     */
    private void populateUI(User user) {

        tvExecutiveName.setText(user.getName());
        tvExecutiveType.setText(user.getType());
        tvMobileNo.setText(user.getMobileNo());
        tvExecutiveEmail.setText(user.getEmail());
        if (user.getActive()) {

            radioActive.setChecked(true);
        } else {
            radioDeactive.setChecked(true);
        }
            }

    private void resetPin(final View view) {
        // Both checks must pass: the radio buttons and the stored flag. While editing, the radios
        // can differ from what is saved. For example, if a saved active executive is switched to
        // deactive but not yet updated, the reset is refused until the update is made.
        if (!radioDeactive.isChecked() && user.getActive()) {
            progress = new ProgressDialog(this);

            progress.setMessage("Resetting pin...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();

            // The PIN is reset to a new random 4-digit value
            final String pin = generatePin();
            Map<String, Object> updates = new HashMap<>();
            updates.put("pin", pin);
            // Only the pin field of the executive's document, found by its id, is overwritten; all
            // other fields stay as they are.
            firestoreInstance.collection("users").document(user.getId())
                    .update(updates).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    tvStatus.setText(getResources().getString(R.string.pin_reset_failed));
                    progress.dismiss();
                    Log.e(TAG, e.getMessage());
                }
            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {

                        tvStatus.setText(getResources().getString(R.string.pin_reset_successfully));
                        progress.dismiss();
                        // The new PIN is shown only in this snackbar; this method sends no mail.
                        Snackbar.make(tvStatus, "PIN reset successfully to " + pin, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        tvStatus.setText(getResources().getString(R.string.pin_reset_failed));
                        progress.dismiss();
                        Log.e(TAG, task.getException().getMessage());

                    }

                }
            });
        } else {
            Snackbar.make(view, "Executive must be active to reset the PIN or update the executive first.", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();

        }
    }

    /**
     * The form is read before validation. If any required field fails validation, the method
     * returns before a dialog is shown or anything is written.
     */
    private void updateExecutive(final View view) {
        mobileNo = tvMobileNo.getText().toString();
        executiveName = tvExecutiveName.getText().toString();
        executiveType = tvExecutiveType.getText().toString();
        executiveEmail = tvExecutiveEmail.getText().toString();
        active = radioActive.isChecked();
        if (!ViewUtils.validateAllEditTexts(tvMobileNo, tvExecutiveName, tvExecutiveEmail)) {
            return;
        }
        if (!ViewUtils.validateAllAutoCompleteTextViews(tvExecutiveType)) {
            return;
        }

        progress = new ProgressDialog(this);

        progress.setMessage("Updating executive...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // Only these five fields are written. The dealer fields and the pin on the document are
        // left untouched.
        Map<String, Object> updates = new HashMap<>();
        updates.put("name", executiveName);
        updates.put("email", executiveEmail);
        updates.put("mobileNo", mobileNo);
        updates.put("type", executiveType);
        updates.put("active", active);


        firestoreInstance.collection("users").document(user.getId())
                .update(updates).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                progress.dismiss();
                Snackbar.make(view, "Executive update failed.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Log.e(TAG, e.getMessage());
            }
        }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The stored flag is synced only after a successful write, so the active check
                    // in resetPin sees the new value.
                    user.setActive(active);
                    Snackbar.make(view, "Executive updated successfully.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    updateFlowState(STATE_EXECUTIVE_SAVED_OR_UPDATED);
                } else {

                    Snackbar.make(view, "Executive update failed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    Log.e(TAG, task.getException().getMessage());

                }
                // Runs on both branches, so the dialog is dismissed whether or not the update
                // succeeded.
                progress.dismiss();
            }
        });
    }

    private void searchExecutive() {
        mobileNo = tvMobileNo.getText().toString();

        // An empty mobile number marks the field with an error and returns; the state and the
        // dialog are left untouched.
        if (TextUtils.isEmpty(mobileNo)) {

            tvMobileNo.setError("This is required.");
            return;
        }
        // Entering SEARCH_BEGIN hides all action buttons while the query runs. The mobile number
        // field stays enabled.
        updateFlowState(STATE_EXECUTIVE_SEARCH_BEGIN);

        progress = new ProgressDialog(this);

        progress.setMessage("Searching executive...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        // The query matches both the mobile number and the dealer's id, so the same number
        // registered under another dealer is not found.
        firestoreInstance.collection("users").whereEqualTo("mobileNo", mobileNo).whereEqualTo("dealerId", intentDealer.getId()).get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progress.dismiss();
                        Log.e(TAG, e.getMessage());
                    }
                }).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // If the query fails, the dialog is closed and the state stays at SEARCH_BEGIN, so
                // the user can search again.
                if (task.isSuccessful() && task.getResult() != null) {// Query result
                    List<User> users = task.getResult().toObjects(User.class);
                    // No match opens every field and shows Save. user is cleared so that
                    // saveExecutive builds a fresh record.
                    if (users.isEmpty()) {
                        progress.dismiss();
                        updateFlowState(STATE_EXECUTIVE_NOT_FOUND);
                        user = null;
                    } else {
                        // User found
                        updateFlowState(STATE_EXECUTIVE_FOUND);
                        // If several documents match, only the first is shown and edited.
                        user = users.get(0);
                        populateUI(user);
                        progress.dismiss();


                    }
                } else {
                    progress.dismiss();
                    Log.e(TAG, task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Validates like updateExecutive, then builds a new active User for the dealer with a
     * generated PIN and adds it as a new document.
     */
    private void saveExecutive(final View view) {
        mobileNo = tvMobileNo.getText().toString();
        executiveName = tvExecutiveName.getText().toString();
        executiveType = tvExecutiveType.getText().toString();
        executiveEmail = tvExecutiveEmail.getText().toString();

        if (!ViewUtils.validateAllEditTexts(tvMobileNo, tvExecutiveName, tvExecutiveEmail)) {
            return;
        }
        if (!ViewUtils.validateAllAutoCompleteTextViews(tvExecutiveType)) {
            return;
        }

        progress = new ProgressDialog(this);

        progress.setMessage("Saving executive...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();
        // The initial PIN is a random 4-digit value
        final String pin = generatePin();
        // The new object replaces any previous executive. Its id stays unset until Firestore
        // assigns one.
        user = new User();
        user.setActive(true);
        user.setDealerId(intentDealer.getId());
        user.setDealerCode(intentDealer.getCode());
        user.setMake(intentDealer.getMake());
        user.setMobileNo(mobileNo);
        user.setName(executiveName);
        user.setEmail(executiveEmail);
        user.setType(executiveType);
        user.setPin(pin);
        // add() lets Firestore generate the document id. onSuccess copies that id into user so
        // that later update and reset calls can address the document.
        firestoreInstance.collection("users").add(user).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progress.dismiss();
                Snackbar.make(view, "Executive save failed.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                Log.e(TAG, e.getMessage());
                // A failed save returns to INIT, which locks the typed fields and hides Save until
                // a new search.
                updateFlowState(STATE_INIT);
            }
        }).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                user.setId(documentReference.getId());
            }
        }).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (task.isSuccessful()) {
                    // The mail account comes from the system properties "mail.executive.user" and
                    // "mail.executive.password".
                    final Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String mailUser = System.getProperty("mail.executive.user");
                                GMailSender mailSender = new GMailSender(AddExecutiveActivity.this,
                                        mailUser, System.getProperty("mail.executive.password"));
                                String subject = "You have added new executive";
                                // The dealer's mail contains the executive's name and the new PIN.
                                String messageBody = "You have added " + executiveName + ". The login PIN is " + pin;

                                mailSender.sendMailForNewExecutive(subject, messageBody,
                                        mailUser, intentDealer.getEmail());
                            } catch (Exception e) {
                                Log.e("SendMail", e.getMessage(), e);
                            }
                        }

                    })
                            ;
                    thread.start();
                    tvStatus.setText(getResources().getString(R.string.executive_saved_successfully));
                    Snackbar.make(view, "Executive saved successfully.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    updateFlowState(STATE_EXECUTIVE_SAVED_OR_UPDATED);
                    // radioActive is checked to match the active flag set on the new User.
                    radioActive.setChecked(true);


                    progress.dismiss();
                } else {
                    // After a failed save the screen returns to INIT. The typed values stay
                    // visible but only the mobile number stays editable.
                    updateFlowState(STATE_INIT);
                    progress.dismiss();
                    Snackbar.make(view, "Executive save failed.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    Log.e(TAG, task.getException().getMessage());

                }
            }
        });
    }

    /**
     * Renders flowState. Each case sets button visibility and field enablement; most cases also
     * set the status text.
     */
    private void updateUI() {
        switch (flowState) {

            case STATE_INIT:
                ViewUtils.hideButton(btnEdit, btnSave, btnUpdate, btnResetPin);
                tvStatus.setText(getResources().getString(R.string.search_executive_with_mobile_no));
                ViewUtils.enableUI(tvMobileNo);
                ViewUtils.disableUI(tvExecutiveEmail, tvExecutiveType, tvExecutiveName);
                layoutExecutiveStatus.setVisibility(View.GONE);
                break;
            case STATE_EXECUTIVE_SEARCH_BEGIN:
                ViewUtils.hideButton(btnEdit, btnSave, btnUpdate, btnResetPin);
                tvStatus.setText(getResources().getString(R.string.searching_executive));
                ViewUtils.disableUI(tvExecutiveEmail, tvExecutiveType, tvExecutiveName);
                layoutExecutiveStatus.setVisibility(View.GONE);
                break;
            // NOT_FOUND is the only state that shows Save and enables all text fields for a new
            // entry.
            case STATE_EXECUTIVE_NOT_FOUND:
                ViewUtils.displayButton(btnSave);
                ViewUtils.hideButton(btnEdit, btnUpdate, btnResetPin);
                tvStatus.setText(getResources().getString(R.string.executive_not_found));
                ViewUtils.enableUI(tvMobileNo, tvExecutiveEmail, tvExecutiveType, tvExecutiveName);
                layoutExecutiveStatus.setVisibility(View.GONE);
                break;
            // FOUND and SAVED_OR_UPDATED lock every field, including both radios, and show Edit
            // and Reset PIN. Only FOUND sets the status text.
            case STATE_EXECUTIVE_FOUND:
                ViewUtils.displayButton(btnEdit, btnResetPin);
                ViewUtils.hideButton(btnSave, btnUpdate);
                tvStatus.setText(getResources().getString(R.string.executive_found));
                ViewUtils.disableUI(tvMobileNo, tvExecutiveEmail, tvExecutiveType, tvExecutiveName, radioActive, radioDeactive);
                layoutExecutiveStatus.setVisibility(View.VISIBLE);
                break;
            // EDIT_BEGIN does not set the status text, so the previous message stays. It enables
            // the radios so the active flag can be changed.
            case STATE_EXECUTIVE_EDIT_BEGIN:
                ViewUtils.displayButton(btnUpdate, btnResetPin);
                ViewUtils.hideButton(btnEdit, btnSave);
                ViewUtils.enableUI(tvMobileNo, tvExecutiveEmail, tvExecutiveType, tvExecutiveName, radioActive, radioDeactive);
                layoutExecutiveStatus.setVisibility(View.VISIBLE);
                break;
            case STATE_EXECUTIVE_SAVED_OR_UPDATED:
                ViewUtils.displayButton(btnEdit, btnResetPin);
                ViewUtils.hideButton(btnSave, btnUpdate);
                ViewUtils.disableUI(tvMobileNo, tvExecutiveEmail, tvExecutiveType, tvExecutiveName, radioActive, radioDeactive);
                layoutExecutiveStatus.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * flowState changes only here, and every change redraws the screen immediately.
     */
    private void updateFlowState(int newState) {
        flowState = newState;
        updateUI();
    }

    /**
     * nextInt(10000) yields 0 to 9999, and %04d left-pads with zeros. For example, 42 becomes
     * "0042", so every PIN has exactly four digits. Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    private static String generatePin() {
        return String.format(Locale.US, "%04d", PIN_RANDOM.nextInt(10000));
    }

}
