// Stands in for com.google.firebase.firestore.FirebaseFirestoreException of Cloud Firestore
// (the real one extends com.google.firebase.FirebaseException; nothing here catches that type).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }
}
