/*
 * Loads a magic brush picture from the app's assets by its list position, decoding a new bitmap on
 * every call with no cache; the constructor and init keep no state.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valratro.fivexdesigns.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

/** The magic brushes, in the order of the editor's list: brush_w_a … brush_w_h, then brush_a … brush_l. */
public class MagicBrushProvider {
    private static final int WIDE_BRUSHES = 8;

    public MagicBrushProvider(Context context) {
    }

    public MagicBrushProvider init(Context context) {
        return this;
    }

    public Bitmap getBrush(Context context, int position) {
        // Positions 0 to 7 give brush_w_a to brush_w_h, and from 8 the letters start again:
        // position 10 gives brush_c.
        String name = position < WIDE_BRUSHES ? "brush_w_" + (char) ('a' + position) : "brush_" + (char) ('a' + position - WIDE_BRUSHES);
        try (InputStream in = context.getAssets().open("MagicBrush/" + name + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.logError(e);
            return null;
        }
    }
}
