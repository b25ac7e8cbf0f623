// Part of the Play services stand-in: loads an image from its URI through the content resolver.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

public class ImageManager {

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    /**
     * Loads on the calling thread and calls back before returning, unlike the real ImageManager,
     * which loads asynchronously.
     */
    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        Drawable drawable = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            drawable = Drawable.createFromStream(in, uri.toString());
        } catch (Exception e) {
            drawable = null;
        }
        listener.onImageLoaded(uri, drawable, drawable != null);
    }
}
