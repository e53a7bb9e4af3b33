// Stand-in for Cloud Storage for Firebase's StorageReference: an object of the file store of
// FirebaseStorage (see there), known by its URL.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

public class StorageReference {

    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    public StorageReference child(String pathString) {
        String path = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(url.endsWith("/") ? url + path : url + "/" + path);
    }

    /**
     * Stores the stream's bytes as this object and closes the stream.
     */
    public UploadTask putStream(InputStream stream) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Exception failure = null;
        try {
            // The bytes are copied here, on the calling thread, before the task is even returned;
            // the library's putStream returns at once and uploads in the background.
            File file = new File(URI.create(url));
            file.getParentFile().mkdirs();
            try (InputStream in = stream; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            failure = e;
        }
        final Exception result = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    source.setResult(new UploadTask.TaskSnapshot());
                } else {
                    source.setException(result);
                }
            }
        });
        return new UploadTask(source.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Gives the object's own URL, which is a file: URL for objects from getReference;
                // the library asks the server for an https download URL instead.
                source.setResult(Uri.parse(url));
            }
        });
        return source.getTask();
    }

    /**
     * The object's bytes (used by FirebaseImageLoader).
     */
    public InputStream openStream() throws IOException {
        return new URL(url).openStream();
    }

    @Override
    public String toString() {
        return url;
    }
}
