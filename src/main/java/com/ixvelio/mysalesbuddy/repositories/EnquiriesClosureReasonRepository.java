/*
 * Loads enquiry closure reasons and lost-enquiry analysis action items from two Firestore
 * collections. Each is returned as read-only LiveData that starts empty and is set when the query
 * completes. Both methods publish the mapped list on success and null on failure, logging the
 * error; an empty collection gives an empty list, not null.
 */
package com.ixvelio.mysalesbuddy.repositories;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.models.EnquiriesClosureReason;
import com.ixvelio.mysalesbuddy.models.LostEnquiryAnalysisActionItem;

import java.util.List;

public class EnquiriesClosureReasonRepository {
    private static final String TAG = "DealerRepository";
    private FirebaseFirestore firestoreInstance;
    private CollectionReference enquiryClosureReasonRef;
    private CollectionReference lostEnqAnalysisActionItemRef;

    public EnquiriesClosureReasonRepository() {
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        enquiryClosureReasonRef = firestoreInstance.collection("enquiries_closure_reasons");
        lostEnqAnalysisActionItemRef = firestoreInstance.collection("lost_enq_analysis_action_items");
    }

    /**
     * Returns only reasons whose make field equals the given make. Exposing the result as LiveData
     * keeps observers from setting the value themselves.
     */
    public LiveData<List<EnquiriesClosureReason>> getEnquiryClosureReasons(String make) {
        MutableLiveData<List<EnquiriesClosureReason>> enqClsReasonMutableLiveData = new MutableLiveData<>();
        enquiryClosureReasonRef.whereEqualTo("make", make).get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        enqClsReasonMutableLiveData.setValue(null);
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            List<EnquiriesClosureReason> reasons = task.getResult().toObjects(EnquiriesClosureReason.class);
                            enqClsReasonMutableLiveData.setValue(reasons);
                        } else {
                            enqClsReasonMutableLiveData.setValue(null);
                            Log.e(TAG, task.getException().getMessage());
                        }
                    }
                });
        return enqClsReasonMutableLiveData;
    }

    /**
     * Reads the whole action-item collection with no filter, so every document in it is mapped and
     * returned.
     */
    public LiveData<List<LostEnquiryAnalysisActionItem>> getLostEnqAnalysisActionItems() {
        MutableLiveData<List<LostEnquiryAnalysisActionItem>> actionItemMutableLiveData = new MutableLiveData<>();
        lostEnqAnalysisActionItemRef.get()
                .addOnFailureListener(e -> {
                    actionItemMutableLiveData.setValue(null);
                    Log.e(TAG, e.getMessage());
                })
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        List<LostEnquiryAnalysisActionItem> items = task.getResult().toObjects(LostEnquiryAnalysisActionItem.class);
                        actionItemMutableLiveData.setValue(items);
                    } else {
                        actionItemMutableLiveData.setValue(null);
                        Log.e(TAG, task.getException().getMessage());
                    }
                });
        return actionItemMutableLiveData;
    }
}
