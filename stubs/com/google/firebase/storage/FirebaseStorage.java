// Stand-in for Cloud Storage for Firebase, with the server replaced by a small working store: each
// object is a file under a folder (system property firebase.storage.dir, default
// target/firebase-storage). An object's download URL is its file: URL.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        File folder = new File(System.getProperty("firebase.storage.dir", "target/firebase-storage")).getAbsoluteFile();
        if (instance == null || !instance.folder.equals(folder)) {
            instance = new FirebaseStorage(folder);
        }
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(folder.toURI().toString()).child(location);
    }

    /**
     * The reference of a URL: a download URL this storage gave out, or any other URL, whose
     * object is then read from that address.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(fullUrl);
    }
}
