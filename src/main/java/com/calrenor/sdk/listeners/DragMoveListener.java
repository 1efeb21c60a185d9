/*
 * Receives float x and y while a DragFieldView is resized and at the end of the resize.
 */
package com.calrenor.sdk.listeners;

import com.calrenor.sdk.views.dragviews.DragFieldView;

public interface DragMoveListener {

    void onResize(DragFieldView field, float x, float y);
    void onResizeEnd(DragFieldView field, float x, float y);
}
