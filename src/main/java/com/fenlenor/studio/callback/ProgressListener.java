/*
 * Callback that reports progress as a current count out of a total.
 */
package com.fenlenor.studio.callback;

public interface ProgressListener {

    void onProgress(int current, int total);

}
