/*
 * Stand-in for the Cloud Firestore client's document snapshot (see FirebaseFirestore). A missing
 * document has null data.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final HashMap<String, Object> data;

    DocumentSnapshot(String id, HashMap<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        // A dotted name is one literal key here, while Firestore reads it as a path into nested
        // maps.
        return data == null ? null : data.get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Date getDate(String field) {
        Timestamp timestamp = (Timestamp) get(field);
        return timestamp == null ? null : timestamp.toDate();
    }
}
