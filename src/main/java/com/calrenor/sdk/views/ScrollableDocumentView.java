package com.calrenor.sdk.views;

import android.view.MotionEvent;

import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.views.dragviews.ZoomLayout;

/**
 * The page holder of a viewer: a ZoomLayout whose page can be zoomed and moved. While a field on
 * it is edited, scrolling is turned off so that the pager around it keeps still.
 */
public class ScrollableDocumentView extends ZoomLayout {
    private boolean scrolling = true;

    public ScrollableDocumentView(BaseDocumentViewer viewer) {
        super(viewer);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(!scrolling);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!scrolling && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
