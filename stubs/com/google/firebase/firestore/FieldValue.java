/* Stand-in for Cloud Firestore, which no registry here serves: a small document store kept in a local JSON file. */
package com.google.firebase.firestore;

/** A value the store fills in at write time. */
public class FieldValue {
    public static FieldValue serverTimestamp() {
        return new FieldValue();
    }
}
