/*
 * Draws the trimmed text from the edit box onto a tightly sized transparent bitmap in black and
 * returns it as a PNG path; blank input only shows a toast and keeps the screen open.
 */
package com.valratro.fivexdesigns;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fivex.nature.photos.R;

/** Makes a picture of the typed text, returned as "text_path". */
public class TextActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        editText = (EditText) findViewById(R.id.edit_text);
        findViewById(R.id.btn_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString().trim();
                // Trimming turns input of only spaces into empty text, which also keeps
                // createBitmap from getting a width of zero.
                if (text.length() == 0) {
                    Toast.makeText(getActivity(), R.string.msg_enter_text, Toast.LENGTH_SHORT).show();
                } else {
                    finishWithImage(drawText(text), "text_path");
                }
            }
        });
    }

    /** The text in one colour on a transparent bitmap just big enough for it. */
    private Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // 48 density-independent units: 48 px on a 1x screen, 144 px on a 3x one.
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        // ascent is negative, so descent minus ascent is the line height; the width and height are
        // both rounded up to whole pixels.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With the baseline at -ascent, the ascent meets the bitmap's top edge and the descent its
        // bottom.
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
