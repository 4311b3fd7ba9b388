/*
 * Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served): reads
 * and writes one document of the in-memory FirebaseFirestore stand-in; tasks complete at once.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore mFirestore;
    private final String mPath;

    DocumentReference(FirebaseFirestore firestore, String path) {
        mFirestore = firestore;
        mPath = path;
    }

    public String getId() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(mFirestore, mPath + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, mFirestore.read(mPath)));
    }

    /** Replaces the document with the given map. */
    public Task<Void> set(Object data) {
        return set(data, null);
    }

    /** With SetOptions.merge() the fields are merged into the existing document. */
    public Task<Void> set(Object data, SetOptions options) {
        synchronized (mFirestore) {
            Object old = options != null ? mFirestore.read(mPath) : null;
            // Only maps can be stored in this stub, since the cast throws ClassCastException for a
            // custom object, unlike Firestore, where set accepts a plain Java object and maps its
            // properties to fields.
            mFirestore.write(mPath, (Map<String, Object>) FirebaseFirestore.resolve(old, data, options != null));
        }
        return Tasks.forResult(null);
    }

    /** Sets the given fields (keys may be dotted paths); fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (mFirestore) {
            Map<String, Object> doc = mFirestore.read(mPath);
            if (doc == null) {
                return Tasks.forException(new FirebaseException("NOT_FOUND: No document to update: " + mPath));
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String[] parts = e.getKey().split("\\.");
                Map<String, Object> parent = doc;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object child = parent.get(parts[i]);
                    if (!(child instanceof Map)) {
                        child = new LinkedHashMap<String, Object>();
                        parent.put(parts[i], child);
                    }
                    parent = (Map<String, Object>) child;
                }
                String leaf = parts[parts.length - 1];
                parent.put(leaf, FirebaseFirestore.resolve(parent.get(leaf), e.getValue(), false));
            }
            mFirestore.write(mPath, doc);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // An unpaired trailing argument is silently dropped in this stub, unlike Firestore, which
        // throws IllegalArgumentException when the extra arguments are not field and value pairs.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        mFirestore.write(mPath, null);
        return Tasks.forResult(null);
    }
}
