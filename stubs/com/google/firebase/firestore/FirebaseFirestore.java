// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore): one process-wide,
// in-memory document store. Documents are maps kept under slash paths ("col/doc/subcol/doc"); writes,
// reads and queries answer through real Tasks, whose listeners run on the main looper. Values are kept
// as Firestore keeps them: whole numbers as Long, fractions as Double, maps and lists copied.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Every document's fields, by document path. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, normalize(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, normalize(documentPath));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // ---- the store ----

    /** One set of a document: the whole document, or only mergeFields when they are given. */
    static final class Write {
        final String path;
        final Map<String, Object> data;
        final List<String> mergeFields;

        Write(String path, Object data, SetOptions options) {
            this.path = path;
            this.data = toFields(data);
            this.mergeFields = options != null ? options.fields : null;
        }
    }

    /** Applies the sets together, so a batch is stored whole. */
    synchronized Task<Void> commit(List<Write> writes) {
        for (Write write : writes) {
            if (write.mergeFields == null) {
                documents.put(write.path, write.data);
            } else {
                Map<String, Object> fields = documents.containsKey(write.path)
                        ? new HashMap<>(documents.get(write.path)) : new HashMap<>();
                for (String field : write.mergeFields) {
                    if (write.data.containsKey(field)) {
                        fields.put(field, write.data.get(field));
                    }
                }
                documents.put(write.path, fields);
            }
        }
        return Tasks.forResult(null);
    }

    /** Sets the given fields of an existing document; fails when there is none. */
    synchronized Task<Void> update(String path, Map<String, Object> data) {
        Map<String, Object> existing = documents.get(path);
        if (existing == null) {
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> fields = new HashMap<>(existing);
        fields.putAll(toFields(data));
        documents.put(path, fields);
        return Tasks.forResult(null);
    }

    synchronized Task<Void> delete(String path) {
        documents.remove(path);
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> fields = documents.get(path);
        return new DocumentSnapshot(new DocumentReference(this, path),
                fields != null ? (Map<String, Object>) copy(fields) : null);
    }

    /** The documents directly in a collection, in document-id order. */
    @SuppressWarnings("unchecked")
    synchronized List<QueryDocumentSnapshot> list(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        // '0' is the character after '/', so the sub-map holds exactly the paths under the prefix.
        for (Map.Entry<String, Map<String, Object>> entry
                : documents.subMap(prefix, true, collectionPath + "0", false).entrySet()) {
            if (entry.getKey().indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(this, entry.getKey()),
                        (Map<String, Object>) copy(entry.getValue())));
            }
        }
        return result;
    }

    /** "/a/b/" and "a/b" name the same place. */
    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (sb.length() > 0) sb.append('/');
                sb.append(segment);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toFields(Object data) {
        return (Map<String, Object>) copy((Map<String, Object>) data);
    }

    /** A stored copy of a value: whole numbers as Long, fractions as Double, maps and lists copied. */
    static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }
}
