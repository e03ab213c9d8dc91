// Stands in for com.google.firebase.firestore.QuerySnapshot of Cloud Firestore.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySnapshot {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = Collections.unmodifiableList(new ArrayList<>(documents));
        this.changes = Collections.unmodifiableList(changes);
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(documents);
    }

    /** Every document converted to the class, in query order. */
    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> objects = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            objects.add(document.toObject(clazz));
        }
        return objects;
    }

    /** The changes since the previous snapshot of the same listener (the first: all ADDED). */
    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return changes;
    }
}
