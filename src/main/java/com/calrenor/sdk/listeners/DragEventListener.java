/*
 * Notified when dragging of a DragFieldView starts and when it ends.
 */
package com.calrenor.sdk.listeners;

import com.calrenor.sdk.views.dragviews.DragFieldView;

public interface DragEventListener {

    void onFieldDragStarted(DragFieldView field);
    void onFieldDragEnded(DragFieldView field);
}
