/*
 * Stand-in for com.google.firebase.firestore.QuerySnapshot (firebase-firestore is not served): the
 * ordered documents a Query of the in-memory FirebaseFirestore stand-in returned.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Iterable here, unlike the SDK's QuerySnapshot.
 */
public class QuerySnapshot {

    private final List<QueryDocumentSnapshot> mDocuments;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        mDocuments = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<DocumentSnapshot>(mDocuments);
    }
}
