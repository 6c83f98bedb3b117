package com.valratro.fivexdesigns;

import android.graphics.Bitmap;

import com.valratro.fivexdesigns.utils.AppUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric, the host here, and plays the host's part only. It opens the
 * start screen, presses its button, allows the permission, answers the system picker with the photo that
 * -Dphoto names, and writes a PNG of what the editor then shows to -Dout (target/editor.png when not given).
 */
public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        // The photo property must name an image file; there is no default.
        MainActivity editor = openFromStart(System.getProperty("photo"));
        // Lets posted work such as layout and loader callbacks finish, so the capture shows the
        // settled screen.
        idle();
        File out = new File(System.getProperty("out", "target/editor.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Captures the decor view, so the picture holds the whole window, panels and bars
            // included.
            AppUtils.captureView(editor.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("The editor shows " + System.getProperty("photo") + "; its picture is in " + out.getAbsolutePath());
    }
}
