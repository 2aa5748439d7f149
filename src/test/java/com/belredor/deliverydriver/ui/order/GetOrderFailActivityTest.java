/*
 * Each fresh activity must leave the shared static flag cleared, and each way of closing must set
 * it again. Timing is driven by idling the main looper, not by real time.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** 抢单失败弹窗：“知道了”或 10 秒后关闭，关闭时放开下一个弹窗（Config.iscloseDialog）。 */
public class GetOrderFailActivityTest extends JobTest {

    @Test
    public void closesOnTheButtonOrAfterTenSeconds() {
        GetOrderFailActivity a = Robolectric.buildActivity(GetOrderFailActivity.class).setup().get();
        assertFalse(Config.iscloseDialog);
        // The button is reached by position: the second child of the page inside base_content.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(R.id.base_content)).getChildAt(0);
        page.getChildAt(1).performClick();
        assertTrue(a.isFinishing());
        assertTrue(Config.iscloseDialog);

        GetOrderFailActivity b = Robolectric.buildActivity(GetOrderFailActivity.class).setup().get();
        assertFalse(Config.iscloseDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(b.isFinishing());
        // Nine seconds leave the dialog open and two more close it, so the timeout falls between 9
        // and 11 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(b.isFinishing());
        assertTrue(Config.iscloseDialog);
    }
}
