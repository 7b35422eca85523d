/*
 * Callback through which a tapped tile reports the grid position to open.
 */
package com.Cyrenex.Dragonesfondospantalla;

public interface PhotoClickListener {
    void openGalleryItem(int position);
}
