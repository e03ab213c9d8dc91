/*
 * Fills two dropdowns with the dealer's users and records the User picked in each. On Transfer it
 * loads the open enquiries assigned to the first choice and points each one's assignedTo at the
 * second choice through its own Firestore update. When every update has finished, it shows how
 * many succeeded.
 */
package com.ixvelio.mysalesbuddy;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixvelio.mysalesbuddy.Utils.ViewUtils;
import com.ixvelio.mysalesbuddy.models.Dealer;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.User;
import com.ixvelio.mysalesbuddy.repositories.FirebaseRepository;
import com.ixvelio.mysalesbuddy.viewmodels.EnquiryViewModel;
import com.ixvelio.mysalesbuddy.viewmodels.UserViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the dealer's open enquiries assigned to one executive over to another.
 */
public class TransferEnquiriesActivity extends BaseActivity {
    Dealer intentDealer;
    AutoCompleteTextView acFromExecutive;
    AutoCompleteTextView acToExecutive;
    Button btnTransfer;
    TextView tvStatus;
    /**
     * Set only by the item-click listeners below; typed text that matches no item leaves these
     * unchanged.
     */
    User fromExecutive;
    User toExecutive;
    UserViewModel userViewModel;
    EnquiryViewModel enquiryViewModel;
    FirebaseFirestore firestoreInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_enquiries);
        intentDealer = getIntent().getParcelableExtra("dealer");
        acFromExecutive = findViewById(R.id.from_executive);
        acToExecutive = findViewById(R.id.to_executive);
        btnTransfer = findViewById(R.id.btn_transfer);
        tvStatus = findViewById(R.id.transfer_status);
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        // getItemAtPosition yields a User here, because both adapters below are built from the
        // User list.
        acFromExecutive.setOnItemClickListener((parent, view, position, id) ->
                fromExecutive = (User) parent.getItemAtPosition(position));
        acToExecutive.setOnItemClickListener((parent, view, position, id) ->
                toExecutive = (User) parent.getItemAtPosition(position));
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userViewModel.loadUserListByDealer(intentDealer.getId()).observe(this, executives -> {
            // Both dropdowns hold the same list, and ArrayAdapter shows each User through its
            // toString.
            acFromExecutive.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, executives));
            acToExecutive.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_menu_popup_item, executives));
        });
        btnTransfer.setOnClickListener(this::transferEnquiries);
    }

    private void transferEnquiries(View view) {
        if (!ViewUtils.validateAllAutoCompleteTextViews(acFromExecutive, acToExecutive)) {
            return;
        }
        // Only the dealer id, the from-executive's id and the status "Open" are given; the other
        // filter positions get null.
        enquiryViewModel = new ViewModelProvider(this).get(EnquiryViewModel.class);
        enquiryViewModel.loadEnquiry(intentDealer.getId(), null, fromExecutive.getId(), null, null, null, "Open")
                .observe(this, enquiries -> {
                    // A null list is reported as a failed transfer. An empty list carries on, and
                    // whenAllComplete over no tasks completes at once, so the status reads "0
                    // enquiries transferred to …".
                    if (enquiries == null) {
                        tvStatus.setText("Enquiries could not be transferred.");
                        return;
                    }
                    List<Task<Void>> updates = new ArrayList<>();
                    for (Enquiry enquiry : enquiries) {
                        Map<String, Object> assignee = new HashMap<>();
                        assignee.put("assignedTo", toExecutive.getId());
                        // Each update writes only the assignedTo field and leaves the rest of the
                        // document as it was. The updates are separate calls, not one batch, so
                        // some may succeed while others fail.
                        updates.add(firestoreInstance.collection("enquiries").document(enquiry.getId()).update(assignee));
                    }
                    // whenAllComplete waits for every task, succeeded or failed, so the loop sees
                    // them all. For example, 5 updates with 1 failure show "4 enquiries
                    // transferred to …".
                    Tasks.whenAllComplete(updates).addOnCompleteListener(task -> {
                        int moved = 0;
                        for (Task<Void> update : updates) {
                            moved += update.isSuccessful() ? 1 : 0;
                        }
                        tvStatus.setText(moved + " enquiries transferred to " + toExecutive.getName() + ".");
                    });
                });
    }
}
