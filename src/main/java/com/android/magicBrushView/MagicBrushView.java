/*
 * Records finger strokes as lists of stamp centres and repaints every stamp of every stroke in
 * onDraw. ACTION_DOWN starts a stroke with the current brush, and ACTION_MOVE adds evenly spaced
 * stamps through stamp(), which appends to the newest stroke and moves lastX/lastY. undo drops the
 * newest stroke and clear drops them all; both redraw.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints a finger's path with the brush's shape repeated along it. While drawingDisabled is set it takes no
 * touch, so the views below it get them.
 */
public class MagicBrushView extends View {

    private static class Stroke {
        /**
         * Each stroke keeps the brush it began with, so setting another brush later leaves earlier
         * strokes as drawn.
         */
        final Bitmap brush;
        final List<float[]> points = new ArrayList<>();

        Stroke(Bitmap brush) {
            this.brush = brush;
        }
    }

    public boolean drawingDisabled = true;
    private final List<Stroke> strokes = new ArrayList<>();
    private Bitmap brush;
    private float lastX, lastY;

    public MagicBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMagicBrushRes(Bitmap brush) {
        this.brush = brush;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the gesture to the views below; a null brush is refused too, so no
        // stroke ever exists without a bitmap.
        if (drawingDisabled || brush == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            strokes.add(new Stroke(brush));
            stamp(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // one stamp every half a brush along the way, however far the finger went since the last event
            Stroke stroke = strokes.get(strokes.size() - 1);
            float step = Math.max(1, stroke.brush.getWidth() / 2f);
            // With a 40 px brush the step is 20, so a 50 px move gives 2 stamps, at 25 and 50 px
            // along, the last on the finger. A move shorter than one step stamps nothing and
            // leaves lastX/lastY behind, so short moves add up until a step is reached.
            int steps = (int) (Math.hypot(x - lastX, y - lastY) / step);
            float fromX = lastX, fromY = lastY;
            for (int i = 1; i <= steps; i++) {
                stamp(fromX + (x - fromX) * i / steps, fromY + (y - fromY) * i / steps);
            }
        }
        invalidate();
        return true;
    }

    private void stamp(float x, float y) {
        strokes.get(strokes.size() - 1).points.add(new float[]{x, y});
        lastX = x;
        lastY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            for (float[] point : stroke.points) {
                // Offsetting by half the brush's width and height centres each stamp on its point.
                canvas.drawBitmap(stroke.brush, point[0] - stroke.brush.getWidth() / 2f, point[1] - stroke.brush.getHeight() / 2f, null);
            }
        }
    }
}
