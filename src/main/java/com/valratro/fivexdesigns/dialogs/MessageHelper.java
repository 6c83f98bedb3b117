/*
 * Shows a message as a short toast in the given context.
 */
package com.valratro.fivexdesigns.dialogs;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper {
    public void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
