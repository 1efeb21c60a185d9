/*
 * Page callbacks: start, selection by position, and a check that returns whether currentPos may
 * change to newPos.
 */
package com.calrenor.sdk.listeners;

public interface PageActionListener {

    void onStart();

    void onPageSelected(int position);

    boolean canChangePage(int currentPos, int newPos);
}
