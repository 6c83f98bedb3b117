/*
 * Covers the editor's tools end to end: magic brush, change image, crop, eraser and save. Each
 * test opens the editor on a fresh 40 by 30 photo, red on the left and blue on the right. It works
 * a tool through clicks, drags, permission grants and activity results fed to the editor's shadow.
 * Crop, eraser and share run in their own activities through runNext, and their result is then
 * read back from the editor's main image view. Several checks wait on a condition rather than
 * asserting at once, so results that arrive later are still seen.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.android.magicBrushView.MagicBrushView;
import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToolsTest extends AppTestBase {

    @Test
    public void aMagicBrushDrawsStrokesThatUndoAndClearTakeAway() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        MagicBrushView brushView = (MagicBrushView) editor.findViewById(R.id.magic_brush_view);
        View picture = editor.findViewById(R.id.frameMainLayout), photoView = editor.findViewById(R.id.img_main_fg);
        click(editor, R.id.lay_main_magic_brush);
        pick(editor, R.id.list_brush, 0);
        // Advances the main looper's clock by 600 ms so that work posted after the brush pick has
        // run before any stroke is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        drag(picture, 20, 50, 200, 50);
        drag(picture, 20, 150, 200, 150);
        // While the brush panel is open, drags paint on the brush view and leave the photo's
        // translation at 0.
        assertEquals(0f, photoView.getTranslationX(), 0f);
        assertTrue(Color.alpha(AppUtils.captureView(brushView).getPixel(110, 50)) > 0);
        assertTrue(Color.alpha(AppUtils.captureView(brushView).getPixel(110, 150)) > 0);
        // Undo removes only the last stroke, at y 150, and the first stroke at y 50 keeps its
        // colour.
        click(editor, R.id.img_brush_undo);
        assertTrue(Color.alpha(AppUtils.captureView(brushView).getPixel(110, 50)) > 0);
        assertEquals(0, AppUtils.captureView(brushView).getPixel(110, 150));
        // Delete clears every remaining stroke, leaving the brush view transparent.
        click(editor, R.id.img_brush_delete);
        assertEquals(0, AppUtils.captureView(brushView).getPixel(110, 50));

        // once the panel is closed, the photo takes the touches again
        click(editor, R.id.img_close_brush);
        drag(picture, 20, 50, 60, 50);
        // With the panel closed, the 40 px drag from x 20 to x 60 moves the photo by 40 px, give
        // or take half a pixel.
        assertEquals(40f, photoView.getTranslationX(), 0.5f);
    }

    @Test
    public void changeImageAsksForThePermissionThenLoadsThePickedPhoto() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ImageView photoView = (ImageView) editor.findViewById(R.id.img_main_fg);
        click(editor, R.id.lay_main_change_image);
        // The requested permissions are granted on the application and the result is replayed into
        // the editor. The grant code 0 is PackageManager.PERMISSION_GRANTED, and only after it
        // does the picker start.
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        shadowOf(editor.getApplication()).grantPermissions(request.requestedPermissions);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});

        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picker intent asks for any image MIME type. The picked 20 by 10 photo shows up in
        // the main view once its width reads 20.
        assertEquals("image/*", picker.getType());
        Uri newPhoto = Uri.fromFile(new File(writePhoto(20, 10)));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(newPhoto));
        waitFor(() -> shown(photoView).getWidth() == 20);

        click(editor, R.id.lay_main_change_image);
        picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // A picked file that does not exist gives the not-in-memory-card toast instead of a new
        // photo.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/photo.png"))));
        assertEquals(editor.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropKeepsTheDraggedPartOfThePhoto() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ImageView photoView = (ImageView) editor.findViewById(R.id.img_main_fg);
        click(editor, R.id.lay_main_crop);
        runNext(editor, CropActivity.class, crop -> {
            ImageView image = (ImageView) crop.findViewById(R.id.img_crop);
            // The drag runs from photo point (10, 5) to (30, 25), both mapped onto the crop view
            // by over, which marks a 20 by 20 square. In the cropped photo, (2, 2) is photo point
            // (12, 7), in the red half, and (17, 17) is photo point (27, 22), in the blue half.
            float[] from = over(image, 10, 5), to = over(image, 30, 25);
            drag(image, from[0], from[1], to[0], to[1]);
            click(crop, R.id.btn_crop_done);
        });
        waitFor(() -> shown(photoView).getWidth() == 20);
        assertEquals(20, shown(photoView).getHeight());
        assertEquals(0xFFFF0000, shown(photoView).getPixel(2, 2));
        assertEquals(0xFF0000FF, shown(photoView).getPixel(17, 17));
    }

    @Test
    public void theEraserMakesThePhotoTransparentAlongTheStroke() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final ImageView photoView = (ImageView) editor.findViewById(R.id.img_main_fg);
        click(editor, R.id.lay_main_eraser);
        runNext(editor, EraserActivity.class, eraser -> {
            ImageView image = (ImageView) eraser.findViewById(R.id.img_eraser);
            // The stroke crosses the whole 40 px width along row 15. Afterwards (20, 15) reads 0,
            // which is transparent, while (5, 0) in the top row stays red.
            float[] from = over(image, 0, 15), to = over(image, 40, 15);
            drag(image, from[0], from[1], to[0], to[1]);
            click(eraser, R.id.btn_eraser_done);
        });
        waitFor(() -> shown(photoView).getPixel(20, 15) == 0);
        assertEquals(0xFFFF0000, shown(photoView).getPixel(5, 0));
    }

    @Test
    public void saveWritesThePictureAndOpensTheShareScreen() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        final View picture = editor.findViewById(R.id.frameMainLayout);
        click(editor, R.id.imagesave);
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShareActivity share = runNext(editor, ShareActivity.class, screen -> {
            // The share screen gets the saved file's path in the image_uri extra. That file must
            // match both a fresh capture of the editor's picture frame and what the share screen
            // shows.
            Bitmap saved = BitmapFactory.decodeFile(screen.getIntent().getStringExtra("image_uri"));
            assertTrue(saved.sameAs(AppUtils.captureView(picture)));
            assertTrue(saved.sameAs(shown((ImageView) screen.findViewById(R.id.img_share))));
            click(screen, R.id.btn_share);
            // The share button starts an intent that carries an ACTION_SEND inside EXTRA_INTENT.
            // The stream it sends uses a content: Uri, not a file path.
            Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
            click(screen, R.id.btn_home);
        });
        // Home on the share screen finishes both the share screen and the editor behind it.
        assertTrue(share.isFinishing());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aSaveThatFailsSaysSoAndBackStillAsksToSave() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        File pictures = editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The pictures directory is swapped for a plain file of the same name, so saving into it
        // is expected to fail.
        assertTrue(pictures.delete() && pictures.createNewFile());
        click(editor, R.id.imagesave);
        waitFor(() -> editor.getString(R.string.msg_failed_to_save_image).equals(ShadowToast.getTextOfLatestToast()));
        // A failed save starts no share screen. Back then still shows the save dialog and keeps
        // the editor open.
        assertEquals(null, shadowOf(editor).getNextStartedActivityForResult());
        editor.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theSaveDialogSavesAndBackThenClosesTheEditor() throws Exception {
        MainActivity editor = openEditor(writePhoto(40, 30));
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        runNext(editor, ShareActivity.class, screen -> screen.onBackPressed());
        // Leaving the share screen with back returns to the editor without finishing it. Only the
        // next back press finishes the editor.
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
