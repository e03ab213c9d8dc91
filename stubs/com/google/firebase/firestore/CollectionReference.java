// Stands in for com.google.firebase.firestore.CollectionReference of Cloud Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection);
    }

    /** A reference to a new document with a random id; nothing is written yet. */
    public DocumentReference document() {
        return new DocumentReference(firestore, collection, FirebaseFirestore.newId());
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentPath);
        }
        return new DocumentReference(firestore, collection, documentPath);
    }

    /** Writes a Map or an object as a new document with a random id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        try {
            firestore.write(collection, reference.getId(), CustomClassMapper.toStoredMap(data), false, false);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(reference);
    }
}
