package com.fenlenor.studio.callback;

/**
 * Accept and reject are separate callbacks with no arguments.
 */
public interface ConfirmListener {
    void onAccept();

    void onReject();
}
