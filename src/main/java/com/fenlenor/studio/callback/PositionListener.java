/*
 * Package-private callback that passes a selected position as one int.
 */
package com.fenlenor.studio.callback;

interface PositionListener {

    void onPositionSelected(int position);

}
