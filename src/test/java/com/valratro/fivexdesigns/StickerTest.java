/*
 * Drives the editor's sticker panel, tattoo list and text screen through clicks, list picks and
 * synthetic touches, then reads the results back as pixels. Each test opens the editor on a fresh
 * 40 by 30 photo and looks at the sticker container view. It checks the child count to see what
 * was added and captures the container's rendered pixels to see where things were drawn. waitFor
 * is used after picks whose results are only checked once a condition holds, and idle runs pending
 * main-thread work between dialog steps.
 */
package com.valratro.fivexdesigns;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.dialogs.BitmapEditDialog;
import com.valratro.fivexdesigns.utils.AppUtils;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StickerTest extends AppTestBase {

    @Test
    public void aStickerIsAddedSelectedMovesWithADragAndGoesWithItsDeleteHandle() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.mContentStickerView);
        click(editor, R.id.lay_main_sticker);
        pick(editor, R.id.list_sticker, 0);
        // Each pick is expected to add exactly one child, so waiting for the count to reach 1 and
        // then 2 orders the two stickers. The second one added is the one that ends up selected.
        waitFor(() -> stickers.getChildCount() == 1);
        pick(editor, R.id.list_sticker, 1);
        waitFor(() -> stickers.getChildCount() == 2);
        // Both stickers start at the container's centre, so x and y hit both until one is moved.
        float x = stickers.getWidth() / 2f, y = stickers.getHeight() / 2f;

        // the second (a yellow square) is selected: a drag moves it off the first (a red circle)
        drag(stickers, x, y, x + 80, y);
        // After the 80 px drag the yellow square is expected at centre plus 80 and the red circle
        // still at the centre, which shows only the selected sticker moved.
        Bitmap picture = AppUtils.captureView(stickers);
        assertEquals(0xFFFFEB3B, picture.getPixel((int) x + 80, (int) y));
        assertEquals(0xFFE53935, picture.getPixel((int) x, (int) y));

        // a touch on the first selects it, and its delete handle (top left) then takes it away
        touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        touch(stickers, MotionEvent.ACTION_UP, x, y);
        // The delete handle is expected 32 px left of and 32 px above the centre of the now
        // selected red circle. A press there alone removes it, with no matching ACTION_UP needed.
        touch(stickers, MotionEvent.ACTION_DOWN, x - 32, y - 32);
        assertEquals(1, stickers.getChildCount());
        // A pixel value of 0 is fully transparent, so nothing is drawn where the circle was.
        assertEquals(0, AppUtils.captureView(stickers).getPixel((int) x, (int) y));
    }

    @Test
    public void aTattooIsTintedInTheCutOutDialogAndAddedAsASticker() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.mContentStickerView);
        click(editor, R.id.lay_main_tatoos);
        pick(editor, R.id.list_tatoos, 0);
        // The tattoo pick opens the cut-out dialog, and its views are only looked up once it is
        // the latest dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BitmapEditDialog);
        Dialog cutOut = ShadowDialog.getLatestDialog();
        cutOut.findViewById(R.id.btn_bitmap_color).performClick();
        idle();
        // The colour wheel helper's result is confirmed with its positive button. The tattoo is
        // then expected opaque red at its centre (32, 32) and still transparent at its corner (1,
        // 1), so only its drawn part takes the tint.
        EditorTest.touchColorWheel(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Bitmap tattoo = shown((ImageView) cutOut.findViewById(R.id.img_bitmap));
        assertEquals(0xFFFF0000, tattoo.getPixel(32, 32));
        assertEquals(0, tattoo.getPixel(1, 1));

        // Done closes the dialog and adds the tinted tattoo as one sticker, still red at the
        // container's centre.
        cutOut.findViewById(R.id.btn_bitmap_done).performClick();
        idle();
        assertFalse(cutOut.isShowing());
        assertEquals(1, stickers.getChildCount());
        assertEquals(0xFFFF0000, AppUtils.captureView(stickers).getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2));
    }

    @Test
    public void typedTextComesBackAsASelectedSticker() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.mContentStickerView);
        click(editor, R.id.lay_main_add_text);
        // runNext hands the next started activity to the lambda. By the following line its result
        // has reached the editor and one sticker exists.
        runNext(editor, TextActivity.class, text -> {
            click(text, R.id.btn_text_done);
            // With the field empty, done only shows the enter-text toast and leaves the text
            // screen open.
            assertEquals(text.getString(R.string.msg_enter_text), ShadowToast.getTextOfLatestToast());
            assertFalse(text.isFinishing());
            ((EditText) text.findViewById(R.id.edit_text)).setText("Hello");
            click(text, R.id.btn_text_done);
        });
        assertEquals(1, stickers.getChildCount());
        idle();
        // the text in black, and the red delete handle of a selected sticker
        Bitmap picture = AppUtils.captureView(stickers);
        // The pixels are copied and sorted so binary searches can tell whether a colour appears
        // anywhere. This works without knowing where the text or the handle lands.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        Arrays.sort(pixels);
        assertTrue(Arrays.binarySearch(pixels, 0xFF000000) >= 0);
        assertTrue(Arrays.binarySearch(pixels, 0xFFFF0000) >= 0);
    }
}
