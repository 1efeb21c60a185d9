/*
 * ItemTouchHelper callback that reports long-press drags of page items to a PageActionListener. A
 * drag start calls onLoadStarted on a LoadListener holder. Each accepted move step reports its
 * source and target positions through canChangePage. clearView restores opacity and calls
 * onLoadFinished, and the return to idle calls listener.onStart. Swiping by touch is off, although
 * linear layouts still declare swipe flags.
 */
package com.calrenor.sdk.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.listeners.LoadListener;
import com.calrenor.sdk.listeners.PageActionListener;

public class SwipeDragCallback extends ItemTouchHelper.Callback
{
    private final PageActionListener listener;
    private boolean swipeEnabled = true;

    public SwipeDragCallback(PageActionListener adapter)
    {
        this.listener = adapter;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // ItemTouchHelper passes a null holder for the idle state, so only the listener is told
        // there.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
        {
            if (viewHolder instanceof LoadListener)
            {
                LoadListener vh = (LoadListener) viewHolder;
                vh.onLoadStarted();
            }
        } else
        {
            listener.onStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        // A completed swipe reports the item's position as the selected page.
        listener.onPageSelected(viewHolder.getAdapterPosition());
    }

    public boolean isSwipeEnabled()
    {
        return this.swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled)
    {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // swipeEnabled gates long-press dragging, not swiping.
        return isSwipeEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Grids drag in all four directions with no swipe. Lists drag vertically and declare
        // horizontal swipe flags.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    0);
        } else
        {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Holders whose getItemViewType() values differ are refused, and the listener is not told.
        if (viewHolder.getItemViewType() != target.getItemViewType())
        {
            return false;
        }

        // The listener gets both positions; returning true makes ItemTouchHelper treat the move as
        // done.
        listener.canChangePage(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);

        // Opacity goes back to 1 because onChildDraw lowers it during a swipe, and the view may be reused.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof LoadListener)
        {

            LoadListener vh = (LoadListener) viewHolder;
            vh.onLoadFinished();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive)
    {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            // A 400 px wide item swiped by dx = -100 gets alpha 1 - 100/400 = 0.75, and 0 at full
            // width.
            float alpha = 1.0f - Math.abs(dx) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // In the swipe state, translation is set here and super.onChildDraw is not called.
            viewHolder.itemView.setTranslationX(dx);
        } else
        {
            super.onChildDraw(c, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
        }
    }
}
