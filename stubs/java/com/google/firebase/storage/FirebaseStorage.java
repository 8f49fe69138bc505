// Stand-in for Cloud Storage for Firebase (firebase-storage, not served here): objects are kept by the API
// server stand-in at http://appserver.example/storage/<path>.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference("").child(location);
    }
}
