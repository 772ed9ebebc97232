/* Stand-in for Cloud Firestore, which no registry here serves: a small document store kept in a local JSON file. */
package com.google.firebase.firestore;

import org.json.JSONObject;

/** One document as read; a field of another type reads as null. */
public class QueryDocumentSnapshot {
    private final DocumentReference reference;
    private final JSONObject fields;

    QueryDocumentSnapshot(DocumentReference reference, JSONObject fields) {
        this.reference = reference;
        this.fields = fields;
    }

    public DocumentReference getReference() {
        return reference;
    }

    public String getString(String field) {
        Object v = fields.opt(field);
        return v instanceof String ? (String) v : null;
    }

    public Long getLong(String field) {
        Object v = fields.opt(field);
        return v instanceof Number ? ((Number) v).longValue() : null;
    }

    public Boolean getBoolean(String field) {
        Object v = fields.opt(field);
        return v instanceof Boolean ? (Boolean) v : null;
    }
}
