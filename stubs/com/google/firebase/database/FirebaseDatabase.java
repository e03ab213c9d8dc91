// Stands in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database
// (not served by any registry). The app only takes the root reference and never uses it.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
