package com.calrenor.sdk.listeners;

import com.calrenor.sdk.views.dragviews.DragFieldView;

/**
 * Move start and end for a field, with float coordinates, unlike DragListener.
 */
public interface DragMoveListener {

    void onMoveStart(DragFieldView field, float x, float y);
    void onMoveEnd(DragFieldView field, float x, float y);
}
