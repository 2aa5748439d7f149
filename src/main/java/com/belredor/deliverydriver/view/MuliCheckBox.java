/*
 * Holds the drawables loaded by init and an index, status, into them; onDraw stretches the
 * drawable at status over the whole view. onTouchEvent maps the x of each ACTION_UP to one of the
 * equal-width slices and clamps it. Only when the slice differs from status does it store the
 * slice, redraw and call the listener. status starts at 0, and until init runs the array is empty,
 * so touches are refused and nothing is drawn.
 */
package com.belredor.deliverydriver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A switch with one state per drawable given to init (drawn full size). A tap selects the state
 * whose equal-width part of the view was touched; the listener hears only real changes.
 */
public class MuliCheckBox extends View {

    public interface OnMuliCheckBoxListener {
        void onChange(int status);
    }

    /**
     * Empty until init runs, which makes onTouchEvent return false and onDraw draw nothing.
     */
    private Drawable[] drawables = new Drawable[0];
    private int status;
    private OnMuliCheckBoxListener listener;

    public MuliCheckBox(Context context) {
        super(context);
    }

    public MuliCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int[] drawableIds) {
        // Replaces the array but keeps status; if the new list is shorter, onDraw skips the stale
        // index until a tap picks a valid one.
        drawables = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            drawables[i] = ContextCompat.getDrawable(getContext(), drawableIds[i]);
        }
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    public void setOnMuliCheckBoxListener(OnMuliCheckBoxListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawables.length == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Scales x to a slice index: with 3 drawables on a 300 px wide view, x = 250 gives
            // 250*3/300 = 2.
            int touched = (int) (event.getX() * drawables.length / getWidth());
            // A release outside the view, such as past the right edge (giving 3 for 3 drawables),
            // is pulled back to the first or last slice.
            touched = Math.max(0, Math.min(drawables.length - 1, touched));
            if (touched != status) {
                status = touched;
                invalidate();
                if (listener != null) {
                    listener.onChange(status);
                }
            }
        }
        // Returns true for every event once drawables exist and the view has width, so the view
        // keeps receiving the gesture up to ACTION_UP.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (status < drawables.length && drawables[status] != null) {
            drawables[status].setBounds(0, 0, getWidth(), getHeight());
            drawables[status].draw(canvas);
        }
    }
}
