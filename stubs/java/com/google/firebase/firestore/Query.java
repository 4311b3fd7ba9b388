/*
 * Stand-in for com.google.firebase.firestore.Query (firebase-firestore is not served): filters, orders,
 * pages and limits the documents of one collection of the in-memory FirebaseFirestore stand-in.
 * Documents lacking an orderBy field are left out; ties are ordered by document id.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    private interface Filter {
        boolean matches(Map<String, Object> data);
    }

    final FirebaseFirestore mFirestore;
    final String mCollectionPath;
    private final List<Filter> mFilters = new ArrayList<>();
    private final List<String> mOrderFields = new ArrayList<>();
    private final List<Direction> mOrderDirections = new ArrayList<>();
    private long mLimit = -1;
    private DocumentSnapshot mStartAfter;

    Query(FirebaseFirestore firestore, String collectionPath) {
        mFirestore = firestore;
        mCollectionPath = collectionPath;
    }

    private Query copyQuery() {
        Query query = new Query(mFirestore, mCollectionPath);
        query.mFilters.addAll(mFilters);
        query.mOrderFields.addAll(mOrderFields);
        query.mOrderDirections.addAll(mOrderDirections);
        query.mLimit = mLimit;
        query.mStartAfter = mStartAfter;
        return query;
    }

    public Query whereEqualTo(final String field, Object value) {
        final Object expected = FirebaseFirestore.copy(value);
        Query query = copyQuery();
        query.mFilters.add(new Filter() {
            @Override
            public boolean matches(Map<String, Object> data) {
                // A missing field looks up as null here, so whereEqualTo(field, null) also matches
                // documents without the field in this stub, unlike Firestore, which matches only
                // fields stored as null.
                return valuesEqual(DocumentSnapshot.lookup(data, field), expected);
            }
        });
        return query;
    }

    public Query whereArrayContains(final String field, Object value) {
        final Object expected = FirebaseFirestore.copy(value);
        Query query = copyQuery();
        query.mFilters.add(new Filter() {
            @Override
            public boolean matches(Map<String, Object> data) {
                Object array = DocumentSnapshot.lookup(data, field);
                if (array instanceof List) {
                    for (Object element : (List<?>) array) {
                        if (valuesEqual(element, expected)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return query;
    }

    public Query orderBy(final String field, Direction direction) {
        Query query = copyQuery();
        query.mOrderFields.add(field);
        query.mOrderDirections.add(direction);
        query.mFilters.add(new Filter() {
            @Override
            public boolean matches(Map<String, Object> data) {
                return DocumentSnapshot.lookup(data, field) != null;
            }
        });
        return query;
    }

    /**
     * No check is made in this stub, so 0 gives no results and a negative limit gives no limit,
     * unlike Firestore, which throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copyQuery();
        query.mLimit = limit;
        return query;
    }

    /** Starts the results after the given document's position in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        Query query = copyQuery();
        query.mStartAfter = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                for (int i = 0; i < mOrderFields.size(); i++) {
                    int c = compareValues(a.get(mOrderFields.get(i)), b.get(mOrderFields.get(i)));
                    if (c != 0) {
                        return mOrderDirections.get(i) == Direction.DESCENDING ? -c : c;
                    }
                }
                return a.getId().compareTo(b.getId());
            }
        };
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : mFirestore.list(mCollectionPath).entrySet()) {
            boolean keep = true;
            for (Filter filter : mFilters) {
                keep &= filter.matches(e.getValue());
            }
            if (keep) {
                matches.add(new QueryDocumentSnapshot(new DocumentReference(mFirestore, e.getKey()), e.getValue()));
            }
        }
        Collections.sort(matches, order);
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        for (DocumentSnapshot snapshot : matches) {
            if (mStartAfter != null && order.compare(snapshot, mStartAfter) <= 0) {
                continue;
            }
            if (mLimit >= 0 && results.size() >= mLimit) {
                break;
            }
            results.add((QueryDocumentSnapshot) snapshot);
        }
        return Tasks.forResult(new QuerySnapshot(results));
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Order across types: null, booleans, numbers and dates (by millis), strings, anything else. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (rankA == 2) {
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                // Double.compare puts NaN above every number and -0.0 below 0.0, unlike Firestore,
                // which sorts NaN before all other numbers.
                return Double.compare(numeric(a).doubleValue(), numeric(b).doubleValue());
            }
            return Long.compare(numeric(a).longValue(), numeric(b).longValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        // Numbers and dates share one rank here, so a Date compares with a number by its millis,
        // unlike Firestore, which orders every number before every timestamp.
        if (value instanceof Number || value instanceof Date) {
            return 2;
        }
        return value instanceof String ? 3 : 4;
    }

    private static Number numeric(Object value) {
        return value instanceof Date ? (Number) ((Date) value).getTime() : (Number) value;
    }
}
