/*
 * Reports progress as the amount done, the total and a percent, all as longs.
 */
package com.calrenor.sdk.listeners;

public interface ProgressListener {

    void progressUpdate(long progress, long total, long percent);

}
