package com.fenlenor.studio.callback;

/**
 * canSelect also gets a thickness; onSelected gets only the position.
 */
public interface SelectionGuard {

    boolean canSelect(int position, int thickness);

    void onSelected(int position);

}
