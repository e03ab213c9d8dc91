/*
 * Looks up one state by its code in the Firestore states collection and reports it through a new
 * LiveData per call. The constructor binds the collection reference once; each getState call
 * starts its own asynchronous query and returns at once. The first matching document is posted, or
 * null when none matches or the read fails.
 */
package com.ixvelio.mysalesbuddy.repositories;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.models.State;

import java.util.List;

public class StateRepository {
    private static final String TAG = "StateRepository";

    private FirebaseFirestore firestoreInstance;
    private CollectionReference stateRef;

    /**
     * Resolves the shared client and the states collection here, so both fields are ready before
     * getState runs.
     */
    public StateRepository(){
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        stateRef = firestoreInstance.collection(FirebaseRepository.COLLECTION_STATE);
    }

    public MutableLiveData<State> getState(String code){
        MutableLiveData<State> stateMutableLiveData = new MutableLiveData<>();
        // Matches the code field exactly; if several documents share a code, only one of them is
        // used below.
        stateRef.whereEqualTo("code", code).get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        stateMutableLiveData.setValue(null);
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful() && task.getResult() != null){
                            List<State> stateList = task.getResult().toObjects(State.class);
                            // With no orderBy, the first document in Firestore's default order is
                            // taken; an empty result posts null, the same value as a failed read,
                            // so observers cannot tell the two apart.
                            if (!stateList.isEmpty()) {
                                State state = stateList.get(0);
                                stateMutableLiveData.setValue(state);
                            } else {
                                stateMutableLiveData.setValue(null);
                            }
                        }else{
                            Log.e(TAG, task.getException().getMessage());
                            stateMutableLiveData.setValue(null);
                        }
                    }
                });
        return stateMutableLiveData;
    }
}
