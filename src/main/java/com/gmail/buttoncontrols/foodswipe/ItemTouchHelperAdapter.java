package com.gmail.buttoncontrols.foodswipe;

/**
 * Interface for ItemTouch gestures on CardViews
 */
interface ItemTouchHelperAdapter {

    /**
     * Positions are adapter indices; implementations update their data and notify the adapter.
     */
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);

}
