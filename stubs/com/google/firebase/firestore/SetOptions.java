// Stands in for com.google.firebase.firestore.SetOptions of Cloud Firestore: merge() keeps the
// fields of the existing document that the write does not name.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
