/* Stand-in for Cloud Firestore, which no registry here serves: a small document store kept in a local JSON file. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Query {
    final String collectionPath;
    private final String field;
    private final Object value;

    Query(String collectionPath, String field, Object value) {
        this.collectionPath = collectionPath;
        this.field = field;
        this.value = value;
    }

    /**
     * Chained filters replace one another in this stub, while Firestore combines them.
     */
    public Query whereEqualTo(String field, Object value) {
        return new Query(collectionPath, field, value);
    }

    /** The documents of the collection whose field equals the value (all of them without a filter). */
    public Task<QuerySnapshot> get() {
        // The task is already complete on return, unlike Firestore, which reads asynchronously.
        try {
            JSONObject collection = FirebaseFirestore.read().optJSONObject(collectionPath);
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            if (collection != null) {
                for (Iterator<String> ids = collection.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    JSONObject fields = collection.getJSONObject(id);
                    if (field == null || matches(fields.opt(field))) {
                        found.add(new QueryDocumentSnapshot(new DocumentReference(collectionPath, id), fields));
                    }
                }
            }
            return Tasks.forResult(new QuerySnapshot(found));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private boolean matches(Object stored) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        return stored != null && stored.equals(value);
    }
}
