/*
 * Robolectric checks of the gallery flow. GalleryActivity lists the gallery node newest first,
 * NewPhotoActivity crops and uploads a picked image, and PhotoActivity shows a photo and shares it
 * through the media store. Uploaded files land in a local storage directory, and their URLs are
 * written as new children of the gallery node, which galleryUrls reads back. Each next screen is
 * built from the intent the previous one started, so the tests follow the same order of screens a
 * user would.
 */
package com.zenvovio.afmass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.zenvovio.afmass.activity.GalleryActivity;
import com.zenvovio.afmass.activity.NewPhotoActivity;
import com.zenvovio.afmass.activity.PhotoActivity;
import com.zenvovio.afmass.data.model.Photo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery: photos listed from the "gallery" node, a picked image cropped and uploaded by
 * NewPhotoActivity, and a photo shown and shared by PhotoActivity.
 */
public class GalleryTest extends AppHarness {

    @Test
    public void galleryListsPhotosAndTapOpensPhoto() {
        ActivityController<GalleryActivity> controller = launch(GalleryActivity.class, null);
        GalleryActivity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rv_gallery);
        // Two photos are seeded; with rows present, the empty-list message stays GONE.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_message).getVisibility());

        row(rv, 0).performClick();
        Intent next = started(activity);
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        Photo photo = next.getBundleExtra("extra_bundle").getParcelable("bundle_photo");
        // The newest (last) child comes first.
        assertEquals("Cupping session at the tasting booth", photo.getCaption());
        // Only the path suffix of the URL is compared.
        assertTrue(photo.getUrl().endsWith("/gallery/photo2.png"));

        // A closed gallery follows the node no more.
        controller.pause().stop().destroy();
        // push() adds a child under a generated key, which a listener still attached would count
        // as a third row.
        FirebaseDatabase.getInstance().getReference("gallery").push().setValue(java.util.Collections.singletonMap("url", photo.getUrl()));
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void photoShowsImageAndSharesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = start(GalleryActivity.class, null);
        RecyclerView rv = gallery.findViewById(R.id.rv_gallery);
        row(rv, 1).performClick();

        // The photo screen is built from the intent the gallery started, so it gets the bundle for
        // row 1.
        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, started(gallery)).setup().get();
        final ImageView photo = activity.findViewById(R.id.pv_photo);
        // idleUntil waits for the photo's drawable, then one more idle() runs whatever the load
        // queued.
        idleUntil(() -> photo.getDrawable() != null);
        idle();
        // Share is offered once the photo has loaded.
        Toolbar toolbar = activity.findViewById(R.id.tb_photo);
        assertNotNull(toolbar.getMenu().findItem(R.id.act_share));

        // The media store has no provider here: the resolver's first insert gets this address.
        Uri shared = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Registering a stream for that address makes the image write land in a buffer whose size
        // the test can read.
        shadowOf(app.getContentResolver()).registerOutputStream(shared, image);

        shadowOf(activity).clickMenuItem(R.id.act_share);
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Opening of the exhibition hall", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shared, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty buffer shows the bitmap was written before the share intent went out.
        assertTrue(image.size() > 0);

        // A media store that takes no picture (storage full): nothing is shared, the screen stays.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), () -> {
            throw new IllegalStateException("No space left");
        });
        shadowOf(activity).clickMenuItem(R.id.act_share);
        // No share intent is started, and the activity does not finish on the failure.
        assertNull(started(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedImageIsCroppedUploadedAndListed() throws Exception {
        GalleryActivity gallery = start(GalleryActivity.class, null);
        Intent picker = pickFromGallery(gallery);
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // The picker result carries a file URI to a real PNG written into the cache directory.
        Intent result = new Intent().setData(Uri.fromFile(png()));
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
        Intent next = started(gallery);
        assertEquals(NewPhotoActivity.class.getName(), next.getComponent().getClassName());

        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, next).setup().get();
        idle();
        // A second tap while the upload runs adds nothing.
        shadowOf(activity).clickMenuItem(R.id.act_upload);
        shadowOf(activity).clickMenuItem(R.id.act_upload);
        // The looper keeps running until the screen finishes after the upload.
        idleUntil(activity::isFinishing);
        assertEquals(app.getString(R.string.msg_gallery_uploaded), ShadowToast.getTextOfLatestToast());

        List<String> urls = galleryUrls();
        // Three children now: the two seeded photos plus the new upload, which comes last.
        assertEquals(3, urls.size());
        String url = urls.get(2);
        File stored = new File(Uri.parse(url).getPath());
        assertTrue(url, stored.isFile());
        // Stored files go to a gallery folder under the firebase.storage.dir property, which
        // defaults to target/firebase-storage.
        assertEquals(new File(System.getProperty("firebase.storage.dir", "target/firebase-storage"), "gallery").getAbsoluteFile(),
                stored.getParentFile().getAbsoluteFile());

        // The open gallery lists the new photo first.
        RecyclerView rv = gallery.findViewById(R.id.rv_gallery);
        assertEquals(3, rv.getAdapter().getItemCount());
        row(rv, 0).performClick();
        Photo photo = started(gallery).getBundleExtra("extra_bundle").getParcelable("bundle_photo");
        assertEquals(url, photo.getUrl());
    }

    /** Mistakes: a pick cancelled opens nothing; an upload without a loadable image reports an error. */
    @Test
    public void cancelledPickAndUploadWithoutPhoto() throws Exception {
        GalleryActivity gallery = start(GalleryActivity.class, null);
        shadowOf(gallery).receiveResult(pickFromGallery(gallery), Activity.RESULT_CANCELED, null);
        idle();
        assertNull(started(gallery));

        // The bytes written here do not decode as an image, unlike the file png() makes.
        File notImage = new File(app.getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        Intent intent = new Intent(app, NewPhotoActivity.class).setData(Uri.fromFile(notImage));
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
        idle();
        shadowOf(activity).clickMenuItem(R.id.act_upload);
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.msg_an_error_occurred), ShadowToast.getTextOfLatestToast());
        // The gallery node keeps its two children, so the failed upload added none.
        assertEquals(2, galleryUrls().size());
    }

    /** Opens the speed dial and picks its gallery item; returns the picker intent started for a result. */
    private static Intent pickFromGallery(GalleryActivity gallery) {
        ViewGroup dial = gallery.findViewById(R.id.fsd_gallery);
        // The dial's last child is tapped first, and the items it shows are looked up in child 0.
        dial.getChildAt(dial.getChildCount() - 1).performClick();
        ViewGroup items = (ViewGroup) dial.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            Button item = (Button) items.getChildAt(i);
            // Items are matched by label, and only the one reading Gallery is clicked.
            if (item.getText().toString().equals("Gallery")) item.performClick();
        }
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertNotNull(started);
        // The result of started() is dropped here; the picker intent comes from the for-result
        // record above.
        started(gallery);
        return started.intent;
    }

    private File png() throws Exception {
        // An 8 by 6 solid-colour bitmap compressed to PNG gives a small file that decodes.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        File file = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<String> galleryUrls() {
        List<String> urls = new ArrayList<>();
        for (DataSnapshot child : read("gallery").getChildren()) {
            // Each child contributes its url field, in the order getChildren returns them.
            urls.add(child.child("url").getValue(String.class));
        }
        return urls;
    }
}
