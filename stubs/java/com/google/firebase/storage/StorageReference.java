/*
 * Stand-in for com.google.firebase.storage.StorageReference (firebase-storage is not served): a path in
 * the FirebaseStorage stand-in, whose object is a local file; its download URL is the file:// Uri.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage mStorage;
    private final String mPath;

    StorageReference(FirebaseStorage storage, String path) {
        mStorage = storage;
        mPath = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(mStorage, mPath.isEmpty() ? child : mPath + "/" + child);
    }

    /** Starts copying the content at the Uri into this object; see UploadTask. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri, mStorage.fileFor(mPath));
    }

    public Task<Uri> getDownloadUrl() {
        File file = mStorage.fileFor(mPath);
        if (!file.isFile()) {
            // The real SDK fails with a StorageException here; this stub fails with a plain
            // FirebaseException.
            return Tasks.forException(new FirebaseException("Object does not exist at location: " + mPath));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
