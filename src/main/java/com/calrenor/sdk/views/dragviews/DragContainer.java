/*
 * FrameLayout that holds the draggable field views and reports a scale factor, which is 1.0 unless
 * a subclass changes the protected field.
 */
package com.calrenor.sdk.views.dragviews;

import android.content.Context;
import android.widget.FrameLayout;

public class DragContainer extends FrameLayout {

    protected float scale = 1.0f;

    public DragContainer(Context context) {
        super(context);
    }

    public float getScale() {
        return scale;
    }
}
