// Stands in for com.google.firebase.firestore.DocumentChange of Cloud Firestore.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final QueryDocumentSnapshot document;
    private final Type type;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(QueryDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
        this.document = document;
        this.type = type;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    /** The document after the change (before it, for REMOVED). */
    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    /** Index before this change, with the earlier changes applied; -1 for ADDED. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Index after this change; -1 for REMOVED. */
    public int getNewIndex() {
        return newIndex;
    }
}
