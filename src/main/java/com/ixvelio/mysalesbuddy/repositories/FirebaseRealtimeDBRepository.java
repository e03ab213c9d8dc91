/*
 * Hands out one shared Realtime Database root reference, created on the first call and reused
 * afterwards.
 */
package com.ixvelio.mysalesbuddy.repositories;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseRealtimeDBRepository {

    private static DatabaseReference mDatabase;

    public static DatabaseReference getFirebaseRealtimeDBInstance() {
        if (mDatabase == null)
            mDatabase = FirebaseDatabase.getInstance().getReference();
        return mDatabase;
    }
}
