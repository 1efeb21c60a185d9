/*
 * Implements pinch-zoom and panning for its first child view. A ScaleGestureDetector updates the
 * inherited scale within 1 to 3, one-finger drags move the child only while it is zoomed in, and
 * applyTransform writes scale and translation onto the child. Translation is clamped so the scaled
 * child does not leave the viewport, and when a drag reaches the top or bottom limit the parent is
 * allowed to intercept so it can scroll. dispatchTouchEvent offers events to the other children,
 * such as overlays, before the layout handles them itself.
 */
package com.calrenor.sdk.views.dragviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomLayout extends DragContainer implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Holds the last factor accepted by onScale, where 0 means none has been accepted yet.
     */
    private float lastScaleFactor = 0;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Holds the finger position minus the translation at drag start, so the current position minus
     * this value continues the pan from where it ended.
     */
    private float startX = 0f;
    private float startY = 0f;
    private float translateX = 0f;
    private float translateY = 0f;

    /**
     * Holds the translation saved when the previous gesture ended, which the next drag starts
     * from.
     */
    private float lastTranslateX = 0f;
    private float lastTranslateY = 0f;


    public ZoomLayout(Context context) {
        super(context);
        setupGestures(context);
    }

    private void applyTransform() {
        getContentView().setScaleX(scale);
        getContentView().setScaleY(scale);
        getContentView().setTranslationX(translateX);
        getContentView().setTranslationY(translateY);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupGestures(Context context) {
        final ScaleGestureDetector gestureDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener((view, event) -> {
            return handleTouch(gestureDetector, view, event);
        });
    }

    private boolean handleTouch(ScaleGestureDetector gestureDetector, View view, MotionEvent event) {

        // Masking the action makes ACTION_POINTER_DOWN match whichever pointer index went down.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("ZoomLayout", "DOWN");
                // At scale 1 or below a drag never starts, so swipes on an unzoomed page do not
                // pan it.
                if (scale <= 1f) {
                    break;
                }
                touchMode = TouchMode.DRAG;
                // For example, a saved translation of 40 with the finger at 100 gives startX 60,
                // and moving to 130 then gives translateX 70.
                startX = event.getX() - lastTranslateX;
                startY = event.getY() - lastTranslateY;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.DRAG) {
                    translateX = event.getX() - startX;
                    translateY = event.getY() - startY;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Log.i("ZoomLayout", "UP");
                touchMode = TouchMode.NONE;
                lastTranslateX = translateX;
                lastTranslateY = translateY;
                break;
            }
            // A second finger switches to ZOOM, which stays set until UP or CANCEL.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = TouchMode.ZOOM;
                break;
        }

        // The detector sees every event, including those that just changed the mode.
        gestureDetector.onTouchEvent(event);
        if ((touchMode == TouchMode.DRAG && scale >= 1f) || touchMode == TouchMode.ZOOM) {
            getParent().requestDisallowInterceptTouchEvent(true);
            // This is half of the overflow of the scaled child. For example, width 1000 at scale 2
            // gives (1000 - 500) / 2 * 2 = 500, so translateX is clamped to ±500.
            final float maxDX = (getContentView().getWidth() - getContentView().getWidth() / scale) / 2f * scale;
            final float maxDY = (getContentView().getHeight() - getContentView().getHeight() / scale) / 2f * scale;

            translateX = Math.min(Math.max(translateX, -maxDX), maxDX);
            translateY = Math.min(Math.max(translateY, -maxDY), maxDY);

            // At the vertical edge while dragging, let the parent take over scrolling
            if ((translateY >= maxDY || translateY <= -maxDY) && touchMode == TouchMode.DRAG) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                // The clamped translation is written to the child only when the drag is not at the
                // vertical limit.
                applyTransform();
            }
        }
        // Always consumes the event so that later MOVE and UP events keep arriving.
        return true;
    }

    public View getContentView() {
        return getChildAt(0);
    }

    /**
     * Unless the layout intercepts, children from index 1 upward get the event first in index
     * order, and the first one that handles it ends dispatch. Otherwise normal dispatch runs,
     * which also reaches the content child.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!onInterceptTouchEvent(ev)) {
            for (int i = 1; i < getChildCount(); i++) {
                if (getChildAt(i).dispatchTouchEvent(ev))
                    return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Restores scale 1 and zero translation directly on the child.
     */
    public void resetZoom() {
        scale = 1f;
        translateX = 0f;
        translateY = 0f;
        applyTransform();
    }

    /**
     * At scale 1 the method returns the full content width instead of the formula's 0, e.g. 1000
     * for a 1000-wide child.
     */
    public float getMaxDX() {
        return scale == 1f ? getContentView().getWidth() : (getContentView().getWidth() - getContentView().getWidth() / scale) / 2f * scale;
    }

    public float getMaxDY() {
        return scale == 1f ? getContentView().getHeight() : (getContentView().getHeight() - getContentView().getHeight() / scale) / 2f * scale;
    }

    /**
     * Multiplies the scale by the detector's factor and clamps the result to 1 through 3; for
     * example, scale 2 times 1.6 is 3.2, which becomes 3. A factor whose sign differs from the
     * last accepted one is skipped and resets lastScaleFactor to 0, so the next factor is
     * accepted.
     */
    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        Log.d("ZoomLayout", "onScale" + scaleFactor);
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor))) {
            scale *= scaleFactor;
            scale = Math.max(1f, Math.min(scale, 3f));
            lastScaleFactor = scaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        Log.d("ZoomLayout", "onScaleBegin");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    private enum TouchMode {
        NONE, DRAG, ZOOM
    }
}
