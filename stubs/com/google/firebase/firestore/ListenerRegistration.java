// Stands in for com.google.firebase.firestore.ListenerRegistration of Cloud Firestore.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the snapshot listener; events already posted but not yet delivered are dropped. */
    void remove();
}
