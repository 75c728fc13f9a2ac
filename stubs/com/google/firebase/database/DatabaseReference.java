// Small replacement for Firebase Realtime Database: a slash path into the JSON tree. A single-value
// read fetches the tree on a background thread and reports on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class DatabaseReference {

    private final FirebaseDatabase database;
    /** "" for the root, else segments joined by '/', no leading or trailing slash. */
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new DatabaseReference(database, childPath.toString());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final DataSnapshot snapshot = new DataSnapshot(getKey(), walk(database.readTree()));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(e.toString()));
                        }
                    });
                }
            }
        }, "DatabaseReference " + path).start();
    }

    /** The value at this path, or null when the path leads nowhere. */
    private Object walk(Object node) {
        if (path.isEmpty()) {
            return node;
        }
        for (String segment : path.split("/")) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).opt(segment);
            } else {
                return null;
            }
        }
        return node;
    }
}
