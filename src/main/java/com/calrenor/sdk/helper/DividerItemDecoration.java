/*
 * Draws a horizontal divider under every RecyclerView item except the last and reserves space for
 * it below each such item. The thickness is given in dp, converted to pixels once in the
 * constructor, and used both as the gap height and as the stroke width.
 */
package com.calrenor.sdk.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @exclude
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private final Paint dividerPaint;

    public DividerItemDecoration(Context context, int color, float size)
    {
        dividerPaint = new Paint();
        dividerPaint.setColor(color);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // With 5 items, positions 0 to 3 get a bottom gap equal to the stroke width; position 4
        // gets none.
        if (((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition() < state.getItemCount() - 1)
        {
            outRect.set(0, 0, 0, (int) dividerPaint.getStrokeWidth());
        } else
        {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // The line is drawn half a stroke below the child's bottom, so the stroke, centred on it,
        // fills the reserved gap. A 2 px stroke gives offset 1 and covers bottom to bottom + 2.
        int offset = (int) (dividerPaint.getStrokeWidth() / 2);

        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);

            if (((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition() < state.getItemCount() - 1)
            {
                c.drawLine(child.getLeft(), child.getBottom() + offset, child.getRight(), child.getBottom() + offset, dividerPaint);
            }
        }
    }
}
