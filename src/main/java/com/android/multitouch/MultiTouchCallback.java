/*
 * Receives every touch event a MultiTouchListener handles, before that listener moves the view.
 */
package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

public interface MultiTouchCallback {
    void onTouchEvent(View view, MotionEvent event);
}
