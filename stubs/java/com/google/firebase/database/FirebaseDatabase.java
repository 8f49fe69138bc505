// Stand-in for the Firebase Realtime Database (firebase-database, not served here): one JSON-like tree of
// nested maps kept in memory for the process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Writes value (already converted to maps, strings, numbers, booleans, lists) at path; null removes. */
    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map)
                root.putAll((Map<String, Object>) value);
            return;
        }
        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(keys[i], child);
            }
            node = (Map<String, Object>) child;
        }
        if (value == null)
            node.remove(keys[keys.length - 1]);
        else
            node.put(keys[keys.length - 1], value);
    }
}
