/*
 * Loads the two-wheeler makes and models from Firestore and posts them as Make objects into a
 * LiveData. That LiveData is a field, so every call on one MakeRepository reports through the same
 * object, and a later call's result replaces an earlier one for all its observers. Failures post
 * null and write the message to Logcat.
 */
package com.ixvelio.mysalesbuddy.repositories;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.models.Make;

import java.util.List;

public class MakeRepository {

    private static final String TAG = "CustomerRepository";

    private FirebaseFirestore firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
    /**
     * Created once per repository; callers that keep the returned object also see the results of
     * later calls.
     */
    private MutableLiveData<List<Make>> makesListMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<List<Make>> get2WMakesAndModels(){
            // Reads the "makes-models" collection by literal name and keeps only documents whose
            // type is exactly "2W".
            firestoreInstance.collection("makes-models")
                    .whereEqualTo("type", "2W")
                    .get()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            makesListMutableLiveData.setValue(null);
                            Log.e(TAG, e.getMessage());
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if(task.isSuccessful() && task.getResult() != null){
                                List<Make> makeList = task.getResult().toObjects(Make.class);
                                // No matching documents posts an empty list, not null, so null
                                // alone marks a failed read.
                                makesListMutableLiveData.setValue(makeList);
                            }else{
                                makesListMutableLiveData.setValue(null);
                                Log.e(TAG, task.getException().getMessage());
                            }
                        }
                    });
        return makesListMutableLiveData;
    }
}
