/*
 * Checks that a 40 by 30 photo given at the start reaches the editor's main image view at full
 * width, red on its left and blue on its right.
 */
package com.valratro.fivexdesigns;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fivex.nature.photos.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void thePickedPhotoOpensInTheEditor() throws Exception {
        MainActivity editor = openFromStart(writePhoto(40, 30));
        Bitmap photo = shown((ImageView) editor.findViewById(R.id.img_main_fg));
        assertEquals(40, photo.getWidth());
        assertEquals(0xFFFF0000, photo.getPixel(5, 5));
        assertEquals(0xFF0000FF, photo.getPixel(35, 5));
    }
}
