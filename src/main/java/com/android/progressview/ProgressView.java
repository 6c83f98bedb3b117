/*
 * An untitled dialog holding only an indeterminate ProgressBar; as a Runnable it can be posted to
 * a Handler, and run() calls show() only when it is not already showing.
 */
package com.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ProgressBar;

/** A spinning wheel over the screen while work is going on: run() shows it, dismiss() hides it. */
public class ProgressView extends Dialog implements Runnable {
    private final ProgressBar progressBar;

    public ProgressView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches can't close it; it stays until dismiss() is called.
        setCancelable(false);
        progressBar = new ProgressBar(context);
        setContentView(progressBar);
    }

    public void setColor(int colorRes) {
        // colorRes is a colour resource id, not a colour value; SRC_IN tints the spinner's
        // drawable and keeps its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void run() {
        if (!isShowing()) {
            show();
        }
    }
}
