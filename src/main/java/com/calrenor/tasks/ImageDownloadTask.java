/*
 * Downloads a bitmap from a URL through HttpRequester and reports it to an ImageLoadListener. It
 * reuses BaseTask's loader from onPreExecute but overrides onPostExecute without calling the base
 * version. Because of that, no status handling, error dialog or success flag applies.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.calrenor.sdk.http.HttpRequester;
import com.calrenor.sdk.imageloader.ImageLoader;

/**
 * Task class to handle the image download from server in asynchronous mode
 */
public class ImageDownloadTask extends BaseTask<String, Void, Bitmap> {

    private final ImageLoader.ImageLoadListener callback;

    public ImageDownloadTask(Activity activity, ImageLoader.ImageLoadListener callback) {
        super(activity);
        this.callback = callback;
        setTaskName("Image download");
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first URL passed to execute is used.
        String url = params[0];
        return HttpRequester.getInstance().downloadBitmap(url);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (activity != null) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
        // A null bitmap goes to onError. The callback is dereferenced either way, so it must not
        // be null.
        if (bitmap != null) {
            callback.onBitmapLoaded(bitmap);
        } else {
            callback.onError();
        }
    }
}
