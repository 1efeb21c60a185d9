/*
 * Signals the start and the finish of a load, with no data passed.
 */
package com.calrenor.sdk.listeners;

public interface LoadListener {

    void onLoadStarted();

    void onLoadFinished();
}
