/*
 * Callback with no arguments that signals some work has finished.
 */
package com.fenlenor.studio.callback;

public interface CompleteListener {

    void onComplete();

}
