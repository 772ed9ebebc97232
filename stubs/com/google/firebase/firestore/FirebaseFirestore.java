/* Stand-in for Cloud Firestore, which no registry here serves: a small document store kept in a local JSON file. */
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The store is the JSON file named by the system property "firestore.file":
 * {"collection": {"documentId": {"field": value, ...}, ...}, ...}. Every query reads it and every
 * write rewrites it, so a missing or unreadable file makes the call fail.
 */
public class FirebaseFirestore {
    public static final String FILE_PROPERTY = "firestore.file";

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    private static File file() throws IOException {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) throw new IOException("no store: property " + FILE_PROPERTY + " is not set");
        return new File(path);
    }

    static synchronized JSONObject read() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
    }

    static synchronized void write(JSONObject root) throws IOException, JSONException {
        Files.write(file().toPath(), root.toString(2).getBytes(StandardCharsets.UTF_8));
    }
}
