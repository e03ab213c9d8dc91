// Stands in for com.google.firebase.firestore.FieldValue of Cloud Firestore: only arrayUnion,
// applied by the store when a write names it as a field value.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class FieldValue {
    /** The elements, already converted to stored values (objects become field maps). */
    final List<Object> elements;

    private FieldValue(List<Object> elements) {
        this.elements = elements;
    }

    /** Appends to the array field each element it does not already hold. */
    public static FieldValue arrayUnion(Object... elements) {
        List<Object> list = new ArrayList<>();
        for (Object element : elements) {
            list.add(CustomClassMapper.toStored(element));
        }
        return new FieldValue(list);
    }
}
