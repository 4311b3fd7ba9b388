/*
 * Stand-in for com.google.firebase.firestore.FieldValue (firebase-firestore is not served): sentinel
 * values that DocumentReference.set/update and CollectionReference.add apply to the stored document.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class FieldValue {

    /** The field's new value, given its old one (null when absent). */
    abstract Object applyTo(Object old);

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object applyTo(Object old) {
                // The device clock here, not the server's time.
                return new Date();
            }
        };
    }

    public static FieldValue increment(final long l) {
        return new FieldValue() {
            @Override
            Object applyTo(Object old) {
                if (old instanceof Double || old instanceof Float) {
                    return ((Number) old).doubleValue() + l;
                }
                return old instanceof Number ? ((Number) old).longValue() + l : l;
            }
        };
    }

    /** Adds each element not already present; a non-array field becomes the array of elements. */
    public static FieldValue arrayUnion(final Object... elements) {
        final List<Object> added = (List<Object>) FirebaseFirestore.copy(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object applyTo(Object old) {
                List<Object> list = old instanceof List
                        ? (List<Object>) FirebaseFirestore.copy(old) : new ArrayList<Object>();
                for (Object element : added) {
                    if (!list.contains(element)) {
                        list.add(FirebaseFirestore.copy(element));
                    }
                }
                return list;
            }
        };
    }

    /** Removes every instance of each element; a non-array field becomes an empty array. */
    public static FieldValue arrayRemove(final Object... elements) {
        final List<Object> removed = (List<Object>) FirebaseFirestore.copy(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object applyTo(Object old) {
                List<Object> list = old instanceof List
                        ? (List<Object>) FirebaseFirestore.copy(old) : new ArrayList<Object>();
                list.removeAll(removed);
                return list;
            }
        };
    }
}
