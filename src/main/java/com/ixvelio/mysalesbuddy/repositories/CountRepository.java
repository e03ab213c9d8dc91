/*
 * Reads enquiry aggregate documents from the "enquiries_agg" Firestore collection. Each result
 * goes back through a new MutableLiveData that starts empty and is filled when the read finishes.
 * The four single-document getters build a document id from a "D_" or "U_" prefix, an id and the
 * current year or year-and-month, so they only ever read the current period. The two aggregate
 * getters run several filtered queries in parallel and merge the results of the successful ones
 * into one list. Callers must observe the returned LiveData, because every method returns before
 * any data arrives.
 */
package com.ixvelio.mysalesbuddy.repositories;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.models.Counter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CountRepository {
    private static final String TAG = "CountRepository";
    private List<Counter> allCounters = new ArrayList<>();
    private FirebaseFirestore firestoreInstance;
    /**
     * Set once in the constructor and shared by every getter, so all reads target the same
     * collection on the instance supplied by FirebaseRepository.
     */
    private CollectionReference enquiriesAggRef;

    public CountRepository() {
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        enquiriesAggRef = firestoreInstance.collection("enquiries_agg");
    }

    /**
     * Reads the dealer's year-to-date counter from the document named "D_", the dealer id, "_" and
     * the current four-digit year taken from the device clock. The LiveData receives the mapped
     * Counter, or null when the read fails. Because toObject returns null for a document that does
     * not exist, a dealer with no data this year also yields null.
     */
    public MutableLiveData<Counter> getYTDData(String dealerId) {
        MutableLiveData<Counter> counterMutableLiveData = new MutableLiveData<>();
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String docId = "D_".concat(dealerId).concat("_").concat(year);
        DocumentReference ytdDataRef = enquiriesAggRef.document(docId);
        // Firestore delivers these listeners on the main thread, which is why setValue rather than
        // postValue can be used inside them.
        ytdDataRef.get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        counterMutableLiveData.setValue(null);
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A successful get returns a snapshot even when the document is missing,
                        // so whether the document exists is decided by toObject returning null,
                        // not by this check.
                        if (task.isSuccessful() && task.getResult() != null) {
                            Counter counter = task.getResult().toObject(Counter.class);
                            counterMutableLiveData.setValue(counter);
                        } else {
                            counterMutableLiveData.setValue(null);
                            Log.e(TAG, task.getException().getMessage());
                        }
                    }
                });
        return counterMutableLiveData;
    }

    /**
     * Reads the dealer's month-to-date counter from "D_<dealerId>_<yyyyMM>" for the current month.
     * It has the same null-on-failure-or-missing behaviour as the yearly read.
     */
    public MutableLiveData<Counter> getMTDData(String dealerId) {
        MutableLiveData<Counter> counterMutableLiveData = new MutableLiveData<>();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 here. It is then
        // padded to "03", while November stays "11", which always gives a two-digit month after
        // the year.
        int month = cal.get(Calendar.MONTH) + 1;
        // Month suffix is yyyyMM with a zero-padded month
        String monStrFormat = (month < 10) ? "0".concat(String.valueOf(month)) : String.valueOf(month);
        String yearMonth = String.valueOf(year).concat(monStrFormat);
        DocumentReference mtdDataRef = enquiriesAggRef.document("D_".concat(dealerId).concat("_").concat(yearMonth));
        mtdDataRef.get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        counterMutableLiveData.setValue(null);
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Counter counter = task.getResult().toObject(Counter.class);
                            counterMutableLiveData.setValue(counter);
                        } else {
                            counterMutableLiveData.setValue(null);
                            Log.e(TAG, task.getException().getMessage());
                        }
                    }
                });
        return counterMutableLiveData;
    }

    /**
     * User-level form of the yearly read. The document id is built from "U_" and the user id, so
     * the dealerId argument takes no part in the lookup.
     */
    public MutableLiveData<Counter> getYTDData(String dealerId, String userId) {
        MutableLiveData<Counter> counterMutableLiveData = new MutableLiveData<>();
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String docId = "U_".concat(userId).concat("_").concat(year);
        DocumentReference ytdDataRef = enquiriesAggRef.document(docId);
        ytdDataRef.get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        counterMutableLiveData.setValue(null);
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Counter counter = task.getResult().toObject(Counter.class);
                            counterMutableLiveData.setValue(counter);
                        } else {
                            counterMutableLiveData.setValue(null);
                            Log.e(TAG, task.getException().getMessage());
                        }
                    }
                });
        return counterMutableLiveData;
    }

    /**
     * User-level month-to-date read from "U_<userId>_<yyyyMM>", using the same zero-padded month
     * suffix. As in the yearly user read, the key is the user id alone.
     */
    public MutableLiveData<Counter> getMTDData(String dealerId, String userId) {
        MutableLiveData<Counter> counterMutableLiveData = new MutableLiveData<>();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        String monStrFormat = (month < 10) ? "0".concat(String.valueOf(month)) : String.valueOf(month);
        String yearMonth = String.valueOf(year).concat(monStrFormat);
        DocumentReference mtdDataRef = enquiriesAggRef.document("U_".concat(userId).concat("_").concat(yearMonth));
        mtdDataRef.get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        counterMutableLiveData.setValue(null);
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            Counter counter = task.getResult().toObject(Counter.class);
                            counterMutableLiveData.setValue(counter);
                        } else {
                            counterMutableLiveData.setValue(null);
                            Log.e(TAG, task.getException().getMessage());
                        }
                    }
                });
        return counterMutableLiveData;
    }

    /**
     * Collects the user-level aggregate documents of one dealer for six references: the three
     * given period references plus the fixed "open", "close" and "lost" buckets. Each query
     * matches dealerId, reference and isUserData == true, and all six are started at once rather
     * than one after another.
     */
    public MutableLiveData<List<Counter>> getUserAggregateData(String dealerId, String yearReference, String monthReference, String dayReference) {
        MutableLiveData<List<Counter>> countersMutableLiveData = new MutableLiveData<>();
        Task<QuerySnapshot> yearTask = enquiriesAggRef.whereEqualTo("dealerId", dealerId)
                .whereEqualTo("reference", yearReference).whereEqualTo("isUserData", true).get();
        Task<QuerySnapshot> monthTask = enquiriesAggRef.whereEqualTo("dealerId", dealerId)
                .whereEqualTo("reference", monthReference).whereEqualTo("isUserData", true).get();
        Task<QuerySnapshot> dayTask = enquiriesAggRef.whereEqualTo("dealerId", dealerId)
                .whereEqualTo("reference", dayReference).whereEqualTo("isUserData", true).get();
        Task<QuerySnapshot> openTask = enquiriesAggRef.whereEqualTo("dealerId", dealerId)
                .whereEqualTo("reference", "open").whereEqualTo("isUserData", true).get();
        Task<QuerySnapshot> closeTask = enquiriesAggRef.whereEqualTo("dealerId", dealerId)
                .whereEqualTo("reference", "close").whereEqualTo("isUserData", true).get();
        Task<QuerySnapshot> lostTask = enquiriesAggRef.whereEqualTo("dealerId", dealerId)
                .whereEqualTo("reference", "lost").whereEqualTo("isUserData", true).get();
        // whenAllComplete waits for all six queries and succeeds even when some of them failed. A
        // failed query therefore just contributes nothing instead of failing the whole call.
        Tasks.whenAllComplete(yearTask, monthTask, dayTask, openTask, closeTask, lostTask)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<List<Task<?>>>() {
                    @Override
                    public void onSuccess(List<Task<?>> tasks) {
                        List<Counter> aggData = new ArrayList<>();
                        // Results are appended in argument order (year, month, day, open, close,
                        // lost), so the period documents come before the status ones. If every
                        // query fails, the LiveData gets an empty list, not null.
                        for (Task<?> task : tasks) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                aggData.addAll(((QuerySnapshot) task.getResult()).toObjects(Counter.class));
                            }
                        }
                        countersMutableLiveData.setValue(aggData);
                    }
                });
        return countersMutableLiveData;
    }


    /**
     * Collects dealer-level aggregate documents (isDealerData == true) for one year reference and
     * one month reference. No dealer filter is applied, so matches from every dealer are included,
     * with year results first in the list.
     */
    public MutableLiveData<List<Counter>> getDealerAggregateData(String yearReference, String monthReference) {
        MutableLiveData<List<Counter>> countersMutableLiveData = new MutableLiveData<>();
        Task<QuerySnapshot> yearTask = enquiriesAggRef
                .whereEqualTo("isDealerData", true)
                .whereEqualTo("reference", yearReference).get();
        Task<QuerySnapshot> monthTask = enquiriesAggRef
                .whereEqualTo("isDealerData", true)
                .whereEqualTo("reference", monthReference).get();
        Tasks.whenAllComplete(yearTask, monthTask)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<List<Task<?>>>() {
                    @Override
                    public void onSuccess(List<Task<?>> tasks) {
                        // As with the user aggregates, failed queries are skipped, and an empty
                        // list rather than null is published when none succeeds.
                        List<Counter> counterList = new ArrayList<>();
                        for (Task<?> task : tasks) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                counterList.addAll(((QuerySnapshot) task.getResult()).toObjects(Counter.class));
                            }
                        }
                        countersMutableLiveData.setValue(counterList);
                    }
                });
        return countersMutableLiveData;
    }
}
