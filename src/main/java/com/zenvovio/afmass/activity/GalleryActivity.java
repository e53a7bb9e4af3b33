/*
 * Shows a two-column grid of photos kept in sync with the "gallery" node of Firebase Realtime
 * Database. A listener rebuilds the shared photos list on every change, newest child first, and
 * skips entries without a url. A speed-dial button offers camera or gallery through EasyImage. The
 * camera path first asks for camera permission on Marshmallow and later, and it resumes in
 * onRequestPermissionsResult. A picked image file arrives in onActivityResult and is handed to
 * NewPhotoActivity. Setup runs in onPostCreate, and onDestroy detaches the listener.
 */
package com.zenvovio.afmass.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenu;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovio.afmass.R;
import com.zenvovio.afmass.data.DataManager;
import com.zenvovio.afmass.data.Keys;
import com.zenvovio.afmass.data.model.Photo;
import com.zenvovio.afmass.userinterface.GridSpacingItemDecoration;
import com.zenvovio.afmass.userinterface.recycleradapter.GalleryRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Request code that ties the camera permission request in setFunctionality to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_CAMERA = 1;

    private Bundle data;

    private Toolbar tbGallery;
    private RecyclerView rvGallery;
    private TextView tvMessage;
    private FabSpeedDial fsdGallery;
    private FrameLayout flFab;

    private DataManager manager;

    // Firebase Database
    private FirebaseDatabase database;

    // Firebase Storage
    private FirebaseStorage storage;

    private List<Photo> photos;
    // Removed in onDestroy, so the closed screen gets no more updates.
    private ValueEventListener galleryListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setData();
        setUI();
        setFunctionality();
        setGallery();
    }

    @Override
    protected void onDestroy() {
        database.getReference("gallery").removeEventListener(galleryListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                try {
                    Intent intent = new Intent(GalleryActivity.this, NewPhotoActivity.class);
                    intent.setData(Uri.fromFile(imageFile));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(GalleryActivity.this, R.string.msg_an_error_occurred, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera only if the first result is a grant; a denial or an empty result array
        // leaves the screen as it is.
        if (requestCode == REQUEST_PERMISSIONS_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EasyImage.openCamera(this, 0);
        }
    }

    private void setData() {
        data = getIntent().getBundleExtra(Keys.EXTRA_BUNDLE);

        manager = new DataManager(this);

        photos = new ArrayList<>();

        database = FirebaseDatabase.getInstance();

        storage = FirebaseStorage.getInstance();
    }

    private void setUI() {
        tbGallery = (Toolbar) findViewById(R.id.tb_gallery);
        rvGallery = (RecyclerView) findViewById(R.id.rv_gallery);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        fsdGallery = (FabSpeedDial) findViewById(R.id.fsd_gallery);
        flFab = (FrameLayout) findViewById(R.id.fl_fab);

        setSupportActionBar(tbGallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Two columns, matched by the decoration's column count of 2, with 4 dp of spacing
        // converted to pixels.
        rvGallery.setLayoutManager(new GridLayoutManager(this, 2));
        rvGallery.addItemDecoration(new GridSpacingItemDecoration(2, GridSpacingItemDecoration.dpToPx(this, 4), true));
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        // The adapter keeps this photos list instance, which the listener in setGallery fills
        // later.
        rvGallery.setAdapter(new GalleryRecyclerAdapter(this, photos));
    }

    private void setFunctionality() {
        fsdGallery.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                // The frame behind the dial is shown at 0.94 alpha while the menu is open, and it
                // is set back to 0 when an item is picked or the menu closes.
                flFab.setAlpha(0.94f);
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                flFab.setAlpha(0.0f);
                switch (menuItem.getItemId()) {
                    case R.id.act_camera :
                        // If system >= Marshmallow
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CAMERA);
                                return true;
                            }
                        }

                        EasyImage.openCamera(GalleryActivity.this, 0);
                        return true;

                    case R.id.act_gallery :
                        EasyImage.openGallery(GalleryActivity.this, 0);
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onMenuClosed() {
                super.onMenuClosed();
                flFab.setAlpha(0.0f);
            }
        });

    }

    private void setGallery() {

        // onDataChange gets the whole "gallery" node on attach and after each change, so the list
        // is rebuilt from scratch each time.
        galleryListener = database.getReference("gallery").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                photos.clear();
                rvGallery.getAdapter().notifyDataSetChanged();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    try {
                        Photo photo = ds.getValue(Photo.class);
                        // Throwing here sends entries with no value or no url to the same catch as
                        // a failed conversion, so they are skipped and the remaining children
                        // still load.
                        if (photo == null || photo.getUrl() == null) throw new Exception();
                        // The photo id is taken from the child's key in the snapshot.
                        photo.setId(ds.getKey());
                        // Inserting at index 0 reverses the snapshot order: children a, b, c end
                        // up as c, b, a, so the last child shows first.
                        photos.add(0, photo);
                    } catch (Exception ignore) {}
                }

                rvGallery.getAdapter().notifyDataSetChanged();

                // The message view is shown only when no valid photo was loaded, for example when
                // every child lacked a url.
                if (photos.size() > 0) {
                    tvMessage.setVisibility(View.GONE);
                }
                else {
                    tvMessage.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


    }
}
