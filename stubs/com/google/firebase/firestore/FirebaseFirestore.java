// Stands in for com.google.firebase.firestore.FirebaseFirestore of Cloud Firestore (not served by
// any registry): an in-process document store, filled from the seed file (see SeedLoader) when
// getInstance() first builds it. Writes stay in memory for the run.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Documents are field maps of stored values (see CustomClassMapper), kept per collection in
 * document id order. Every call completes its Task at once; the Task delivers the app's
 * listeners on the main thread. Snapshot listeners get their events posted to the main Looper.
 * All access to the store is synchronized on the instance.
 */
public class FirebaseFirestore {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();
    private static FirebaseFirestore instance;

    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<SnapshotListener> listeners = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            FirebaseFirestore firestore = new FirebaseFirestore();
            for (Map.Entry<String, Map<String, Map<String, Object>>> collection
                    : SeedLoader.load().entrySet()) {
                firestore.collections.put(collection.getKey(), new TreeMap<>(collection.getValue()));
            }
            instance = firestore;
        }
        return instance;
    }

    /** Drops the instance; the next getInstance() starts again from the seed file. */
    public static synchronized void resetInstance() {
        instance = null;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function at once, holding the store, so no other write interleaves. Reads come
     * from the store; the writes it makes land together when it returns. If it throws, nothing
     * is written and the task fails with that exception.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        synchronized (this) {
            Transaction transaction = new Transaction(this);
            TResult result;
            try {
                result = updateFunction.apply(transaction);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            try {
                for (Transaction.Write write : transaction.writes) {
                    applyWrite(write.collection, write.id, write.data, write.merge, false);
                }
            } catch (FirebaseFirestoreException e) {
                return Tasks.forException(e);
            } finally {
                notifyListeners();
            }
            return Tasks.forResult(result);
        }
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    // ---- store, used by the references, queries and transactions of this package ----

    /** The stored fields of a document (shared, never changed in place), or null. */
    synchronized Map<String, Object> read(String collection, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collection);
        return documents == null ? null : documents.get(id);
    }

    /** Writes one document and tells the snapshot listeners. */
    synchronized void write(String collection, String id, Map<String, Object> data, boolean merge,
                            boolean mustExist) throws FirebaseFirestoreException {
        applyWrite(collection, id, data, merge, mustExist);
        notifyListeners();
    }

    /** The documents of the query, filtered and ordered, as snapshots. */
    synchronized List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        TreeMap<String, Map<String, Object>> documents = collections.get(query.collection);
        if (documents != null) {
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                if (query.matches(document.getValue())) {
                    result.add(new QueryDocumentSnapshot(document.getKey(), document.getValue()));
                }
            }
        }
        result.sort(query.comparator());
        return result;
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> eventListener) {
        SnapshotListener listener = new SnapshotListener(query, eventListener);
        listener.last = run(query);
        List<DocumentChange> changes = new ArrayList<>();
        for (int i = 0; i < listener.last.size(); i++) {
            changes.add(new DocumentChange(listener.last.get(i), DocumentChange.Type.ADDED, -1, i));
        }
        listeners.add(listener);
        listener.post(new QuerySnapshot(listener.last, changes));
        return listener;
    }

    private void applyWrite(String collection, String id, Map<String, Object> data, boolean merge,
                            boolean mustExist) throws FirebaseFirestoreException {
        TreeMap<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) {
            documents = new TreeMap<>();
            collections.put(collection, documents);
        }
        Map<String, Object> old = documents.get(id);
        if (mustExist && old == null) {
            throw new FirebaseFirestoreException("No document to update: " + collection + "/" + id,
                    FirebaseFirestoreException.Code.NOT_FOUND);
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        if (merge && old != null) {
            fields.putAll(old);
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof FieldValue) {
                List<Object> array = new ArrayList<>();
                Object current = fields.get(entry.getKey());
                if (current instanceof List) {
                    array.addAll((List<?>) current);
                }
                for (Object element : ((FieldValue) value).elements) {
                    boolean present = false;
                    for (Object existing : array) {
                        present = present || CustomClassMapper.valuesEqual(existing, element);
                    }
                    if (!present) {
                        array.add(element);
                    }
                }
                value = array;
            }
            fields.put(entry.getKey(), value);
        }
        documents.put(id, fields);
    }

    private void notifyListeners() {
        for (SnapshotListener listener : new ArrayList<>(listeners)) {
            if (!listener.active) {
                listeners.remove(listener);
                continue;
            }
            List<QueryDocumentSnapshot> now = run(listener.query);
            List<DocumentChange> changes = changes(listener.last, now, listener.query);
            if (!changes.isEmpty()) {
                listener.last = now;
                listener.post(new QuerySnapshot(now, changes));
            }
        }
    }

    /**
     * The changes from one result to the next, as Firestore lists them: removals, then additions,
     * then modifications, each in query order; every index is the position in the list as it
     * stands after the changes before it (FirebaseUI applies them one by one).
     */
    private static List<DocumentChange> changes(List<QueryDocumentSnapshot> before,
                                                List<QueryDocumentSnapshot> after, Query query) {
        Map<String, QueryDocumentSnapshot> oldById = new HashMap<>();
        for (QueryDocumentSnapshot document : before) {
            oldById.put(document.getId(), document);
        }
        Map<String, QueryDocumentSnapshot> newById = new HashMap<>();
        for (QueryDocumentSnapshot document : after) {
            newById.put(document.getId(), document);
        }
        List<QueryDocumentSnapshot> current = new ArrayList<>(before);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            if (!newById.containsKey(document.getId())) {
                int oldIndex = current.indexOf(document);
                current.remove(oldIndex);
                changes.add(new DocumentChange(document, DocumentChange.Type.REMOVED, oldIndex, -1));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            if (!oldById.containsKey(document.getId())) {
                int newIndex = insert(current, document, query);
                changes.add(new DocumentChange(document, DocumentChange.Type.ADDED, -1, newIndex));
            }
        }
        for (QueryDocumentSnapshot document : after) {
            QueryDocumentSnapshot old = oldById.get(document.getId());
            if (old != null && !CustomClassMapper.valuesEqual(old.data, document.data)) {
                int oldIndex = current.indexOf(old);
                current.remove(oldIndex);
                int newIndex = insert(current, document, query);
                changes.add(new DocumentChange(document, DocumentChange.Type.MODIFIED, oldIndex, newIndex));
            }
        }
        return changes;
    }

    private static int insert(List<QueryDocumentSnapshot> list, QueryDocumentSnapshot document, Query query) {
        int index = 0;
        while (index < list.size() && query.comparator().compare(list.get(index), document) < 0) {
            index++;
        }
        list.add(index, document);
        return index;
    }

    private final class SnapshotListener implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> eventListener;
        List<QueryDocumentSnapshot> last;
        volatile boolean active = true;

        SnapshotListener(Query query, EventListener<QuerySnapshot> eventListener) {
            this.query = query;
            this.eventListener = eventListener;
        }

        void post(final QuerySnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        eventListener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                listeners.remove(this);
            }
        }
    }
}
