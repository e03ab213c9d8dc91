/*
 * Reads user records from the Firestore users collection and returns each result through a new
 * MutableLiveData. Lookups run by dealer and mobile number, by mobile number and PIN, by dealer as
 * a name-ordered list, or by document id. Each method starts an asynchronous read and returns
 * immediately; its listeners later post the mapped User objects, or null when nothing usable is
 * found or the read fails. Errors are handed to ErrorLogger.
 */
package com.ixvelio.mysalesbuddy.repositories;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.models.User;

import java.util.List;

public class UserRepository {

    private static final String TAG = "UserRepository";

    /**
     * Field initialisers run top to bottom, so the client must be set before usersRef is built
     * from it.
     */
    private FirebaseFirestore firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
    private CollectionReference usersRef = firestoreInstance.collection(FirebaseRepository.COLLECTION_USER);


    /**
     * Empty constructor; all state comes from the field initialisers above.
     */
    public UserRepository(){   }

    /**
     * Finds the user with this mobile number within one dealer; both values must match exactly.
     */
    public MutableLiveData<User> getUserByDealerAndMobile(String dealerId, String mobileNo){
            MutableLiveData<User> userMutableLiveData = new MutableLiveData<>();
            Query query = usersRef.whereEqualTo("dealerId", dealerId).whereEqualTo("mobileNo", mobileNo);
            query.get()
                    .addOnFailureListener(new OnFailureListener() {
                        // Only logs here; the complete listener that follows also runs on failure
                        // and posts null from its else branch.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            ErrorLogger.logErrorMessage(TAG, e);
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if(task.isSuccessful() && task.getResult() != null){
                                List<User> userList = task.getResult().toObjects(User.class);
                                // If several users share the dealer and number, the first in
                                // Firestore's default order is returned; no match posts null.
                                if (!userList.isEmpty()) {
                                    User user = userList.get(0);
                                    userMutableLiveData.setValue(user);
                                }else{
                                    userMutableLiveData.setValue(null);
                                }
                            }else{
                                userMutableLiveData.setValue(null);
                                ErrorLogger.logErrorMessage(TAG, task.getException());
                            }
                        }
                    });
        return userMutableLiveData;
    }

    /**
     * Resolves a user from mobile number and PIN, posting the user only when the stored record is
     * active.
     */
    public MutableLiveData<User> getUserByMobileAndPin(String mobileNo, String pin){
        MutableLiveData<User> userMutableLiveData = new MutableLiveData<>();
        Query query = usersRef.whereEqualTo("mobileNo", mobileNo).whereEqualTo("pin", pin);
            query.get()
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            userMutableLiveData.setValue(null);
                            ErrorLogger.logErrorMessage(TAG, e);
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if(task.isSuccessful() && task.getResult() != null){
                                List<User> userList = task.getResult().toObjects(User.class);
                                if (!userList.isEmpty()) {
                                    User user = userList.get(0);
                                    // An inactive account is reported as null, the same value as
                                    // no match or a failed read, so observers cannot tell these
                                    // apart; a correct number and PIN on an inactive account
                                    // yields null.
                                    if(user.getActive())
                                        userMutableLiveData.setValue(user);
                                    else
                                        userMutableLiveData.setValue(null);
                                }else{
                                    userMutableLiveData.setValue(null);
                                }
                            }else{
                                userMutableLiveData.setValue(null);
                                ErrorLogger.logErrorMessage(TAG, task.getException());
                            }
                        }
                    });
        return userMutableLiveData;
    }

    /**
     * Lists all users of one dealer, sorted by name in ascending order.
     */
    public MutableLiveData<List<User>> getUserListByDealer(String dealerId){
        MutableLiveData<List<User>> userListMutableLiveData = new MutableLiveData<>();
        // Firestore's orderBy leaves out documents that lack the name field, so such users are
        // absent from the list.
        Query query = usersRef.whereEqualTo("dealerId", dealerId).orderBy("name");
        query.get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        userListMutableLiveData.setValue(null);
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful() && task.getResult() != null){
                            List<User> userList = task.getResult().toObjects(User.class);
                            // An empty list means the dealer has no users with a name field; null
                            // means the read failed.
                            userListMutableLiveData.setValue(userList);
                        }else{
                            userListMutableLiveData.setValue(null);
                            ErrorLogger.logErrorMessage(TAG, task.getException());
                        }
                    }
                });
        return userListMutableLiveData;
    }

    /**
     * Reads one user document directly by its id instead of running a query.
     */
    public MutableLiveData<User> getUser(String userId){
            MutableLiveData<User> userMutableLiveData = new MutableLiveData<>();
            // This uses a success listener rather than a complete listener, so only the failure
            // listener below handles errors.
            usersRef.document(userId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot != null) {
                        // Reading a document that does not exist still succeeds; toObject then
                        // returns null, so an unknown id posts null just as a failure does.
                        User user = documentSnapshot.toObject(User.class);
                        userMutableLiveData.setValue(user);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    userMutableLiveData.setValue(null);
                    ErrorLogger.logErrorMessage(TAG, e);
                }
            });
        return userMutableLiveData;
    }
}
