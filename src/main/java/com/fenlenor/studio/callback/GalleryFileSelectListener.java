/*
 * Callback that receives the position of a gallery file the user picked.
 */
package com.fenlenor.studio.callback;

public interface GalleryFileSelectListener {

    void onGalleryFileSelectListener(int position);

}
