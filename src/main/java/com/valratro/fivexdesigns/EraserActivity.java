/*
 * Erases along a finger's path in a mutable ARGB copy of the image and returns that copy. Each
 * touch point is turned into bitmap pixels, and a line from the previous point to it is drawn with
 * a CLEAR paint, which makes the pixels under it transparent. ACTION_DOWN moves the previous point
 * to the touch, so a new touch doesn't join up with the last one.
 */
package com.valratro.fivexdesigns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.utils.BitmapLoader;

/** Shows the image of "image_uri"; a finger erases it to transparency, and Done returns it as "erase_path". */
public class EraserActivity extends BaseActivity {
    private static final float BRUSH_SIZE = 24;
    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        // A Canvas needs a mutable bitmap, and ARGB_8888 has the alpha channel that the erased
        // pixels need.
        bitmap = BitmapLoader.getInstance().loadBitmap(this, getIntent().getStringExtra("image_uri"), "png").copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The width is in bitmap pixels, because the canvas draws on the bitmap itself, so on
        // screen the eraser looks thinner when the image is shown smaller and thicker when it is
        // shown larger.
        eraser.setStrokeWidth(BRUSH_SIZE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        final ImageView imageView = (ImageView) findViewById(R.id.img_eraser);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float[] point = toImagePoint(imageView, event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastX = point[0];
                    lastY = point[1];
                }
                canvas.drawLine(lastX, lastY, point[0], point[1], eraser);
                lastX = point[0];
                lastY = point[1];
                // The ImageView shows this same bitmap, so invalidating it is enough to show what
                // was erased.
                imageView.invalidate();
                return true;
            }
        });
        findViewById(R.id.btn_eraser_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithImage(bitmap, "erase_path");
            }
        });
    }
}
