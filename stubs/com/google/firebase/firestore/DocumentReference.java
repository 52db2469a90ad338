/*
 * Stand-in for the Cloud Firestore client's document reference (see FirebaseFirestore). A snapshot
 * listener gets the current document once.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.task(() -> new DocumentSnapshot(id, FirebaseFirestore.read(collection).get(id)));
    }

    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        get().addOnCompleteListener(task -> listener.onEvent(task.isSuccessful() ? task.getResult() : null,
                (FirebaseFirestoreException) task.getException()));
    }
}
