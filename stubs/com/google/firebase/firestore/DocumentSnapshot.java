// Stands in for com.google.firebase.firestore.DocumentSnapshot of Cloud Firestore.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    /** The stored fields at the time of the snapshot (never changed by the store), or null. */
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A copy of the fields (numbers as Long/Double, dates as Date), or null if missing. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return data == null ? null : (Map<String, Object>) CustomClassMapper.copy(data);
    }

    /** A new object filled from the fields, with its @DocumentId property set; null if missing. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.toObject(data, id, valueType);
    }
}
