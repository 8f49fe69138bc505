// Stand-in for Cloud Firestore (firebase-firestore, not served here): the documents live in memory, loaded
// once (on first use) from the JSON file named by system property "stubs.firestore".
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private FirebaseFirestoreSettings settings;
    /** Collection path ("Frames", "Frames/5/items") -> document id -> fields. */
    private Map<String, Map<String, Map<String, Object>>> collections;

    public static synchronized FirebaseFirestore getInstance() {
        // The instance is made without any app here, whereas the SDK throws IllegalStateException
        // when no default FirebaseApp is initialized.
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // The settings are only stored and nothing reads them, whereas the SDK throws
        // IllegalStateException when settings change after the instance has been used.
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Copies of the documents of one collection, id -> fields. */
    synchronized Map<String, Map<String, Object>> documents(String collectionPath) throws Exception {
        Map<String, Map<String, Object>> docs = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> doc : load().getOrDefault(collectionPath, new HashMap<>()).entrySet())
            docs.put(doc.getKey(), copy(doc.getValue()));
        return docs;
    }

    /**
     * A HashMap filled one field at a time in field-name order, as the SDK builds document data: toObject
     * calls the setters in this map's order (for a few fields, "id" comes before "url").
     */
    static Map<String, Object> copy(Map<String, Object> fields) {
        Map<String, Object> copy = new HashMap<>();
        for (String key : new TreeMap<>(fields).keySet())
            copy.put(key, fields.get(key));
        return copy;
    }

    synchronized void update(String collectionPath, String id, Map<String, Object> fields) throws Exception {
        Map<String, Object> doc = load().getOrDefault(collectionPath, new HashMap<>()).get(id);
        if (doc == null)
            throw new IllegalStateException("NOT_FOUND: No document to update: " + collectionPath + "/" + id);
        for (Map.Entry<String, Object> field : fields.entrySet())
            doc.put(field.getKey(), normalize(field.getValue()));
    }

    /** Numbers are stored as Long or Double and dates as Timestamp, as Firestore stores them. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof Date)
            return new Timestamp((Date) value);
        return value;
    }

    private Map<String, Map<String, Map<String, Object>>> load() throws Exception {
        if (collections == null) {
            Map<String, Map<String, Map<String, Object>>> loaded = new HashMap<>();
            String file = System.getProperty("stubs.firestore");
            if (file != null)
                loadCollections(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)), "", loaded);
            collections = loaded;
        }
        return collections;
    }

    private static void loadCollections(JSONObject json, String prefix, Map<String, Map<String, Map<String, Object>>> into) throws Exception {
        for (Iterator<String> names = json.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONObject docs = json.getJSONObject(name);
            Map<String, Map<String, Object>> collection = new LinkedHashMap<>();
            into.put(prefix + name, collection);
            for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONObject doc = docs.getJSONObject(id);
                Map<String, Object> fields = new LinkedHashMap<>();
                for (Iterator<String> keys = doc.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (key.equals("$collections"))
                        loadCollections(doc.getJSONObject(key), prefix + name + "/" + id + "/", into);
                    else
                        fields.put(key, fromJson(doc.get(key)));
                }
                collection.put(id, fields);
            }
        }
    }

    private static Object fromJson(Object value) throws Exception {
        if (value == JSONObject.NULL)
            return null;
        if (value instanceof Integer || value instanceof Long)
            return ((Number) value).longValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 1 && object.has("$timestamp"))
                return new Timestamp(Date.from(Instant.parse(object.getString("$timestamp"))));
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        return value;
    }
}
