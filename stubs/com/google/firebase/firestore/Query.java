// Stand-in for com.google.firebase.firestore.Query (firebase-firestore): the documents of one collection
// of the in-memory store, filtered by equal fields and ordered by fields as Firestore orders values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> equalities;
    private final List<Object[]> orders;

    Query(FirebaseFirestore firestore, String path, List<Object[]> equalities, List<Object[]> orders) {
        this.firestore = firestore;
        this.path = path;
        this.equalities = equalities;
        this.orders = orders;
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[]{field, direction});
        return new Query(firestore, path, equalities, more);
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(equalities);
        more.add(new Object[]{field, FirebaseFirestore.copy(value)});
        return new Query(firestore, path, more, orders);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = firestore.list(path);
        for (Iterator<QueryDocumentSnapshot> it = documents.iterator(); it.hasNext(); ) {
            Map<String, Object> data = it.next().getData();
            boolean keep = true;
            for (Object[] equality : equalities) {
                keep &= data.containsKey((String) equality[0]) && same(data.get((String) equality[0]), equality[1]);
            }
            // Ordering by a field leaves out the documents that lack it.
            for (Object[] order : orders) {
                keep &= data.containsKey((String) order[0]);
            }
            if (!keep) it.remove();
        }
        // Ties are ordered by document id, in the direction of the last ordering.
        Direction last = orders.isEmpty() ? Direction.ASCENDING : (Direction) orders.get(orders.size() - 1)[1];
        documents.sort((x, y) -> {
            for (Object[] order : orders) {
                int c = compare(x.get((String) order[0]), y.get((String) order[0]));
                if (c != 0) return order[1] == Direction.DESCENDING ? -c : c;
            }
            int c = x.getId().compareTo(y.getId());
            return last == Direction.DESCENDING ? -c : c;
        });
        // The task comes back already complete here, whereas Firestore completes the task of get()
        // later, after reading its cache or the server.
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    /** Numbers are equal by value, whatever their type (12 and 12.0). */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    /** Firestore's order of types: null, booleans, numbers, strings, byte arrays, lists, maps. */
    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof byte[]) return 4;
        if (value instanceof List) return 5;
        if (value instanceof Map) return 6;
        // Timestamps, geo points, references and any other values all share this last rank here,
        // while Firestore gives each of them its own place in the order.
        return 7;
    }

    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        // Byte arrays, lists and maps of one type are compared by their String.valueOf text here,
        // not element by element or key by key as Firestore compares them.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
