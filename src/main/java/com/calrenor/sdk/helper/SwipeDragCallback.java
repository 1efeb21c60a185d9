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
    public void A(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // A non-idle state notifies the view holder if it implements LoadListener. Returning to
        // idle notifies the page listener.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE)
        {
            if (viewHolder instanceof LoadListener)
            {
                LoadListener vh = (LoadListener) viewHolder;
                vh.onItemSelected();
            }
        } else
        {
            listener.onItemReleased();
        }
        super.A(viewHolder, actionState);
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction)
    {
        listener.onItemSwiped(viewHolder.l());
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
    public boolean r()
    {
        return isSwipeEnabled();
    }

    @Override
    public boolean q()
    {
        return false;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Grids pass all four directions with 0 as the second argument. Other layouts pass up/down
        // and start/end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
        {
            return t(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    0);
        } else
        {
            return t(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        // Holders whose n() values differ are refused, and the listener is not told.
        if (viewHolder.n() != target.n())
        {
            return false;
        }

        listener.onItemMoved(viewHolder.l(), target.l());
        return true;
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.c(recyclerView, viewHolder);

        // Opacity goes back to 1 because u lowers it during a swipe, and the view may be reused.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof LoadListener)
        {

            LoadListener vh = (LoadListener) viewHolder;
            vh.onItemCleared();
        }
    }

    @Override
    public void u(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive)
    {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
        {
            // Fades with distance. For a width of 400, dx 100 gives alpha 0.75 and dx ±400 gives
            // 0.
            float alpha = 1.0f - Math.abs(dx) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            // In the swipe state, translation is set here and super.u is not called.
            viewHolder.itemView.setTranslationX(dx);
        } else
        {
            super.u(c, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);
        }
    }
}
