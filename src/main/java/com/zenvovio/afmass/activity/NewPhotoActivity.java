/*
 * Lets the user crop an image passed in the launching intent and publish it to a shared gallery.
 * The image loads into the crop view at start. The upload menu action shows a spinner, crops the
 * image and hands the bitmap to the bitmap overload of upload. That overload writes the bitmap as
 * a JPEG to a private temp file, streams it to Firebase Storage under gallery, asks for its
 * download URL, and pushes a record holding that URL and a caption under the gallery node of the
 * Realtime Database. Failures in loading, cropping or uploading show a toast and close the screen,
 * and a finished upload closes it too after a confirmation toast.
 */
package com.zenvovio.afmass.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.model.Photo;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo upload activity
 */

public class NewPhotoActivity extends AppCompatActivity {

    private Toolbar tbNewPhoto;
    /**
     * Crop view that both shows the intent's image and produces the cropped bitmap; after a crop
     * it shows that bitmap instead.
     */
    private CropImageView civPhoto;
    /**
     * Loading spinner; its visibility doubles as the in-progress flag that upload() checks.
     */
    private CircularProgressView cpvLoading;

    /**
     * Storage handle, set in setUI and used by both upload overloads to build the object
     * reference.
     */
    private FirebaseStorage storage;

    /**
     * Order matters: setUI must run before setFunctionality, which uses civPhoto, and before any
     * upload, which uses storage.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //Irrespective of API, configure for AppCompat
        super.onCreate(savedInstanceState);

        //Content view
        setContentView(R.layout.activity_new_photo);

        //Get data
        setData();

        //Set UI
        setUI();

        //Set functionality
        setFunctionality();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate menu resource file
        getMenuInflater().inflate(R.menu.menu_new_photo, menu);

        //Return true to display menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle action bar item click here. The action bar will
        //automatically handle clicks on the Home/Up button, so long
        //as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The Up arrow behaves like the system back button.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            // Repeat taps while a crop or upload is running are dropped inside upload().
            case R.id.act_upload: {
                upload();
                return true;
            }
        }

        // Other items are left to the framework.
        return false;
    }

    /**
     * Setup data
     */
    private void setData() {}

