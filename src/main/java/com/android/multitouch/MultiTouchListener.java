package com.android.multitouch;

import android.view.MotionEvent;
import android.view.View;

/** One finger drags the view, two fingers scale and turn it; every event is handed to the callback too. */
public class MultiTouchListener implements View.OnTouchListener {
    private final MultiTouchCallback callback;
    private float downX, downY;
    private float startSpan, startAngle, startScale, startRotation;

    public MultiTouchListener(MultiTouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The callback sees every event first, whatever the gesture then does with it.
        callback.onTouchEvent(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // the span and angle between the fingers as the parent sees them, whatever the view's scale and turn
                startSpan = span(event) * view.getScaleX();
                startAngle = angle(event) + view.getRotation();
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    // the finger's move in the view's own coordinates, turned into the parent's: the view follows
                    // it, so the finger stays on the same point of the view
                    float[] move = {event.getX() - downX, event.getY() - downY};
                    // At scale 2, a 10-pixel move in the view is 20 in the parent.
                    view.getMatrix().mapVectors(move);
                    view.setTranslationX(view.getTranslationX() + move[0]);
                    view.setTranslationY(view.getTranslationY() + move[1]);
                } else if (startSpan > 0) {
                    // Start span 100 at scale 1 with fingers now 150 apart gives 1.5; at 1.5 the
                    // same fingers still give 1.5, so the scale holds steady.
                    float scale = startScale * span(event) * view.getScaleX() / startSpan;
                    float rotation = startRotation + angle(event) + view.getRotation() - startAngle;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(rotation);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on dragging from where it is
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Later events index the staying finger as 0, so taking its point now keeps the
                // next drag from jumping.
                downX = event.getX(stays);
                downY = event.getY(stays);
                break;
        }
        // Every event is taken, so the view gets the rest of each gesture.
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
