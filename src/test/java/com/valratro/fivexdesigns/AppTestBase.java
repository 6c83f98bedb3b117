package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fivex.nature.photos.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a photo, the editor opened on it, touches, and waiting for the image loader. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The image loader is one shared instance for the process. Destroying it keeps its state from
     * carrying into the next test.
     */
    @After
    public void destroyImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** A photo of that size: red on its left half, blue on its right half. */
    static String writePhoto(int width, int height) throws Exception {
        // Example: 40x30 gives red at x 0 to 19 and blue at x 20 to 39, so a horizontal flip swaps
        // the halves.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Sleeps in real time because the image loader decodes on its own threads, then idles the main
     * looper so the callbacks it posted run. Fails after 10 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    static Bitmap shown(final ImageView view) {
        // Null while there is no drawable or it is not a BitmapDrawable, which lets it serve as a
        // "loaded yet" test.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** The editor opened on the photo, as the start screen opens it, once the photo shows. */
    static MainActivity openEditor(String photoPath) throws Exception {
        // The extra carries a plain file path, the form the editor is opened with here.
        Intent intent = new Intent().putExtra("image_uri", photoPath);
        return waitForPhoto(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /** The editor opened as a user opens it: the start screen's button, the permission allowed, the photo picked. */
    static MainActivity openFromStart(String photoPath) throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btn_open_photo);
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        shadowOf(start.getApplication()).grantPermissions(request.requestedPermissions);
        // Grant result 0 is PERMISSION_GRANTED, so the start screen goes on to the picker.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Intent picker = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A file URI is returned, so the path resolver uses the path as it stands instead of
        // copying through a content resolver.
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photoPath))));
        return waitForPhoto(startNext(start, MainActivity.class));
    }

    private static MainActivity waitForPhoto(MainActivity editor) throws Exception {
        waitFor(() -> shown((ImageView) editor.findViewById(R.id.img_main_fg)) != null);
        return editor;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and metaState is 0; the event holds one pointer.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Two moves, halfway and then at the end, so code that works from the last point sees more
        // than one step.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Runs the screen that the activity started for a result, lets the user act on it, and hands its result back. */
    static <T extends Activity> T runNext(Activity from, Class<T> screen, Consumer<T> user) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        T activity = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.accept(activity);
        // The screen's own result code and intent are returned, so the calling activity's
        // onActivityResult sees what the user did.
        shadowOf(from).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /** Taps the item of that position in the list. */
    static void pick(Activity activity, int listId, int position) {
        // Idles first so the list has laid out its items; only laid-out positions have a view
        // holder.
        idle();
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The point of the view over that pixel of the bitmap that the ImageView shows. */
    static float[] over(ImageView view, float x, float y) {
        float[] point = {x, y};
        // The image matrix leaves out the view's padding, so the point is right only when there is
        // none.
        view.getImageMatrix().mapPoints(point);
        return point;
    }
}
