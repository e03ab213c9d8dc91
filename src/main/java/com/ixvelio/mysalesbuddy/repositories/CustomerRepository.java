/*
 * Writes and looks up customer documents in the Firestore "customers" collection. Every outcome is
 * reported through the OnCustomerRepositoryTaskComplete listener passed to the constructor, not
 * through return values. Single-customer writes call customerModelDataAdded and then onSuccess
 * with a document id, lookups deliver a list through customersModelDataAdded, and failed tasks go
 * to onError. Each method fetches the shared Firestore instance before use, so any method can be
 * called first.
 */
package com.ixvelio.mysalesbuddy.repositories;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.ixvelio.mysalesbuddy.models.Customer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerRepository {
    private static final String TAG = "CustomerRepository";
    private FirebaseFirestore firestoreInstance;
    private Customer customer;
    private CollectionReference colRef;
    /**
     * Receives every result. Each completion path calls it without a null check, so it has to be
     * supplied.
     */
    private OnCustomerRepositoryTaskComplete onCustomerRepositoryTaskComplete;

    public CustomerRepository(OnCustomerRepositoryTaskComplete onCustomerRepositoryTaskComplete) {
        this.onCustomerRepositoryTaskComplete = onCustomerRepositoryTaskComplete;
    }

    /**
     * Overwrites only the six listed fields of the existing document whose id is customer.getId();
     * other stored fields are left as they are. Firestore's update fails when that document does
     * not exist, and that failure reaches onError.
     */
    public void updateCustomer(Customer customer) {
        Map<String, Object> data = new HashMap<>();
        data.put("name", customer.getName());
        data.put("email", customer.getEmail());
        data.put("city", customer.getCity());
        data.put("state", customer.getState());
        data.put("mobileNo", customer.getMobileNo());
        data.put("locality", customer.getLocality());
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        firestoreInstance.collection("customers")
                .document(customer.getId()).update(data)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The listener gets the customer object it was given first and its id
                        // second, so callers can count on the model arriving before the id.
                        if (task.isSuccessful()) {
                            onCustomerRepositoryTaskComplete.customerModelDataAdded(customer);
                            onCustomerRepositoryTaskComplete.onSuccess(customer.getId());
                        } else {
                            Log.e(TAG, task.getException().getMessage());
                            onCustomerRepositoryTaskComplete.onError(task.getException());
                        }
                    }
                });
    }

    /**
     * Creates a new document with a Firestore-generated id by serialising the whole Customer
     * object. That generated id, read from the returned DocumentReference, is what onSuccess
     * receives.
     */
    public void saveCustomer(Customer customer) {
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        firestoreInstance.collection("customers").add(customer)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            onCustomerRepositoryTaskComplete.customerModelDataAdded(customer);
                            onCustomerRepositoryTaskComplete.onSuccess(task.getResult().getId());
                        } else {
                            Log.e(TAG, task.getException().getMessage());
                            onCustomerRepositoryTaskComplete.onError(task.getException());
                        }
                    }
                });
    }

    /**
     * Finds customers whose mobile number, dealer code and make all match exactly. A query with no
     * match still succeeds and hands an empty list to customersModelDataAdded; onSuccess is not
     * called for lookups.
     */
    public void getCustomer(String mobileNo, String dealerCode, String make) {
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        firestoreInstance.collection("customers")
                .whereEqualTo("mobileNo", mobileNo)
                .whereEqualTo("dealerCode", dealerCode)
                .whereEqualTo("make", make)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            onCustomerRepositoryTaskComplete.customersModelDataAdded(task.getResult().toObjects(Customer.class));
                        } else {
                            Log.e(TAG, task.getException().getMessage());
                            onCustomerRepositoryTaskComplete.onError(task.getException());
                        }
                    }
                });

    }

    /**
     * Same kind of lookup, keyed on mobile number and the dealerId field. Results come back
     * through the same customersModelDataAdded callback, so a listener shared by both lookups
     * cannot tell which one produced a list.
     */
    public void getCustomerByMobileAndDealer(String mobileNumber, String dealerid) {
        firestoreInstance = FirebaseRepository.getFirebaseFirestoreInstance();
        firestoreInstance.collection("customers")
                .whereEqualTo("mobileNo", mobileNumber)
                .whereEqualTo("dealerId", dealerid)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            onCustomerRepositoryTaskComplete.customersModelDataAdded(task.getResult().toObjects(Customer.class));
                        } else {
                            Log.e(TAG, task.getException().getMessage());
                            onCustomerRepositoryTaskComplete.onError(task.getException());
                        }
                    }
                });

    }

    /**
     * Callback contract for this repository. Results arrive from Firestore completion callbacks
     * after the calling method has already returned.
     */
    public interface OnCustomerRepositoryTaskComplete {
        void onSuccess(String id);

        void onError(Exception e);

        void customerModelDataAdded(Customer customer);

        void customersModelDataAdded(List<Customer> updatedCustomers);
    }

}
