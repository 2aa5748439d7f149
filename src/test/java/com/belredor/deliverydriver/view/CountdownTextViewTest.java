/*
 * Robolectric tests of CountdownTextView whose ticks run on the main looper's simulated clock.
 * Each test attaches the view to an activity, sets the seconds and an optional format with init,
 * calls start, then advances time with idleFor and reads the rendered text.
 */
package com.belredor.deliverydriver.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountdownTextViewTest {

    private CountdownTextView attached() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CountdownTextView view = new CountdownTextView(activity);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void countsDownEverySecondUntilStopped() {
        CountdownTextView view = attached();
        view.init(null, 3601);
        assertEquals("01:00:01", view.getText().toString());
        view.start(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 3601 seconds minus two ticks is 3599, which renders without an hours field once the
        // count is under an hour.
        assertEquals("59:59", view.getText().toString());
        view.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("59:59", view.getText().toString());
    }

    @Test
    public void endsAtZeroInTheGivenFormat() {
        CountdownTextView view = attached();
        view.init("剩余%s", 2);
        view.start(0);
        // Ten seconds is far past the two-second count, so this checks that the text stops at
        // 00:00 inside the %s slot of the format.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("剩余00:00", view.getText().toString());
    }
}
