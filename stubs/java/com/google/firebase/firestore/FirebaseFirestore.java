/*
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, firebase-firestore is
 * not served). Documents live in memory, keyed by path, and can be seeded from the JSON file named by the
 * system property basebuilder.firestore.seed. Every operation runs synchronously.
 */
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore sInstance;

    /** Document path -> fields. */
    private final Map<String, Map<String, Object>> mDocuments = new TreeMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
            String seed = System.getProperty("basebuilder.firestore.seed");
            if (seed != null && !seed.isEmpty()) {
                sInstance.loadSeed(seed);
            }
        }
        return sInstance;
    }

    /** Stand-in only: drops the instance, so the next getInstance() starts from the seed again. */
    public static synchronized void reset() {
        sInstance = null;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    /** Seed layout: { "<collection path>": { "<doc id>": { fields } } }. */
    private void loadSeed(String file) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (Iterator<String> c = root.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = root.getJSONObject(collection);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    mDocuments.put(collection + "/" + id, (Map<String, Object>) fromJson(docs.getJSONObject(id)));
                }
            }
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("Cannot read Firestore seed " + file, e);
        }
    }

    private static Object fromJson(Object value) throws org.json.JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> k = object.keys(); k.hasNext(); ) {
                String key = k.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return copy(value);
    }

    // ---- storage, used by the references and queries ----

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = mDocuments.get(path);
        return data == null ? null : (Map<String, Object>) copy(data);
    }

    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) {
            mDocuments.remove(path);
        } else {
            mDocuments.put(path, data);
        }
    }

    /** Copies of the documents directly inside the collection, by path. */
    synchronized Map<String, Map<String, Object>> list(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : mDocuments.entrySet()) {
            String path = e.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                result.put(path, (Map<String, Object>) copy(e.getValue()));
            }
        }
        return result;
    }

    /**
     * Deep copy of a value going in or out: maps and lists are copied, Integer/Short/Byte become Long,
     * Float becomes Double, Dates are cloned.
     */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(copy(o));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /**
     * The new value of a field: FieldValues are applied to the old value, maps are resolved field by
     * field (merged into the old map when merge is set), anything else is copied.
     */
    static Object resolve(Object old, Object value, boolean merge) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).applyTo(old);
        }
        if (value instanceof Map) {
            Map<String, Object> out = merge && old instanceof Map
                    ? (Map<String, Object>) copy(old) : new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(e.getKey());
                out.put(key, resolve(out.get(key), e.getValue(), merge));
            }
            return out;
        }
        // Other objects are kept as they are; the SDK turns plain Java objects into maps of their
        // properties and rejects unsupported types.
        return copy(value);
    }
}
