package com.calrenor.sdk.imageloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calrenor.sdk.http.HttpRequester;

/**
 * Loads an image from a URL of the server on a background thread (HttpRequester.downloadBitmap
 * sends the stored access token) and puts it into an ImageView, telling an optional listener.
 */
public class ImageLoader {

    private final Activity activity;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void displayImage(String url, ImageView imageView, Activity activity, boolean showProgress) {
        displayImageWithListener(url, imageView, activity, showProgress, null);
    }

    /**
     * The bitmap is set only when it loaded; the listener hears onBitmapLoaded or onError once.
     */
    public void displayImageWithListener(final String url, final ImageView imageView, Activity activity, boolean showProgress, final ImageLoadListener listener) {
        final Activity host = activity != null ? activity : this.activity;
        final ProgressDialog progress = showProgress && host != null && !host.isFinishing()
                ? ProgressDialog.show(host, "", host.getString(com.sh80.R.string.COMMON_LOADER_LABEL_LOAD)) : null;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return url == null ? null : HttpRequester.getInstance().downloadBitmap(url);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (progress != null && progress.isShowing() && !host.isFinishing() && !host.isDestroyed()) {
                    progress.dismiss();
                }
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (listener == null) {
                    return;
                }
                if (bitmap != null) {
                    listener.onBitmapLoaded(bitmap);
                } else {
                    listener.onError();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface ImageLoadListener {
        void onBitmapLoaded(Bitmap bitmap);

        void onError();
    }
}
