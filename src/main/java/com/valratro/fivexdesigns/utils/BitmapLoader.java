package com.valratro.fivexdesigns.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {
    /**
     * Holds no state, so the one shared instance suits every caller.
     */
    private static final BitmapLoader instance = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return instance;
    }

    /** Decodes the image file at the path; "png" keeps transparency, other formats are decoded without it. */
    public Bitmap loadBitmap(Context context, String path, String format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes a pixel against 4 and has no alpha. Use "png" only where
        // transparency matters.
        options.inPreferredConfig = "png".equals(format) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Gives null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
}
