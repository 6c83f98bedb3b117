/*
 * Receives BitmapEditDialog's finished bitmap and its requests for a colour.
 */
package com.valratro.fivexdesigns.dialogs;

import android.graphics.Bitmap;

public interface BitmapEditListener {
    void onBitmapReady(Bitmap bitmap);

    void onColorPickRequested();
}
