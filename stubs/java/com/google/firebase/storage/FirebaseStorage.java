/*
 * Stand-in for com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase, firebase-storage
 * is not served). Objects are files under <app filesDir>/firebase-storage/<path>.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Where the object at the given path is kept. */
    File fileFor(String path) {
        File root = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
        return new File(root, path);
    }
}
