// Small replacement for Firebase Storage: a path in the bucket; its download URL is the content
// server's base URL (system property firebase.storage.url) followed by the path.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {

    /** No leading or trailing slash; "" for the bucket's root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Uri> getDownloadUrl() {
        String base = System.getProperty(FirebaseStorage.URL_PROPERTY, FirebaseStorage.DEFAULT_URL);
        if (!base.endsWith("/")) {
            base += "/";
        }
        return Tasks.forResult(Uri.parse(base + path));
    }
}
