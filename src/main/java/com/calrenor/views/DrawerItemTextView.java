/*
 * A text view for navigation-drawer items that takes its color from the host activity and lets
 * touches fall through to its parent.
 */
package com.calrenor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.calrenor.activities.BaseActivity;

public class DrawerItemTextView extends AppCompatTextView {
    public DrawerItemTextView(Context context,
                              AttributeSet attrs) {

        super(context, attrs);

        // The cast requires the view to be inflated with a BaseActivity context; any other context
        // throws ClassCastException.
        this.setTextColor(((BaseActivity) context).getLevelFiveColor());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so the parent row handles it.
        return false;
    }
}
