/*
 * Stand-in for the Cloud Firestore client's query (see FirebaseFirestore): an immutable filter and
 * order over one collection. Timestamps and dates compare as instants, numbers as numbers, and
 * anything else as text; a document without the field does not match a filter.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final String collection;
    private final Predicate<DocumentSnapshot> filter;
    private final Comparator<DocumentSnapshot> order;

    Query(String collection, Predicate<DocumentSnapshot> filter, Comparator<DocumentSnapshot> order) {
        this.collection = collection;
        this.filter = filter;
        this.order = order;
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        // Here a value of another type than the bound can match through the text comparison, while
        // Firestore range filters match only values of the bound's own type.
        return new Query(collection, filter.and(document ->
                document.get(field) != null && compare(document.get(field), value) >= 0), order);
    }

    public Query orderBy(String field, Direction direction) {
        // Documents without the field stay in the result here and sort lowest, while Firestore's
        // orderBy leaves them out.
        Comparator<DocumentSnapshot> byField = (a, b) -> compare(a.get(field), b.get(field));
        return new Query(collection, filter, direction == Direction.ASCENDING ? byField : byField.reversed());
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.task(() -> {
            List<DocumentSnapshot> documents = new ArrayList<>();
            for (Map.Entry<String, HashMap<String, Object>> entry : FirebaseFirestore.read(collection).entrySet()) {
                DocumentSnapshot document = new DocumentSnapshot(entry.getKey(), entry.getValue());
                if (filter.test(document)) {
                    documents.add(document);
                }
            }
            if (order != null) {
                documents.sort(order);
            }
            return new QuerySnapshot(documents);
        });
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        a = a instanceof Timestamp ? ((Timestamp) a).toDate() : a;
        b = b instanceof Timestamp ? ((Timestamp) b).toDate() : b;
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
