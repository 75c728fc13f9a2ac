// Small replacement for Firebase Storage: a gs://bucket/path reference resolves against the content
// server, whose base URL is system property firebase.storage.url (default http://localhost:8765/).
package com.google.firebase.storage;

public class FirebaseStorage {

    public static final String URL_PROPERTY = "firebase.storage.url";
    public static final String DEFAULT_URL = "http://localhost:8765/";

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** gs://bucket/some/path -> the reference to "some/path" (the bucket name is dropped). */
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
