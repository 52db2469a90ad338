/*
 * Stand-in for the Cloud Firestore client (not served here). It serves the collections of a JSON
 * data file that the setting "firestore.data" names (default stubs/firestore-sample.json): the top
 * level maps a collection name to its documents, each document id to its fields. Nested objects
 * come back as HashMap, integers as Long, and an object {"timestampValue": "<ISO-8601 instant>"}
 * as a Timestamp. The file is read on every request, so a changed file is seen at once.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirebaseFirestore {
    public static final String DATA_SETTING = "firestore.data";
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The documents of one collection, in file order: id to fields. */
    static Map<String, HashMap<String, Object>> read(String collection) throws Exception {
        String path = System.getProperty(DATA_SETTING, "stubs/firestore-sample.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Map<String, HashMap<String, Object>> documents = new LinkedHashMap<>();
        JSONObject found = data.optJSONObject(collection);
        if (found != null) {
            for (Iterator<String> ids = found.keys(); ids.hasNext(); ) {
                String id = ids.next();
                documents.put(id, toMap(found.getJSONObject(id)));
            }
        }
        return documents;
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("timestampValue")) {
                return new Timestamp(Date.from(Instant.parse(object.getString("timestampValue"))));
            }
            return toMap(object);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** A finished task: the result, or the failure as a FirebaseFirestoreException. */
    static <T> Task<T> task(Callable<T> work) {
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(new FirebaseFirestoreException(String.valueOf(e.getMessage())));
        }
    }
}
