package com.belredor.deliverydriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the seconds left as mm:ss (HH:mm:ss from one hour up), one step a second, and stops at 0.
 * A format, when given, wraps the time text, e.g. "剩余%s".
 */
public class CountdownTextView extends TextView {

    private String format;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (seconds > 0) {
                seconds--;
                show();
            }
            if (seconds > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String format, int seconds) {
        stop();
        this.format = format;
        this.seconds = Math.max(0, seconds);
        show();
    }

    /**
     * Starts counting after delayMillis.
     */
    public void start(int delayMillis) {
        stop();
        postDelayed(tick, delayMillis + 1000);
    }

    public void stop() {
        removeCallbacks(tick);
    }

    private void show() {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        String time = h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
        setText(format == null ? time : String.format(format, time));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
