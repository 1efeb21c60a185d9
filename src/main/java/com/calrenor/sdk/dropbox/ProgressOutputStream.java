/*
 * Wraps another output stream and reports the running number of bytes written, together with a
 * fixed total given at construction, to an optional listener after each write. For example, with a
 * total of 1000, writes of 400 and then 600 bytes report (400, 1000) and then (1000, 1000).
 */
package com.calrenor.sdk.dropbox;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {

    private final OutputStream out;
    private final ProgressListener listener;
    private final long totalBytes;
    /**
     * Running count of bytes passed to the wrapped stream; it is not bounded by totalBytes.
     */
    private long bytesWritten;

    public ProgressOutputStream(long totalBytes, OutputStream out, ProgressListener listener) {
        this.out = out;
        this.listener = listener;
        this.bytesWritten = 0;
        this.totalBytes = totalBytes;
    }

    /**
     * A null listener is allowed, in which case progress is only counted.
     */
    private void updateProgress(int writeCount) {
        bytesWritten += writeCount;
        ProgressListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onProgress(bytesWritten, totalBytes);
        }
    }

    /**
     * Closing the wrapped stream makes later writes to it fail.
     */
    public void cancel() throws IOException {
        out.close();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
        // Progress is counted only after the wrapped write returns, so bytes from a write that
        // throws are never reported.
        updateProgress(count);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        updateProgress(buffer.length);
    }

    /**
     * This override declares no checked exception, so an IOException from the wrapped stream is
     * rethrown as a RuntimeException.
     */
    @Override
    public void write(int oneByte) {
        try {
            out.write(oneByte);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        updateProgress(1);
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten, long totalBytes);
    }
}
