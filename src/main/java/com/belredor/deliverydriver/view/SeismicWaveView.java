/*
 * Animates RINGS circles driven by one shared phase in [0, 1). Each frame the runnable advances
 * the phase, redraws and reposts itself. onDraw spaces the rings a third of a cycle apart, each
 * growing from the centre to half the shorter side while fading. start posts the first frame only
 * if not already running, and stop removes the pending frame and redraws blank.
 */
package com.belredor.deliverydriver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread from the centre and fade out while running (the on-duty wave). Each frame
 * waits handleDelay milliseconds.
 */
public class SeismicWaveView extends View {

    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int delay = 50;
    private float phase;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // At 0.02 per frame a cycle takes 50 frames, which is 2.5 s at the default 50 ms
            // delay.
            phase = (phase + 0.02f) % 1f;
            invalidate();
            postDelayed(this, delay);
        }
    };

    public SeismicWaveView(Context context) {
        super(context);
    }

    public SeismicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void handleDelay(int delay) {
        // Clamped to at least 1 ms, and it takes effect from the next repost.
        this.delay = Math.max(1, delay);
    }

    public void start() {
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Offsets each ring by i/3 of the cycle: at phase 0.5 the rings sit at 0.5, 0.833 and
            // 0.167 of full size.
            float f = (phase + (float) i / RINGS) % 1f;
            paint.setColor(0xFFFF8A00);
            // Alpha falls linearly from 153 (60% of 255) at the centre to 0 at the edge.
            paint.setAlpha((int) (255 * (1 - f) * 0.6f));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, paint);
        }
    }
}
