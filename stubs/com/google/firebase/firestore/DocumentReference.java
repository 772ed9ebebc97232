/* Stand-in for Cloud Firestore, which no registry here serves: a small document store kept in a local JSON file. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.Map;

public class DocumentReference {
    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** Merges the fields into the stored document; a server timestamp becomes the time of the write. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        try {
            synchronized (FirebaseFirestore.class) {
                JSONObject root = FirebaseFirestore.read();
                JSONObject collection = root.optJSONObject(collectionPath);
                if (collection == null) root.put(collectionPath, collection = new JSONObject());
                JSONObject fields = collection.optJSONObject(id);
                if (fields == null) collection.put(id, fields = new JSONObject());
                for (Map.Entry<String, Object> e : data.entrySet()) {
                    Object v = e.getValue() instanceof FieldValue ? System.currentTimeMillis() : e.getValue();
                    fields.put(e.getKey(), v);
                }
                FirebaseFirestore.write(root);
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