    /**
     * Setup user interface
     */
    private void setUI() {
        //Main views
        tbNewPhoto = (Toolbar) findViewById(R.id.tb_new_photo);

        civPhoto = (CropImageView) findViewById(R.id.civ_photo);
        cpvLoading = (CircularProgressView) findViewById(R.id.cpv_loading);

        storage = FirebaseStorage.getInstance();

        //Toolbar
        setSupportActionBar(tbNewPhoto);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Setup functionality
     */
    private void setFunctionality() {
        //Configure CropImageView
        civPhoto.setCropMode(CropImageView.CropMode.FREE);

        // Loads the image at the intent's data URI into the crop view; if it can't load there is
        // nothing to crop, so the screen closes.
        civPhoto.startLoad(getIntent().getData(), new LoadCallback() {
            @Override
            public void onSuccess() {}

            @Override
            public void onError(Throwable e) {
                Toast.makeText(NewPhotoActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }

    /**
     * Upload photo
     */
    private void upload() {
        // The spinner stays visible until the activity finishes. No path in this class hides it
        // again, so while it shows an upload is under way and another tap is ignored.
        if (cpvLoading.getVisibility() == View.VISIBLE) {
            return;
        }

        // Shown before cropping starts, so a second tap during the crop also returns early.
        cpvLoading.setVisibility(View.VISIBLE);

        Uri photo = new Uri.Builder().build();

        // Only the crop callback drives the flow; both save callback handlers are empty, so the
        // save outcome has no effect here.
        civPhoto.startCrop(photo, new CropCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Replaces the displayed image with the cropped result while the upload runs.
                civPhoto.setImageBitmap(bitmap);
                upload(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(NewPhotoActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();

                finish();
            }
        }, new SaveCallback() {
            @Override
            public void onSuccess(Uri outputUri) {}

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * Upload cropped photo
     *
     * @param bitmap The {@link Bitmap} to be uploaded
     */
    private void upload(Bitmap bitmap) {
        try {
            // App-private directory; the file name is fixed, so each upload overwrites the
            // previous temp.jpg.
            File tempDir = this.getDir("uploads", Context.MODE_PRIVATE);
            final File tempFile = new File(tempDir, "temp.jpg");

            FileOutputStream fos = new FileOutputStream(tempFile);

            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // Closing flushes the JPEG to disk before the same file is reopened for reading below.
            fos.close();

            //Upload photo as stream
            File uploadFile = new File(tempDir, "temp.jpg");

            final FileInputStream stream = new FileInputStream(uploadFile);

            // The object name is a new Realtime Database push key, generated on the client without
            // writing data, plus .jpg, so each upload lands at its own path under gallery.
            final StorageReference reference = storage.getReference("gallery").child(FirebaseDatabase.getInstance().getReference().push().getKey() + ".jpg");

            // The upload starts at once; the listeners below are attached to this running task.
            UploadTask uploadTask = reference.putStream(stream);

            // Chains the download URL lookup after the upload; throwing here fails the chained
            // task, so the listener below sees a single failure for either step.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // The upload leaves its stream open, so it is closed once the upload ends.
                    stream.close();
                    if (task.isSuccessful()) {
                        return reference.getDownloadUrl();
                    } else {
                        throw new Exception();
                    }
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    try {
                        if (task.isSuccessful()) {
                            // The temp file is deleted only on success; after a failure it stays
                            // until the next upload overwrites it.
                            tempFile.delete();

                            final Photo photo = new Photo();

                            if (task.getResult() != null) {
                                photo.setUrl(task.getResult().toString());

                                // task is already complete here, so this continuation runs right
                                // away on the main thread, which the Toast and finish need.
                                task.continueWith(new Continuation<Uri, Void>() {
                                    @Override
                                    public Void then(@NonNull Task<Uri> task) throws Exception {
                                        Map<String, String> values = new HashMap<>();
                                        values.put("url", photo.getUrl());
                                        // Only url was set on this Photo, so caption is whatever a
                                        // new Photo holds.
                                        values.put("caption", photo.getCaption());

                                        // The write is not awaited; the toast and finish follow
                                        // immediately after it is issued.
                                        FirebaseDatabase.getInstance().getReference("gallery").push().setValue(values);

                                        Toast.makeText(NewPhotoActivity.this, R.string.msg_gallery_uploaded, Toast.LENGTH_SHORT).show();

                                        finish();

                                        return null;
                                    }
                                });
                            } else {
                                throw new Exception();
                            }
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e1) {
                        // Reached for a failed upload, a failed URL lookup or a null URL.
                        e1.printStackTrace();

                        Toast.makeText(NewPhotoActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();

                        finish();
                    }
                }
            });

            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {

                }
            });
        } catch (Exception e) {
            // Catches errors raised before the upload starts, such as failing to write or reopen
            // the temp file.
            e.printStackTrace();

            Toast.makeText(this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();

            finish();
        }
    }

    /**
     * Upload photo at {@link Uri} uri
     *
     * @param uri The {@link Uri} to upload
     */
    private void upload(Uri uri) {
        // Same upload path for an image already on disk, skipping the crop and the temp file; it
        // shows the spinner and disables the crop view itself.
        try {
            //Enable loading view
            cpvLoading.setVisibility(View.VISIBLE);

            //Disable screen
            civPhoto.setEnabled(false);

            //Upload photo as stream
            File uploadFile = new File(uri.getPath());

            // The URI's path is opened as a plain file, so it must name a local file; if it can't
            // be opened, the catch below reports the error and closes the screen.
            final FileInputStream stream = new FileInputStream(uploadFile);

            final StorageReference reference = storage.getReference("gallery").child(FirebaseDatabase.getInstance().getReference().push().getKey() + ".jpg");

            reference.putStream(stream).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // The upload leaves its stream open, so it is closed once the upload ends.
                    stream.close();
                    if (task.isSuccessful()) {
                        return reference.getDownloadUrl();
                    } else {
                        throw new Exception();
                    }
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    try {
                        if (task.isSuccessful()) {
                            Photo photo = new Photo();

                            if (task.getResult() != null) {
                                photo.setUrl(task.getResult().toString());

                                Log.i("@@@@", task.getResult().getPath());

                                // Here the Photo object itself is stored rather than a url and
                                // caption map, and the screen is closed only on failure.
                                FirebaseDatabase.getInstance().getReference("gallery").push().setValue(photo);
                            } else {
                                throw new Exception();
                            }
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Toast.makeText(NewPhotoActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();

                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();

            finish();
        }
    }
}
