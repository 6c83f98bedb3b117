package com.valratro.fivexdesigns;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valratro.fivexdesigns.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The base of the app's screens. handleUserAction(), loadOnlineContent() and showOnlineContent() are the
 * app's ad hooks; ad services are not rebuilt here, so these three are a plain stand-in that only logs.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The runtime class's name, so each screen logs under its own.
     */
    private String logTag = getClass().getSimpleName();
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is one per process: only the first screen to be created configures it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    private String requiredPermission() {
        // Android 13 and up grant image reads through READ_MEDIA_IMAGES, older versions through
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public boolean hasRequiredPermissions() {
        return ContextCompat.checkSelfPermission(this, requiredPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestRequiredPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{requiredPermission()}, requestCode);
    }

    /** The point of the bitmap shown by the ImageView under the touch, in the bitmap's own pixels. */
    protected float[] toImagePoint(ImageView view, MotionEvent event) {
        Matrix inverse = new Matrix();
        // If the matrix can't be inverted, inverse stays the identity and the touch comes back
        // only shifted by the padding.
        view.getImageMatrix().invert(inverse);
        // The image matrix places the bitmap inside the padding, so the padding comes off first.
        float[] point = {event.getX() - view.getPaddingLeft(), event.getY() - view.getPaddingTop()};
        inverse.mapPoints(point);
        return point;
    }

    /** Writes the bitmap as a PNG in the app's files and returns its path under the extra's name as RESULT_OK. */
    protected void finishWithImage(Bitmap bitmap, String extraName) {
        // The time in the name gives each result a file of its own.
        File file = new File(getFilesDir(), extraName + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra(extraName, file.getAbsolutePath()));
        } catch (IOException e) {
            // On failure no result is set, so the caller sees RESULT_CANCELED; the screen closes
            // either way.
            Logger.logError(e);
        }
        finish();
    }

    public void handleUserAction() {
        Logger.log(logTag, "ad stand-in: handleUserAction");
    }

    public void loadOnlineContent() {
        Logger.log(logTag, "ad stand-in: loadOnlineContent");
    }

    public void showOnlineContent() {
        Logger.log(logTag, "ad stand-in: showOnlineContent");
    }
}
