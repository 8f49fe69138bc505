// Stand-in for Cloud Firestore queries (firebase-firestore, not served here): filters, orders and limits the
// in-memory documents of one collection the way Firestore does (values compare by type, then by value).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;   // {field, "==" or ">", value}
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, List<Object[]> filters, String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, filters, field, direction, limit);
    }

    /**
     * A limit of zero or below is kept and then ignored in get, whereas the SDK's limit throws
     * IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        try {
            // Without orderBy, a range filter orders by its field; otherwise documents come in id order.
            String order = orderField;
            for (Object[] filter : filters)
                if (order == null && filter[1].equals(">"))
                    order = (String) filter[0];
            String sortField = order;
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> doc : firestore.documents(path).entrySet())
                if (matches(doc.getValue()) && (sortField == null || doc.getValue().containsKey(sortField)))
                    result.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
            Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
            Comparator<QueryDocumentSnapshot> comparator = sortField == null ? byId
                    : ((Comparator<QueryDocumentSnapshot>) (a, b) -> compare(a.get(sortField), b.get(sortField))).thenComparing(byId);
            result.sort(direction == Direction.DESCENDING ? comparator.reversed() : comparator);
            if (limit > 0 && result.size() > limit)
                result = new ArrayList<>(result.subList(0, (int) limit));
            return Tasks.forResult(new QuerySnapshot(result));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private Query where(String field, String op, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, op, FirebaseFirestore.normalize(value)});
        return new Query(firestore, path, more, orderField, direction, limit);
    }

    private boolean matches(Map<String, Object> fields) {
        for (Object[] filter : filters) {
            Object value = fields.get(filter[0]);
            if (!fields.containsKey(filter[0]) || rank(value) != rank(filter[2]))
                return false;
            int c = compare(value, filter[2]);
            if (filter[1].equals("==") ? c != 0 : c <= 0)
                return false;
        }
        return true;
    }

    /** Firestore's order of value types: null, booleans, numbers, timestamps, strings, arrays, maps. */
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        // Bytes, references and geo points rank with maps here, whereas Firestore places them
        // between strings and arrays.
        return 6;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (rank(a) != rank(b))
            return Integer.compare(rank(a), rank(b));
        if (a instanceof Long && b instanceof Long)
            return Long.compare((Long) a, (Long) b);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Strings compare by UTF-16 code units here, whereas Firestore orders them by UTF-8 bytes,
        // so characters outside the Basic Multilingual Plane can sort differently.
        if (a instanceof Comparable)
            return ((Comparable<Object>) a).compareTo(b);
        if (a instanceof Map)
            return compare(flatten((Map<String, Object>) a), flatten((Map<String, Object>) b));
        if (a instanceof List) {
            List<Object> x = (List<Object>) a, y = (List<Object>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++)
                if (compare(x.get(i), y.get(i)) != 0)
                    return compare(x.get(i), y.get(i));
            return Integer.compare(x.size(), y.size());
        }
        return 0;
    }

    /** A map as the list key1, value1, key2, value2, ... in key order. */
    private static List<Object> flatten(Map<String, Object> map) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }
}
