// Replacement for SimpleCropView's CropImageView (com.isseiaoki.simplecropview): an ImageView that
// loads an image from a Uri and "crops" it. Only the free crop mode is used, and the free crop is
// the whole loaded image: startCrop hands it to the CropCallback, writes it as JPEG to the save
// Uri and reports that to the SaveCallback. Callbacks come on the main thread. Written from its
// caller (NewPhotoActivity).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        FREE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CropMode cropMode = CropMode.FREE;
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void startLoad(final Uri source, final LoadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = getContext().getContentResolver().openInputStream(source)) {
                    Bitmap loaded = BitmapFactory.decodeStream(in);
                    if (loaded == null) throw new IOException("Not an image: " + source);
                    bitmap = loaded;
                    setImageBitmap(loaded);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    cropCallback.onError(new IllegalStateException("No image loaded"));
                    return;
                }
                Bitmap cropped = bitmap;
                cropCallback.onSuccess(cropped);
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                    if (out == null) throw new IOException("Cannot write to " + saveUri);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                    saveCallback.onError(e);
                    return;
                }
                saveCallback.onSuccess(saveUri);
            }
        });
    }
}
