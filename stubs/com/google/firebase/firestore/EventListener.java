// Stands in for com.google.firebase.firestore.EventListener of Cloud Firestore.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
