/*
 * Receives a DragFieldView's integer x and y while it moves and when dropped.
 */
package com.calrenor.sdk.listeners;

import com.calrenor.sdk.views.dragviews.DragFieldView;

public interface DragListener {

    void onFieldMoved(DragFieldView field, int x, int y);

    void onFieldDropped(DragFieldView field, int x, int y);
}
