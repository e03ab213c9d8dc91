// Stands in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database.
// Nothing in the app reads or writes through it.
package com.google.firebase.database;

public class DatabaseReference {

    DatabaseReference() {
    }
}
