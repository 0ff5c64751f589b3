package com.fenlenor.studio.callback;

/**
 * onItemMove gets the row's old and new position; onItemDismiss gets only the position.
 */
public interface SelectionGuard {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
