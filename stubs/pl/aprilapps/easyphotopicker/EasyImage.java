// Replacement for EasyImage (pl.aprilapps.easyphotopicker): openCamera and openGallery start the
// camera and the image picker for a result; handleActivityResult turns that result into a File
// (the file the camera wrote to, or a copy of the picked image in the cache dir) and reports it
// to the Callbacks. Written from its caller (GalleryActivity).
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EasyImage {

    private static final int REQUEST_CAMERA = 7458;
    private static final int REQUEST_GALLERY = 7459;

    private static final String PREFERENCES = "easy_image";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";

    public enum ImageSource {
        CAMERA, GALLERY
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private EasyImage() {
    }

    public static void openCamera(Activity activity, int type) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        preferences(activity).edit().putInt(KEY_TYPE, type).putString(KEY_CAMERA_FILE, file.getAbsolutePath()).apply();

        // The camera writes through a content Uri of the support FileProvider that the manifest
        // declares with this authority (paths in stubs/res/xml/easyimage_paths.xml).
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyimage.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openGallery(Activity activity, int type) {
        preferences(activity).edit().putInt(KEY_TYPE, type).apply();

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) return;

        ImageSource source = requestCode == REQUEST_CAMERA ? ImageSource.CAMERA : ImageSource.GALLERY;
        int type = preferences(activity).getInt(KEY_TYPE, 0);

        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }

        try {
            File file;
            if (source == ImageSource.CAMERA) {
                file = new File(preferences(activity).getString(KEY_CAMERA_FILE, ""));
                if (!file.isFile() || file.length() == 0) throw new IOException("The camera wrote no image");
            } else {
                if (data == null || data.getData() == null) throw new IOException("The picker returned no image");
                file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                copy(activity.getContentResolver().openInputStream(data.getData()), file);
            }
            callbacks.onImagePicked(file, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        if (in == null) throw new IOException("The picked image cannot be read");
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }
}
