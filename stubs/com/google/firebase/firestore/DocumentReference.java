// Stands in for com.google.firebase.firestore.DocumentReference of Cloud Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The document as it is now; for a missing document exists() is false and toObject null. */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.read(collection, id)));
    }

    /**
     * Sets the given fields (FieldValue.arrayUnion allowed) and keeps the others. Fails with
     * FirebaseFirestoreException (NOT_FOUND) when the document does not exist.
     */
    public Task<Void> update(Map<String, Object> data) {
        try {
            firestore.write(collection, id, CustomClassMapper.toStoredMap(data), true, true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }
}
