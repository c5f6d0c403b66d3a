package com.renterio.pl.econet;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Pobieranie i przetwarzanie obrazka na oddzielnym wątku
 */
class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    /**
     * Weak so a finished decode does not keep a destroyed view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private int data = 0;
    private Context ctx;

    public BitmapWorkerTask(Context context, ImageView imageView) {
        ctx = context;
        // The reference is used to avoid memory leaks.
        imageViewReference = new WeakReference<>(imageView);
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Integer... params) {
        // Only the first resource id is used; extra arguments are ignored.
        data = params[0];
        return Tools.decodeBitmapWithOrgSizeFromResource(ctx.getResources(), data);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The bitmap is dropped if decoding failed or the view has since been collected.
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
