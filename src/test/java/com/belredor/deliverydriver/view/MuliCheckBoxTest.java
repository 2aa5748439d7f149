/*
 * Tests that MuliCheckBox picks a state from where a tap lands along its width, and that it
 * notifies its listener only when the state changes.
 */
package com.belredor.deliverydriver.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MuliCheckBoxTest {

    /**
     * A down and an up at the same instant and at height 10 count as one tap at horizontal
     * position x.
     */
    private static void tap(MuliCheckBox box, float x) {
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void tapSelectsTheTouchedStateAndReportsOnlyChanges() {
        MuliCheckBox box = new MuliCheckBox(RuntimeEnvironment.getApplication());
        box.init(new int[]{android.R.drawable.btn_default, android.R.drawable.btn_default, android.R.drawable.btn_default});
        // With three states over a 300-pixel width, x=250 and x=299 fall in state 2, x=150 in
        // state 1 and x=10 in state 0.
        box.layout(0, 0, 300, 40);
        final List<Integer> changes = new ArrayList<>();
        box.setOnMuliCheckBoxListener(new MuliCheckBox.OnMuliCheckBoxListener() {
            @Override
            public void onChange(int status) {
                changes.add(status);
            }
        });

        tap(box, 250);
        tap(box, 299);
        tap(box, 150);
        assertEquals(1, box.getStatus());
        tap(box, 10);
        assertEquals(0, box.getStatus());
        // The second tap in state 2 is missing from the list, which shows that a repeat of the
        // current state is not reported.
        assertEquals(Arrays.asList(2, 1, 0), changes);
    }
}
