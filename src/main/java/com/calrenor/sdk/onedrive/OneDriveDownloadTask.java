/*
 * Downloads one URL into a local file on a background thread with OkHttp and reports back to the
 * owning OneDrive activity. doInBackground runs download, which streams the response body into the
 * file and publishes the percent done, the bytes so far and the total length. onProgressUpdate
 * forwards those three values to the activity on the UI thread. The failed field is written by the
 * worker, and onPostExecute passes it to onDownloadFinished once the download returns.
 */
package com.calrenor.sdk.onedrive;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.calrenor.sdk.activities.OneDrive;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Background task to download a file from onedrive.
 */
public class OneDriveDownloadTask extends AsyncTask<Void, Long, Void> {

    @SuppressLint("StaticFieldLeak")
    private final OneDrive activity;

    private final String url;

    private final File file;

    /**
     * Size supplied by the caller; it is used only when the response does not report a content
     * length.
     */
    private final Long fileSize;

    /**
     * Set on a non-success status or any IOException; otherwise it stays false and onPostExecute
     * reports success.
     */
    private boolean failed;

    public OneDriveDownloadTask(OneDrive activity, String url, File output, Long fileSize) {
        this.activity = activity;
        this.url = url;
        this.file = output;
        this.fileSize = fileSize;
    }

    /**
     * Downloads the file at the url into the output file, publishing progress while reading.
     *
     * @return always null.
     */
    private String download() {

        Response response = null;
        BufferedSink sink = null;
        try {
            Request downloadRequest = new Request.Builder().url(url).build();
            OkHttpClient client = new OkHttpClient();

            response = client.newCall(downloadRequest).execute();
            // A non-success status returns before the file is opened, so nothing is written, and
            // the finally block still closes the response.
            if (!response.isSuccessful()) {
                failed = true;
                return null;
            }

            final ResponseBody body = response.body();

            // Prefers the server's length and falls back to fileSize only when contentLength is
            // negative and a size was given. Example: contentLength -1 with fileSize 2048 gives
            // 2048, while contentLength 500 gives 500 whatever fileSize is.
            final long length = body.contentLength() >= 0 || fileSize == null ? body.contentLength() : fileSize;
            final Source source = body.source();

            // bytes written so far, used for the progress updates
            long downloaded = 0;

            sink = Okio.buffer(Okio.sink(file));
            Buffer sinkBuffer = sink.buffer();

            // Reads up to 8192 bytes straight into the sink's own buffer and pushes complete
            // segments to the file on each pass, so memory stays bounded; -1 marks the end of the
            // body.
            for (long readCount; (readCount = source.read(sinkBuffer, 8192)) != -1; ) {
                sink.emitCompleteSegments();

                downloaded += readCount;

                // Uses integer division: with length 2048 and 1024 bytes downloaded, the percent
                // is 100*1024/2048 = 50.
                publishProgress((100 * downloaded) / length, downloaded, length);
            }

            sink.flush();
            sink.close();
            source.close();

        } catch (IOException e) {
            failed = true;
        } finally {
            // Runs on every path, including the early return; closeQuietly skips nulls and
            // swallows IOException from close.
            closeQuietly(sink);
            closeQuietly(response);
        }

        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        download();
        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        super.onPostExecute(voids);
        // Runs on the UI thread after doInBackground has returned, so it reads the final value of
        // failed.
        activity.onDownloadFinished(failed);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        activity.onDownloadProgress(values[0], values[1], values[2]);
    }
}
