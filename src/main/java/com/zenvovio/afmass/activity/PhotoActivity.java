/*
 * Shows one gallery photo full screen and lets the user share it. The Photo arrives as a
 * parcelable in the intent's extra bundle. setPhoto loads its Storage reference through Glide into
 * a zoomable view, and once the image is ready the options menu is rebuilt so the share action
 * appears. Sharing copies the shown bitmap into the media store and sends it with the caption, or
 * with the event name from Remote Config when there is no caption. On Android M and later, storage
 * permission is requested first and sharing is retried when it is granted.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Photo;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Photo activity
 */

public class PhotoActivity extends AppCompatActivity {

    /**
     * Request code that ties the permission result back to share().
     */
    private static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 1;

    private Toolbar tbPhoto;
    private PhotoView pvPhoto;

    private Bundle data;
    /**
     * Set in setData from the intent bundle; setPhoto and share read it, so it must be set before
     * either runs.
     */
    private Photo photo;

    private FirebaseDatabase database;
    private FirebaseStorage storage;
    private FirebaseRemoteConfig config;

    /**
     * The no-title feature and the fullscreen flag are applied before setContentView, since window
     * features must be requested before content is added.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //Irrespective of API, configure for AppCompat
        super.onCreate(savedInstanceState);

        //Request no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Set flags
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Content view
        setContentView(R.layout.activity_photo);
    }

    /**
     * Setup runs here, after onCreate has set the content view; setData and setUI must come before
     * setPhoto, which reads photo and pvPhoto.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        //Super
        super.onPostCreate(savedInstanceState);

        //Get data
        setData();

        //Set UI
        setUI();

        //Set functionality
        setFunctionality();

        //Set photo
        setPhoto();
    }

    /**
     * Also called again after invalidateOptionsMenu. Until Glide has put a drawable into pvPhoto
     * the menu is left as it is, so no share item shows; afterwards, clearing first keeps repeated
     * calls from adding the items twice.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Prepare menu
        //Do not show share option if photo is not loaded
        if (pvPhoto.getDrawable() == null) {
            return true;
        }

        //Clear menu
        menu.clear();

        //Inflate menu resource file
        getMenuInflater().inflate(R.menu.menu_photo, menu);

        //Return true to display menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle action bar item click here. The action bar will
        //automatically handle clicks on the Home/Up button, so long
        //as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The Up arrow behaves like back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.act_share: {
                share();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Super
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Handle permission request results
        if (requestCode == REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            // An empty result means the request was interrupted; on denial nothing happens, and
            // the user can tap share again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                share();
            }
        }
    }

    /**
     * Setup data
     */
    private void setData() {
        //Get extra bundle
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        //Photo
        photo = data.getParcelable(Keys.BUNDLE_PHOTO);

        //Database
        database = FirebaseDatabase.getInstance();

        //Storage
        storage = FirebaseStorage.getInstance();

        //Remote config
        config = FirebaseRemoteConfig.getInstance();
    }

    /**
     * Setup user interface
     */
    private void setUI() {
        //Main views
        tbPhoto = (Toolbar) findViewById(R.id.tb_photo);
        pvPhoto = (PhotoView) findViewById(R.id.pv_photo);

        //Toolbar
        setSupportActionBar(tbPhoto);
        // Non-null because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Setup functionality
     */
    private void setFunctionality() {}

    /**
     * Set photo
     */
    private void setPhoto() {
        // FirebaseImageLoader lets Glide fetch directly from a StorageReference.
        Glide.with(this)
                .using(new FirebaseImageLoader())
                .load(photo.getReference())
                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Triggers onPrepareOptionsMenu again, now with a drawable present, so the
                        // share item appears.
                        invalidateOptionsMenu();
                        // Returning false lets Glide still place the image in pvPhoto.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // False leaves error handling to Glide; the menu is not rebuilt, so share
                        // never shows for a photo that failed to load.
                        return false;
                    }
                })
                .into(pvPhoto);
    }

    /**
     * Share photo and caption
     */
    private void share() {
        // Runtime permission checks exist only from M on; on older versions the permission is
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // share() stops here; onRequestPermissionsResult calls it again once the user
                // grants the permission.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
            } else {
                Intent shareIntent = new Intent();

                shareIntent.setAction(Intent.ACTION_SEND);

                // The subject is always the event name.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, config.getString("config_event_name"));

                // The text falls back to the event name when there is no caption.
                if (photo.getCaption() != null) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, config.getString("config_event_name"));
                }

                if (pvPhoto.getDrawable() != null) {
                    // The cast relies on Glide having put a GlideBitmapDrawable into pvPhoto.
                    // insertImage copies the bitmap into the shared media store and returns its
                    // content URI as a string, or null when the store takes no picture; then, as
                    // with no image, nothing is shared.
                    String photoUri = MediaStore.Images.Media.insertImage(getContentResolver(), ((GlideBitmapDrawable) pvPhoto.getDrawable()).getBitmap(), null, null);

                    if (photoUri != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoUri));

                        // The type is set only together with the stream; the subject and text
                        // extras travel with the image.
                        shareIntent.setType("image/*");

                        startActivity(shareIntent);
                    }
                }
            }
        } else {
            // Same intent as above, built without a permission check.
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, config.getString("config_event_name"));

            if (photo.getCaption() != null) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, photo.getCaption());
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, config.getString("config_event_name"));
            }

            if (pvPhoto.getDrawable() != null) {
                String photoUri = MediaStore.Images.Media.insertImage(getContentResolver(), ((GlideBitmapDrawable) pvPhoto.getDrawable()).getBitmap(), null, null);

                if (photoUri != null) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(photoUri));

                    shareIntent.setType("image/*");

                    startActivity(shareIntent);
                }
            }
        }
    }
}
