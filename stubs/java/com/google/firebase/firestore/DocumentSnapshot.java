/*
 * Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is not served): a copy
 * of one document's fields as read from the in-memory FirebaseFirestore stand-in.
 */
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference mReference;
    private final Map<String, Object> mData;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        mReference = reference;
        mData = data;
    }

    public String getId() {
        return mReference.getId();
    }

    public boolean exists() {
        return mData != null;
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return mData == null ? null : (Map<String, Object>) FirebaseFirestore.copy(mData);
    }

    /** The field's value; a dotted path reaches into nested maps. */
    public Object get(String field) {
        return FirebaseFirestore.copy(lookup(mData, field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    /** A stored Date, or a number of epoch millis, as a Date. */
    public Date getDate(String field) {
        Object value = get(field);
        // Epoch-millis numbers are read as dates here; the SDK throws for a field that is not a
        // timestamp.
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    static Object lookup(Map<String, Object> data, String field) {
        Object value = data;
        for (String part : field.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }
}
