/*
 * Stand-in for com.google.firebase.Timestamp (Cloud Firestore is not served here): the point in
 * time a Firestore timestamp field holds, as the stand-in client in firestore/ returns it.
 */
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final long millis;

    public Timestamp(Date date) {
        millis = date.getTime();
    }

    public Date toDate() {
        return new Date(millis);
    }
}
