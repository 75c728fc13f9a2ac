// Small replacement for Firebase Realtime Database: the database is one JSON tree read from the URL
// in system property firebase.database.url (default http://localhost:8765/database.json, which the
// content server serves from stubs/content/database.json). Every read fetches the tree anew.
package com.google.firebase.database;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebaseDatabase {

    public static final String URL_PROPERTY = "firebase.database.url";
    public static final String DEFAULT_URL = "http://localhost:8765/database.json";

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * The whole tree: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
     * Blocks; callers run it off the main thread.
     */
    Object readTree() throws IOException, JSONException {
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        try (InputStream in = new URL(url).openStream()) {
            return new JSONTokener(IOUtils.toString(in, "UTF-8")).nextValue();
        }
    }
}
