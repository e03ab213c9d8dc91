/*
 * Runs Firestore reads against the enquiry and enquiry-followup collections and hands each result
 * back through a new MutableLiveData. Each method builds a query from its filters, starts it
 * asynchronously and returns the LiveData at once, so callers must observe it rather than read its
 * value straight away. When the query finishes, the matching documents are mapped to Enquiry or
 * Followup objects and posted; a failed read posts null and passes the exception to ErrorLogger.
 * The Firestore client comes from FirebaseRepository, so these reads share one instance with the
 * other repositories.
 */
package com.ixvelio.mysalesbuddy.repositories;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.Utils.ErrorLogger;
import com.ixvelio.mysalesbuddy.models.Enquiry;
import com.ixvelio.mysalesbuddy.models.Followup;

import java.util.Date;
import java.util.List;

public class EnquiryRepository {

    private static final String TAG = "EnquiryRepository";

    /**
     * enquiryRef is built from this field in its own initialiser, and initialisers run top to
     * bottom, so this declaration must stay above enquiryRef.
     */
    private FirebaseFirestore firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
    private CollectionReference enquiryRef = firestoreInstance.collection(FirebaseRepository.COLLECTION_ENQUIRY);


    /**
     * Lists a dealer's enquiries narrowed by every non-null filter; a null argument leaves that
     * field unfiltered. The follow-up date is matched either exactly or by range, never both, as
     * the branch below decides.
     */
    public MutableLiveData<List<Enquiry>> getEnquiries(String dealerId, String modName, String assignedTo, Date nextFollowupDate,
                                                       Date nextFollowupDateFrom, Date nextFollowupDateTo, String status){
        MutableLiveData<List<Enquiry>> enquiriesMutableLiveData = new MutableLiveData<>();

        // dealerId is always applied, so every result belongs to that one dealer; each further
        // whereEqualTo is ANDed onto it.
        Query query = enquiryRef.whereEqualTo("dealerId", dealerId);
        if (modName != null)
            query = query.whereEqualTo("modName", modName);

        if (assignedTo != null){
            query = query.whereEqualTo("assignedTo", assignedTo);
        }

        if (status != null)
            query = query.whereEqualTo("status", status);

        // An exact nextFollowupDate wins and the From/To bounds are then ignored; only documents
        // holding that exact instant match.
        if (nextFollowupDate != null)
            query = query.whereEqualTo("nextFollowupDate", nextFollowupDate);
        else {
            // The range is half-open: From is inclusive and To exclusive, so From at midnight of
            // one day and To at midnight of the next selects just that day. Either bound may be
            // null, leaving that side open.
            if (nextFollowupDateFrom != null)
                query = query.whereGreaterThanOrEqualTo("nextFollowupDate", nextFollowupDateFrom);
            if (nextFollowupDateTo != null)
                query = query.whereLessThan("nextFollowupDate", nextFollowupDateTo);
        }

        // The query runs asynchronously and the method returns before either listener fires; the
        // listeners run on the main thread, which is where setValue is allowed.
        query.get()
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    enquiriesMutableLiveData.setValue(null);
                    ErrorLogger.logErrorMessage(TAG, e);
                }
            })
            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // The complete listener runs after success or failure; only a successful task
                    // with a snapshot posts the list, which is empty rather than null when nothing
                    // matches.
                    if(task.isSuccessful() && task.getResult() != null){
                        List<Enquiry> enquiryList= task.getResult().toObjects(Enquiry.class);
                        enquiriesMutableLiveData.setValue(enquiryList);
                    }else{
                        enquiriesMutableLiveData.setValue(null);
                        ErrorLogger.logErrorMessage(TAG, task.getException());
                    }
                }
            });
        // Returned before the query finishes; observers receive a value only once a listener sets
        // it.
        return enquiriesMutableLiveData;
    }

    /**
     * Same filter chain as getEnquiries but on createdDt: an exact createdDt overrides the From/To
     * bounds, From is inclusive and To exclusive.
     */
    public MutableLiveData<List<Enquiry>> getEnquiriesByCreatedDate(String dealerId, String modName, String assignedTo, Date createdDt, Date createdDtFrom, Date createdDtTo, String status){
        MutableLiveData<List<Enquiry>> enquiriesMutableLiveData = new MutableLiveData<>();

        Query query = enquiryRef.whereEqualTo("dealerId", dealerId);
        if (modName != null)
            query = query.whereEqualTo("modName", modName);

        if (assignedTo != null){
            query = query.whereEqualTo("assignedTo", assignedTo);
        }

        if (status != null)
            query = query.whereEqualTo("status", status);

        if (createdDt != null)
            query = query.whereEqualTo("createdDt", createdDt);
        else {
            if (createdDtFrom != null)
                query = query.whereGreaterThanOrEqualTo("createdDt", createdDtFrom);
            if (createdDtTo != null)
                query = query.whereLessThan("createdDt", createdDtTo);
        }

        query.get()
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    enquiriesMutableLiveData.setValue(null);
                    ErrorLogger.logErrorMessage(TAG, e);
                }
            })
            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if(task.isSuccessful() && task.getResult() != null){
                        List<Enquiry> enquiryList= task.getResult().toObjects(Enquiry.class);
                        enquiriesMutableLiveData.setValue(enquiryList);
                    }else{
                        enquiriesMutableLiveData.setValue(null);
                        ErrorLogger.logErrorMessage(TAG, task.getException());
                    }
                }
            });
        return enquiriesMutableLiveData;
    }

    /**
     * Fetches every enquiry of one customer with no dealer filter or other condition; an unknown
     * customerId yields an empty list.
     */
    public MutableLiveData<List<Enquiry>> getEnquiries(String customerId){
        MutableLiveData<List<Enquiry>> enquiriesMutableLiveData = new MutableLiveData<>();

        enquiryRef.whereEqualTo("customerId", customerId)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        enquiriesMutableLiveData.setValue(null);
                        ErrorLogger.logErrorMessage(TAG, e);
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful() && task.getResult() != null){
                            List<Enquiry> enquiryList = task.getResult().toObjects(Enquiry.class);
                            enquiriesMutableLiveData.setValue(enquiryList);
                        }else{
                            enquiriesMutableLiveData.setValue(null);
                            ErrorLogger.logErrorMessage(TAG, task.getException());
                        }
                    }
                });
        return enquiriesMutableLiveData;
    }

    /**
     * Reads the follow-up collection, not the enquiries, and returns Followup records with
     * enqStatus "Lost" created within [fromDate, toDate) for the dealer. fromDate and toDate are
     * applied without a null check, unlike createdBy.
     */
    public MutableLiveData<List<Followup>> getLostEnquiries(String dealerId, String createdBy, Date fromDate, Date toDate){
        MutableLiveData<List<Followup>> followupsMutableLiveData = new MutableLiveData<>();
        Query query = firestoreInstance.collection(FirebaseRepository.COLLECTION_ENQUIRY_FOLLOWUPS)
                                            .whereGreaterThanOrEqualTo("createdDate", fromDate)
                                            .whereLessThan("createdDate", toDate)
                                            .whereEqualTo("dealerId", dealerId)
                                            .whereEqualTo("enqStatus","Lost");
        // A null createdBy keeps follow-ups from all creators within the dealer.
        if (createdBy != null)
            query = query.whereEqualTo("createdBy", createdBy);
        query.get().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ErrorLogger.logErrorMessage(TAG, e);
                followupsMutableLiveData.setValue(null);
            }
        }).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful() && task.getResult() != null){
                    // Each matching follow-up document becomes one Followup, so an enquiry with
                    // several such follow-ups in the range appears once per document.
                    List<Followup> enq = task.getResult().toObjects(Followup.class);
                    followupsMutableLiveData.setValue(enq);
                }else {
                    ErrorLogger.logErrorMessage(TAG, task.getException());
                    followupsMutableLiveData.setValue(null);
                }
            }
        });
        return followupsMutableLiveData;
    }

    /**
     * Returns a dealer's follow-ups created in [fromDate, toDate) with any enquiry status,
     * optionally only those whose createdBy equals userId.
     */
    public MutableLiveData<List<Followup>> getDateWiseFollowupsByUser(String dealerId, String userId, Date fromDate, Date toDate){
        MutableLiveData<List<Followup>> followupsMutableLiveData = new MutableLiveData<>();
        Query query = firestoreInstance.collection(FirebaseRepository.COLLECTION_ENQUIRY_FOLLOWUPS)
                                        .whereGreaterThanOrEqualTo("createdDate", fromDate)
                                        .whereLessThan("createdDate", toDate)
                                        .whereEqualTo("dealerId", dealerId);
        // userId is matched against the createdBy field; null keeps every user.
        if (userId != null)
            query = query.whereEqualTo("createdBy", userId);
        query.get().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                ErrorLogger.logErrorMessage(TAG, e);
                followupsMutableLiveData.setValue(null);
            }
        }).addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful() && task.getResult() != null){
                    List<Followup> enq = task.getResult().toObjects(Followup.class);
                    followupsMutableLiveData.setValue(enq);
                }else {
                    ErrorLogger.logErrorMessage(TAG, task.getException());
                    followupsMutableLiveData.setValue(null);
                }
            }
        });
        return followupsMutableLiveData;
    }
}
