package com.quadavel.print.dl.funcPhoto.drag;

/**
 * An adapter whose items can be dragged to another place and swiped away; ItemTouchHelperCallback
 * reports both gestures to it.
 */
public interface ItemTouchHelperAdapter {

    /**
     * The dragged item moved from one adapter position to another.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * The item at this position was swiped off the list.
     */
    void onItemDismiss(int position);
}
