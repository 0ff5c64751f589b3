package com.fenlenor.studio.callback;

/**
 * A row's holder is told when a drag or swipe picks it up and when it is let go; no arguments.
 */
public interface ConfirmListener {
    void onItemSelected();

    void onItemClear();
}
