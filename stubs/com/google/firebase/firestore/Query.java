// Stands in for com.google.firebase.firestore.Query of Cloud Firestore: filters and orders the
// documents of one collection of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Each where/orderBy call returns a new query. As in Firestore, a document lacking a filtered or
 * ordered field is left out, range filters match only values of the same kind, and results are
 * ordered by the orderBy fields (else by the first range-filtered field), then by document id.
 */
public class Query {

    private static final int EQUAL = 0;
    private static final int GREATER_OR_EQUAL = 1;
    private static final int LESS = 2;

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Object[]> filters;
    private final List<String> orderBy;

    Query(FirebaseFirestore firestore, String collection) {
        this(firestore, collection, new ArrayList<Object[]>(), new ArrayList<String>());
    }

    private Query(FirebaseFirestore firestore, String collection, List<Object[]> filters, List<String> orderBy) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, GREATER_OR_EQUAL, value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, LESS, value);
    }

    public Query orderBy(String field) {
        List<String> newOrderBy = new ArrayList<>(orderBy);
        newOrderBy.add(field);
        return new Query(firestore, collection, filters, newOrderBy);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = firestore.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            changes.add(new DocumentChange(documents.get(i), DocumentChange.Type.ADDED, -1, i));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    /**
     * The current result is delivered at once (posted to the main Looper), then a new snapshot
     * after every write that changes the result, until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges,
                                                    EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, listener);
    }

    private Query where(String field, int op, Object value) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        newFilters.add(new Object[]{field, op, CustomClassMapper.toStored(value)});
        return new Query(firestore, collection, newFilters, orderBy);
    }

    boolean matches(Map<String, Object> data) {
        for (Object[] filter : filters) {
            String field = (String) filter[0];
            int op = (Integer) filter[1];
            if (!data.containsKey(field)) {
                return false;
            }
            Object actual = data.get(field);
            Object wanted = filter[2];
            if (op == EQUAL) {
                if (!CustomClassMapper.valuesEqual(actual, wanted)) {
                    return false;
                }
            } else {
                if (!CustomClassMapper.sameKind(actual, wanted)) {
                    return false;
                }
                int c = CustomClassMapper.compareValues(actual, wanted);
                if (op == GREATER_OR_EQUAL ? c < 0 : c >= 0) {
                    return false;
                }
            }
        }
        for (String field : orderFields()) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    Comparator<DocumentSnapshot> comparator() {
        final List<String> fields = orderFields();
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (String field : fields) {
                    int c = CustomClassMapper.compareValues(a.data.get(field), b.data.get(field));
                    if (c != 0) {
                        return c;
                    }
                }
                return a.getId().compareTo(b.getId());
            }
        };
    }

    private List<String> orderFields() {
        if (!orderBy.isEmpty()) {
            return orderBy;
        }
        List<String> fields = new ArrayList<>();
        for (Object[] filter : filters) {
            if ((Integer) filter[1] != EQUAL) {
                fields.add((String) filter[0]);
                break;
            }
        }
        return fields;
    }
}
