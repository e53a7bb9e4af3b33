// Stand-in for FirebaseUI's FirebaseImageLoader: a Glide 3 model loader that streams the object
// of a StorageReference (see the Storage stand-in, com.google.firebase.storage).
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {

            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                stream = reference.openStream();
                return stream;
            }

            @Override
            public void cleanup() {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException ignored) {
                }
            }

            @Override
            public String getId() {
                return reference.toString();
            }

            // Cancelling does nothing in this stub, so an open stream is left to finish;
            // FirebaseUI's loader cancels its in-progress stream task.
            @Override
            public void cancel() {
            }
        };
    }
}
