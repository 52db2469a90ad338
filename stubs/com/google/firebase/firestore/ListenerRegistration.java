/* Stand-in for the Cloud Firestore client's listener registration (see FirebaseFirestore). */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
