/*
 * Connects ItemTouchHelper gestures to an adapter: getMovementFlags allows vertical drags and
 * horizontal swipes, then each drag step and each finished swipe is passed on as adapter
 * positions.
 */
package com.gmail.buttoncontrols.foodswipe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Hands long-press drags up or down and swipes left or right to an ItemTouchHelperAdapter
 */
class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took effect, whatever the adapter did with
        // it.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored, so a left and a right swipe both dismiss.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

} // end class SimpleItemTouchHelperCallback
