package com.valratro.fivexdesigns.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathResolver {

    /** The file path of a file uri; a content uri's image is copied into the app's cache and that copy's path given. */
    public static String getPath(Context context, Uri uri) {
        // A file URI's path is used as it stands, with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every other URI is copied to this one cache name, so each call replaces the previous
        // copy and earlier paths then show the new image.
        File copy = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Logger.logError(e);
            return null;
        }
    }
}
