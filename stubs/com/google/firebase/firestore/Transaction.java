// Stands in for com.google.firebase.firestore.Transaction of Cloud Firestore: reads come from
// the store, writes are kept and applied together by FirebaseFirestore.runTransaction.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    static final class Write {
        final String collection;
        final String id;
        final Map<String, Object> data;
        final boolean merge;

        Write(String collection, String id, Map<String, Object> data, boolean merge) {
            this.collection = collection;
            this.id = id;
            this.data = data;
            this.merge = merge;
        }
    }

    private final FirebaseFirestore firestore;
    final List<Write> writes = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    /** As in Firestore, every read must come before the first write. */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new FirebaseFirestoreException(
                    "Firestore transactions require all reads to be executed before all writes.",
                    FirebaseFirestoreException.Code.INVALID_ARGUMENT);
        }
        return new DocumentSnapshot(documentRef.getId(),
                firestore.read(documentRef.collection, documentRef.getId()));
    }

    /** Replaces the document with a Map or an object. */
    public Transaction set(DocumentReference documentRef, Object data) {
        writes.add(new Write(documentRef.collection, documentRef.getId(),
                CustomClassMapper.toStoredMap(data), false));
        return this;
    }

    /** With SetOptions.merge(), fields not written keep their values. */
    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(new Write(documentRef.collection, documentRef.getId(),
                CustomClassMapper.toStoredMap(data), options != null));
        return this;
    }
}
