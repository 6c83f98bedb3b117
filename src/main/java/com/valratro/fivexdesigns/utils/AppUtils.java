/*
 * Static helpers with no state kept between calls: opening the store page, network and preference
 * lookups, and turning views and bitmaps into image files. Saved pictures are reported to the
 * media scanner, but the colour images are not.
 */
package com.valratro.fivexdesigns.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppUtils {
    /** Opens this app's page in the store, or on the store's web site when no store app is there. */
    public static void rateApp(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The active network is null when there is none. isConnected also rules out a network that
        // is still connecting.
        return info != null && info.isConnected();
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void notifyFileSaved(Context context, File file) {
        // The scan runs asynchronously. With null mime types the scanner takes the type from the
        // extension, and the null callback means there is no notice when it is done.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** A picture of what the view shows. */
    public static Bitmap captureView(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw an
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap in the app's pictures folder, as "png" or "jpg", and returns the file's path. */
    public static String saveImage(Activity activity, Bitmap bitmap, String name, int quality, String format) throws IOException {
        // Any format other than exactly "jpg" gives a PNG, and for PNG, compress ignores the
        // quality.
        boolean jpg = "jpg".equals(format);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A file of the same name is overwritten.
        File file = new File(dir, name + (jpg ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        }
        // Runs after try-with-resources has closed the stream, so the scanner sees the whole file.
        notifyFileSaved(activity, file);
        return file.getAbsolutePath();
    }

    /** A small image of one colour, as a uri that the image loader reads. */
    public static String createColorImage(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // With no directory given, the file goes in the system temp directory under a new unique
        // name, so every call leaves a new file.
        File file = File.createTempFile("color", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getAbsolutePath();
    }

    public static Context getDialogContext(Activity activity) {
        return activity;
    }
}
