/*
 * Lets a finger drag out a rectangle on the image and returns that part. Each touch is turned into
 * bitmap pixels by toImagePoint and clamped to the bitmap. ACTION_DOWN fixes the first corner in
 * startX/startY, and cropRect holds the ordered rectangle. The frame overlay is then placed by
 * mapping cropRect back to view coordinates. Done cuts cropRect out of the bitmap, or returns the
 * whole bitmap when nothing was dragged.
 */
package com.valratro.fivexdesigns;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fivex.nature.photos.R;
import com.valratro.fivexdesigns.utils.BitmapLoader;

/** Shows the image of "image_uri"; a finger drags out the part to keep, which Done returns as "cropp_path". */
public class CropActivity extends BaseActivity {
    private Bitmap bitmap;
    private ImageView imageView;
    private final GradientDrawable frame = new GradientDrawable();
    private float startX, startY;
    private final RectF cropRect = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        bitmap = BitmapLoader.getInstance().loadBitmap(this, getIntent().getStringExtra("image_uri"), "png");
        imageView = (ImageView) findViewById(R.id.img_crop);
        imageView.setImageBitmap(bitmap);
        frame.setStroke(4, Color.WHITE);
        // The overlay draws the frame above the image without touching the bitmap itself.
        imageView.getOverlay().add(frame);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float[] point = toImagePoint(imageView, event);
                // Corners stay between 0 and the bitmap's size, so a drag past the picture's edge
                // stops at the edge.
                float x = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
                float y = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startX = x;
                    startY = y;
                }
                // Taking min and max orders the corners, so dragging up or to the left still gives
                // a non-negative width and height.
                cropRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                RectF shown = new RectF(cropRect);
                // The image matrix maps bitmap pixels into the content area, which starts inside
                // the padding, so the padding is added back after mapping: the reverse of
                // toImagePoint.
                imageView.getImageMatrix().mapRect(shown);
                shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
                frame.setBounds((int) shown.left, (int) shown.top, (int) shown.right, (int) shown.bottom);
                imageView.invalidate();
                return true;
            }
        });
        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int width = Math.round(cropRect.width()), height = Math.round(cropRect.height());
                // A tap without a drag leaves a rectangle of zero size, which createBitmap would
                // reject, so the whole image is returned instead.
                if (width > 0 && height > 0) {
                    finishWithImage(Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top), width, height), "cropp_path");
                } else {
                    finishWithImage(bitmap, "cropp_path");
                }
            }
        });
    }
}
