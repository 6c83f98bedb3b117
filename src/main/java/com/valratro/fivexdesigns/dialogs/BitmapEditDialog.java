/*
 * Previews a bitmap in a dialog and returns it, tinted or not, through a BitmapEditListener. The
 * colour button only calls onColorPickRequested. The colour comes back through setColor, which
 * draws a new tinted copy of the kept original and shows it. Done passes the current bitmap on and
 * dismisses; cancel dismisses with no callback.
 */
package com.valratro.fivexdesigns.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.fivex.nature.photos.R;

/** Shows a tattoo before it is added: its colour button asks for a colour, which tints the tattoo's drawn pixels. */
public class BitmapEditDialog extends Dialog implements View.OnClickListener {
    /**
     * Never replaced, so each setColor tints the source pixels and not the previous tint.
     */
    private final Bitmap original;
    private final BitmapEditListener listener;
    private Bitmap bitmap;
    private ImageView imageView;

    public BitmapEditDialog(Activity activity, Bitmap bitmap, BitmapEditListener listener) {
        super(activity);
        this.original = bitmap;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bitmap_edit);
        imageView = (ImageView) findViewById(R.id.img_bitmap);
        imageView.setImageBitmap(bitmap);
        findViewById(R.id.btn_bitmap_color).setOnClickListener(this);
        findViewById(R.id.btn_bitmap_done).setOnClickListener(this);
        findViewById(R.id.btn_bitmap_cancel).setOnClickListener(this);
    }

    /**
     * Uses imageView, which is set only in onCreate, so a call before the dialog has been created
     * throws a NullPointerException.
     */
    public void setColor(int color) {
        bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and takes the colour's RGB: with opaque red, a
        // pixel of alpha 0x80 becomes red at alpha 0x80, and transparent pixels stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(bitmap).drawBitmap(original, 0, 0, paint);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_bitmap_color) {
            listener.onColorPickRequested();
        } else {
            if (view.getId() == R.id.btn_bitmap_done) {
                // If setColor was never called, this is the very bitmap passed to the constructor.
                listener.onBitmapReady(bitmap);
            }
            dismiss();
        }
    }
}
