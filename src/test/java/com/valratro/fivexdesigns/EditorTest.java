/*
 * Robolectric tests that open MainActivity on a 40 by 30 photo, red on its left half and blue on
 * its right. They click controls, pick list items and dispatch touches. Then they check pixels,
 * view transforms, started intents, dialogs and toasts. Each test opens its own editor, and the
 * base class destroys the image loader after each test. The two-colour photo makes mirroring
 * visible at the pixel level.
 */
package com.valratro.fivexdesigns;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTestBase {

    /**
     * Touches the colour wheel of the dialog shown last across its middle, at that fraction of its width:
     * 1 is the rim's right, where the dot is pure red; 0.5 is the white centre.
     */
    static AlertDialog touchColorWheel(float fraction) {
        // Takes the colour dialog to be the latest dialog shown, and the first child of its
        // custom-view container to be the wheel.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View wheel = ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // Using width - 1 keeps fraction 1 on the last column inside the view: for a width of 200,
        // fraction 1 gives x 199 and 0.5 gives 99.5.
        touch(wheel, MotionEvent.ACTION_DOWN, (wheel.getWidth() - 1) * fraction, wheel.getHeight() / 2f);
        return dialog;
    }

    @Test
    public void panelsOpenOneAtATimeAndCloseWithTheirButtonOrBack() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        View background = editor.findViewById(R.id.layout_background), outline = editor.findViewById(R.id.layout_outline);
        click(editor, R.id.lay_main_bg_background);
        assertEquals(View.VISIBLE, background.getVisibility());
        click(editor, R.id.lay_main_outline);
        // Opening the outline panel hides the background panel, so only one panel shows at a time.
        assertEquals(View.GONE, background.getVisibility());
        assertEquals(View.VISIBLE, outline.getVisibility());
        click(editor, R.id.img_close_outline);
        assertEquals(View.GONE, outline.getVisibility());
        click(editor, R.id.lay_main_sticker);
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_sticker).getVisibility());
        assertFalse(editor.isFinishing());
        // Back with a panel open closes the panel only: the activity keeps running and no dialog
        // is left showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBackgroundPickShowsBehindThePhoto() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ImageView backgroundView = (ImageView) editor.findViewById(R.id.img_main_bg);
        click(editor, R.id.lay_main_bg_background);
        pick(editor, R.id.list_background, 0);
        waitFor(() -> shown(backgroundView) != null);
        // The first background item must be drawn into the background view, checked by its pixel
        // at (0, 0).
        assertEquals(0xFF81D4FA, shown(backgroundView).getPixel(0, 0));
    }

    @Test
    public void theColourDialogsOkShowsTheColourBehindThePhotoAndCancelChangesNothing() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ImageView backgroundView = (ImageView) editor.findViewById(R.id.img_main_bg);
        ImageView photoView = (ImageView) editor.findViewById(R.id.img_main_fg);
        click(editor, R.id.lay_main_bg_color);
        // Fraction 1 is pure red, so OK must put red behind the photo.
        touchColorWheel(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(backgroundView) != null);
        assertEquals(0xFFFF0000, shown(backgroundView).getPixel(0, 0));
        // The photo keeps its 40 px width, so a colour background leaves the photo bitmap alone.
        assertEquals(40, shown(photoView).getWidth());

        click(editor, R.id.lay_main_bg_color);
        // Fraction 0.5 would be white, so cancel must leave the red in place.
        AlertDialog dialog = touchColorWheel(0.5f);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0xFFFF0000, shown(backgroundView).getPixel(0, 0));
    }

    @Test
    public void anOutlinePickFramesThePicture() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final FrameLayout picture = (FrameLayout) editor.findViewById(R.id.frameMainLayout);
        click(editor, R.id.lay_main_outline);
        pick(editor, R.id.list_outline, 0);
        waitFor(() -> picture.getForeground() != null);
        // The corner pixel shows the frame colour while the centre does not, so the outline covers
        // the border only.
        assertEquals(0xFFFF6F00, AppUtils.captureView(picture).getPixel(1, 1));
        assertNotEquals(0xFFFF6F00, AppUtils.captureView(picture).getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
    }

    @Test
    public void flipMirrorsThePhotoAndRotateTurnsIt() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        ImageView photoView = (ImageView) editor.findViewById(R.id.img_main_fg);
        click(editor, R.id.lay_main_flip);
        // A mirror of a 40 px width maps x to 39 - x. Pixel (5,5) comes from (34,5) on the blue
        // half, and (35,5) comes from (4,5) on the red half.
        assertEquals(0xFF0000FF, shown(photoView).getPixel(5, 5));
        assertEquals(0xFFFF0000, shown(photoView).getPixel(35, 5));
        click(editor, R.id.lay_main_rotate_image);
        // Rotate turns the view by 90 degrees and leaves its bitmap as it is.
        assertEquals(90f, photoView.getRotation(), 0.01f);
    }

    @Test
    public void fingersMoveAndZoomThePhoto() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        View picture = editor.findViewById(R.id.frameMainLayout), photoView = editor.findViewById(R.id.img_main_fg);
        // Down at (100,100) and two moves end at (160,140), so the total change of (60, 40) must
        // become the photo's translation.
        drag(picture, 100, 100, 160, 140);
        assertEquals(60f, photoView.getTranslationX(), 0.5f);
        assertEquals(40f, photoView.getTranslationY(), 0.5f);

        // Two pointers with ids 0 and 1. They start 50 px apart, at x 100 and 150, and the move
        // spreads them to 100 px apart, so the zoom is 2.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 100;
        at[1].x = 150;
        at[1].y = 100;
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1 of the new finger is packed into the action bits by the shift.
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 200;
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2f, photoView.getScaleX(), 0.01f);
    }

    @Test
    public void rateNeedsANetworkAndOpensTheStorePage() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        click(editor, R.id.img_rate);
        Intent store = shadowOf(editor).getNextStartedActivity();
        // The store URI carries the package name, which getPackageName supplies.
        assertEquals("market://details?id=com.fivex.nature.photos", store.getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, rate must show the connection toast and start no activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(editor, R.id.img_rate);
        assertEquals(editor.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backWithEditsAsksToSaveAndDiscardCloses() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        // Back on the editor with no panel open shows a dialog, and its negative button finishes
        // the activity.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theListsTakeTheOnlineItemsWhenANetworkIsUp() throws Exception {
        String photo = writePhoto(40, 30);
        // The meta_data JSON is written to the default preferences before the editor opens, so the
        // editor's setup can read it.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putString("meta_data",
                "{\"border\":[\"assets://border/border_2.png\"],\"splash_bg\":[\"assets://background/bg_2.png\"],"
                        + "\"tattoos\":[\"assets://tattoos/tattoo_2.png\"],\"stickers\":null}").commit();
        MainActivity editor = openEditor(photo);
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.list_outline)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) editor.findViewById(R.id.list_background)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.list_tatoos)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.list_sticker)).getAdapter().getItemCount());

        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new editor runs setup again, now without a network. Its outline list has one item
        // fewer than with a network, so the online item is left out.
        editor = openEditor(photo);
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.list_outline)).getAdapter().getItemCount());
    }
}
