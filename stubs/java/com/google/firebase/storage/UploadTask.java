/*
 * Stand-in for com.google.firebase.storage.UploadTask (firebase-storage is not served). On the main
 * thread it copies the content at a Uri into the StorageReference's local file, telling the progress
 * listeners after the first half and after the whole, then completes with a TaskSnapshot.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final StorageReference mReference;
    private final TaskCompletionSource<TaskSnapshot> mSource = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> mProgressListeners = new ArrayList<>();

    UploadTask(StorageReference reference, final Uri uri, final File target) {
        mReference = reference;
        // The whole copy runs in one Runnable posted to the main thread, where Firebase Storage
        // uploads on its own background threads and only calls the listeners on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(uri, target);
            }
        });
    }

    private void upload(Uri uri, File target) {
        try {
            byte[] bytes;
            InputStream in = uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                bytes = buffer.toByteArray();
            } finally {
                in.close();
            }
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            try {
                int half = bytes.length / 2;
                out.write(bytes, 0, half);
                out.flush();
                // Progress is reported twice, at half and at the end, where Firebase Storage
                // reports it repeatedly as the upload proceeds.
                notifyProgress(new TaskSnapshot(half, bytes.length));
                out.write(bytes, half, bytes.length - half);
            } finally {
                out.close();
            }
            TaskSnapshot done = new TaskSnapshot(bytes.length, bytes.length);
            notifyProgress(done);
            mSource.setResult(done);
        } catch (IOException | RuntimeException e) {
            // The task fails with the raw IOException or RuntimeException, where Firebase Storage
            // fails its upload tasks with a StorageException.
            mSource.setException(e);
        }
    }

    private void notifyProgress(TaskSnapshot snapshot) {
        for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(mProgressListeners)) {
            listener.onProgress(snapshot);
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        mProgressListeners.add(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        mSource.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        mSource.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        mSource.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        mSource.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        mSource.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        mSource.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return mSource.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return mSource.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return mSource.getTask().isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return mSource.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return mSource.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return mSource.getTask().getException();
    }

    /** Upload state handed to the progress and success listeners. */
    public class TaskSnapshot {

        private final long mBytesTransferred;
        private final long mTotalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            mBytesTransferred = bytesTransferred;
            mTotalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return mBytesTransferred;
        }

        public long getTotalByteCount() {
            return mTotalByteCount;
        }

        public StorageReference getStorage() {
            return mReference;
        }
    }
}
