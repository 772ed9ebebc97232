/* Stand-in for Cloud Firestore, which no registry here serves: a small document store kept in a local JSON file. */
package com.google.firebase.firestore;

/** Only merging writes are made by the game. */
public class SetOptions {
    public static SetOptions merge() {
        return new SetOptions();
    }
}
