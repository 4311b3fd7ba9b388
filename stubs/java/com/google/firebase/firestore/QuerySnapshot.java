/*
 * Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore is not served): the
 * ordered documents a Query of the in-memory FirebaseFirestore stand-in returned.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> mDocuments;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        mDocuments = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(mDocuments);
    }

    public boolean isEmpty() {
        return mDocuments.isEmpty();
    }

    public int size() {
        return mDocuments.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }
}
