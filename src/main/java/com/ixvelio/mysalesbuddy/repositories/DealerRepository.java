/*
 * Reads dealer documents from the Firestore "dealers" collection and returns each result through a
 * new MutableLiveData that is filled once the read finishes. Lookups by mobile number and pin, by
 * make and code, and by document id publish a single Dealer or null, while the network query
 * publishes a list. For single lookups, null stands for no match or a failed read, and for the
 * make-and-code lookup also for a dealer whose plan has expired, so observers cannot tell these
 * cases apart.
 */
package com.ixvelio.mysalesbuddy.repositories;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.models.Dealer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DealerRepository {

    private static final String TAG = "DealerRepository";
    private FirebaseFirestore firestoreInstance;
    private CollectionReference dealerRef;

    public DealerRepository() {
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        dealerRef = firestoreInstance.collection("dealers");
    }

    /**
     * Matches on both mobile number and pin. If several documents match, the first one the query
     * returns is used and the rest are ignored.
     */
    public MutableLiveData<Dealer> getDealerByMobileandPin(String mobileNumber, String pin) {
        MutableLiveData<Dealer> dealerMutableLiveData = new MutableLiveData<>();
        dealerRef.whereEqualTo("mobileNo", mobileNumber)
                .whereEqualTo("pin", pin)
                .get().addOnFailureListener(e -> ErrorLogger.logErrorMessage(TAG, e))
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            List<Dealer> dealerList = task.getResult().toObjects(Dealer.class);
                            // An empty result is a normal successful query, so it yields null
                            // without logging anything.
                            if (!dealerList.isEmpty()) {
                                Dealer dealer = dealerList.get(0);
                                dealerMutableLiveData.setValue(dealer);
                            } else
                                dealerMutableLiveData.setValue(null);
                        } else {
                            dealerMutableLiveData.setValue(null);
                            ErrorLogger.logErrorMessage(TAG, task.getException());
                        }
                    }
                });
        return dealerMutableLiveData;
    }

    /**
     * Looks up a dealer by the make field (passed as parentCode) and the code, and publishes it
     * only while its plan is still active.
     */
    public MutableLiveData<Dealer> getDealerByMakeAndCode(String parentCode, String dealerCode) {
        MutableLiveData<Dealer> dealerMutableLiveData = new MutableLiveData<>();
        dealerRef.whereEqualTo("make", parentCode)
                .whereEqualTo("code", dealerCode)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            List<Dealer> dealerList = task.getResult().toObjects(Dealer.class);
                            if (!dealerList.isEmpty()) {
                                Dealer dealer = dealerList.get(0);
                                // The check uses the device clock and Date.before is strict. A
                                // dealer whose expiry is still ahead is published, while one whose
                                // expiry time has been reached or passed, even earlier the same
                                // day, gives null.
                                Date today = new Date();
                                if (today.before(dealer.getPlanExpDate())){
                                    dealerMutableLiveData.setValue(dealer);
                                }else {
                                    dealerMutableLiveData.setValue(null);
                                }
                            } else
                                dealerMutableLiveData.setValue(null);
                        } else {
                            dealerMutableLiveData.setValue(null);
                            ErrorLogger.logErrorMessage(TAG, task.getException());
                        }

                    }
                });
        return dealerMutableLiveData;
    }

    /**
     * Reads one document by id, and a missing document maps to null through toObject. Unlike the
     * other lookups, the else branch publishes null without logging, leaving failures to the
     * failure listener.
     */
    public MutableLiveData<Dealer> getDealerById(String id) {
        MutableLiveData<Dealer> dealerMutableLiveData = new MutableLiveData<>();
        dealerRef.document(id)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Dealer dealer = task.getResult().toObject(Dealer.class);
                            dealerMutableLiveData.setValue(dealer);
                        } else {
                            dealerMutableLiveData.setValue(null);
                        }
                    }
                });
        return dealerMutableLiveData;
    }

    /**
     * Returns every dealer whose parentCode matches. A successful query with no matches gives an
     * empty list, whereas a failure gives null, so observers can tell "no dealers" apart from
     * "could not load".
     */
    public MutableLiveData<List<Dealer>> getAllNetworkDealers(String parentCode) {
        MutableLiveData<List<Dealer>> dealersListMutableLiveData = new MutableLiveData<>();
        dealerRef
                .whereEqualTo("parentCode", parentCode)
                .get()
                .addOnFailureListener(e -> ErrorLogger.logErrorMessage(TAG, e))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        List<Dealer> dealerList = new ArrayList<>();
                        for (Dealer dealer : task.getResult().toObjects(Dealer.class)) {
                            dealerList.add(dealer);
                        }
                        dealersListMutableLiveData.setValue(dealerList);
                    } else {
                        ErrorLogger.logErrorMessage(TAG, task.getException());
                        dealersListMutableLiveData.setValue(null);
                    }
                });
        return dealersListMutableLiveData;
    }
}
