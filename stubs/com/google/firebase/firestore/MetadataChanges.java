// Stands in for com.google.firebase.firestore.MetadataChanges of Cloud Firestore. The in-process
// store has no pending writes or cache, so both values give the same events.
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE,
    INCLUDE
}
