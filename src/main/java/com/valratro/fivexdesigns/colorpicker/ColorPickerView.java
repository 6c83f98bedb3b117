/*
 * Builds its dots in onSizeChanged, draws them in onDraw and selects the dot nearest a touch. The
 * view is square, taking its width as its height. Wheel type, density and initial colour are read
 * only in onSizeChanged, so they shape the wheel only if they are set before it is sized.
 * Selecting a dot stores its colour and tells the listener.
 */
package com.valratro.fivexdesigns.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of colour dots in `density` rings: the hue goes round the wheel and the saturation grows outwards.
 * With FLOWER the dots grow towards the rim, with CIRCLE they are all one size. A touch selects the nearest dot.
 */
public class ColorPickerView extends View {

    public enum WheelType {
        FLOWER, CIRCLE
    }

    private static class Dot {
        final float x, y, radius;
        final int color;

        Dot(float x, float y, float radius, int color) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.color = color;
        }
    }

    private final List<Dot> dots = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelType wheelType = WheelType.FLOWER;
    private int density = 8;
    private int selectedColor = Color.WHITE;
    private Dot selectedDot;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WheelType wheelType) {
        this.wheelType = wheelType;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setInitialColor(int color) {
        selectedColor = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.onColorSelectedListener = onColorSelectedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: the view is made as tall as the width it is given.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        dots.clear();
        float cx = w / 2f, cy = h / 2f;
        // For a 400 px view with 8 rings: cx is 200, unit is 200/16 = 12.5, and the outer ring's
        // radius is 175, two units inside the edge so its dots fit.
        float unit = Math.min(cx, cy) / (2 * density);
        float wheelRadius = Math.min(cx, cy) - 2 * unit;
        for (int ring = 0; ring < density; ring++) {
            // Ring 0 sits at the centre with saturation 0, which is white at full value, and the
            // last ring has saturation 1.
            float saturation = ring / (float) (density - 1);
            float ringRadius = saturation * wheelRadius;
            // FLOWER dots grow from half a unit at the centre to 1.5 units on the outer ring;
            // CIRCLE dots are all 0.9 units.
            float dotRadius = wheelType == WheelType.FLOWER ? unit * (0.5f + saturation) : unit * 0.9f;
            // Roughly one dot per two units of circumference: in the 400 px example the outer ring
            // gets π·175/12.5 ≈ 43.98, so 43 dots, and the centre ring gets the minimum of 1.
            int count = Math.max(1, (int) (Math.PI * ringRadius / unit));
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                int color = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), saturation, 1f});
                // y is subtracted because screen y points down, so the hue runs anticlockwise.
                dots.add(new Dot(cx + (float) Math.cos(angle) * ringRadius, cy - (float) Math.sin(angle) * ringRadius, dotRadius, color));
            }
        }
        // the initial colour is preselected: the dot where its hue and saturation lie
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        double angle = Math.toRadians(hsv[0]);
        // Puts the colour where its hue and saturation would lie on the wheel and takes the
        // nearest dot; brightness is ignored, so a dark colour selects the full-brightness dot of
        // the same hue and saturation.
        selectedDot = nearest(cx + (float) Math.cos(angle) * hsv[1] * wheelRadius, cy - (float) Math.sin(angle) * hsv[1] * wheelRadius);
    }

    private Dot nearest(float x, float y) {
        Dot best = null;
        for (Dot dot : dots) {
            // A linear search over every dot; with no dots it returns null, and on a tie the
            // earlier dot wins.
            if (best == null || Math.hypot(dot.x - x, dot.y - y) < Math.hypot(best.x - x, best.y - y)) {
                best = dot;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (Dot dot : dots) {
            paint.setColor(dot.color);
            canvas.drawCircle(dot.x, dot.y, dot.radius, paint);
        }
        if (selectedDot != null) {
            paint.setStyle(Paint.Style.STROKE);
            // A black ring, a third of the dot's radius wide, marks the selected dot.
            paint.setStrokeWidth(selectedDot.radius / 3);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(selectedDot.x, selectedDot.y, selectedDot.radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, moves included, selects and notifies again, so dragging runs through
        // the colours; returning true keeps the rest of the gesture coming here.
        Dot dot = nearest(event.getX(), event.getY());
        if (dot != null) {
            selectedDot = dot;
            selectedColor = dot.color;
            if (onColorSelectedListener != null) {
                onColorSelectedListener.onColorSelected(selectedColor);
            }
            invalidate();
        }
        return true;
    }
}
