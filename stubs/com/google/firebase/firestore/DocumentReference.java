/*
 * Stand-in for the Cloud Firestore client's document reference (see FirebaseFirestore). A snapshot
 * listener gets the current document once, unless it is removed first.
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

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        boolean[] removed = {false};
        get().addOnCompleteListener(task -> {
            if (!removed[0]) {
                listener.onEvent(task.isSuccessful() ? task.getResult() : null, (FirebaseFirestoreException) task.getException());
            }
        });
        return () -> removed[0] = true;
    }
}
