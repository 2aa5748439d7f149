/*
 * Follows new orders from the home screen to the grab card: NMainActivity, opened at a simulated
 * location, starts DialogService. The test runs that service and opens the GetuiDialogActivity
 * cards it starts while moving a fake clock through their wait and grab countdowns. runClockUntil
 * moves the main looper's clock on one second at a time, while short real sleeps let HTTP answers
 * arrive, and started() picks out one component's start from that loop. Every controller built
 * here is recorded in opened and taken down after the test, so no screen or service is left
 * subscribed to EventBus.
 */
package com.belredor.deliverydriver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.GetuiDialogActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.order.OrderFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class DialogServiceTest extends JobTest {

    /** Screens and the service this test opened: closed after it, so that none stays subscribed to EventBus. */
    private final List<Object> opened = new ArrayList<>();

    /**
     * Records the controller so that closeAll can take the screen down after the test.
     */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void closeAll() {
        // Services are destroyed directly; activities go through pause, stop and destroy so that
        // their teardown callbacks run.
        for (Object c : opened) {
            if (c instanceof ServiceController) {
                ((ServiceController<?>) c).destroy();
            } else {
                ((ActivityController<?>) c).pause().stop().destroy();
            }
        }
    }

    private NMainActivity openHome(double lat, double lng) throws Exception {
        loginAsDriver();
        // The location is set before the home screen opens, so its first order list uses it.
        simulateLocation(lat, lng);
        return open(NMainActivity.class, null);
    }

    /** Lets the clock run second by second (the timers) while HTTP answers arrive, until the condition holds. */
    private void runClockUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 90 clock seconds; after each one the condition is checked up to 15 times with 20
        // ms real sleeps, so HTTP threads can answer and their callbacks can run, about 27 s of
        // real time in the worst case.
        for (int s = 0; s < 90; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int ms = 0; ms < 300; ms += 20) {
                if (condition.getAsBoolean()) {
                    return;
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    /** The next start of the given component (other starts are passed over). */
    private Intent started(Class<?> cls, boolean service) throws InterruptedException {
        Intent[] found = new Intent[1];
        BooleanSupplier next = () -> {
            Intent i;
            // Consumes queued starts, skipping those for other components or with no component,
            // and stops at the first match.
            while ((i = service ? shadowOf(app()).getNextStartedService() : shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        };
        runClockUntil(cls.getSimpleName() + " to start", next);
        return found[0];
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void queuedOrdersSkipOtherCarsOpenTheCardCountDownAndGrab() throws Exception {
        // The home screen reads the server's order data when it opens, so DD20240601005's status
        // has to be set to 17 first.
        orderState("DD20240601005").addProperty("status", 17);
        // 司机就在订单 4（中面包车）的提货点：它排在最前，但车型不符，跳过
        NMainActivity main = openHome(22.5160, 114.0680);
        Intent firstList;
        // DialogService may be started more than once; the loop waits for the start that carries
        // firstIn, the first order list.
        do {
            firstList = started(DialogService.class, true);
        } while (!firstList.getBooleanExtra("firstIn", false));
        // This one service instance is kept running, so the old-order start below can reach it
        // with startId 2.
        ServiceController<DialogService> running = Robolectric.buildService(DialogService.class, firstList).create().startCommand(0, 1);
        opened.add(running);
        DialogService service = running.get();

        Intent card = started(GetuiDialogActivity.class, false);
        assertEquals("DD20240601001", card.getStringExtra("orderNum"));
        GetuiDialogActivity first = open(GetuiDialogActivity.class, card);
        assertEquals("距您2.5公里", text(first, R.id.mDistance));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().startsWith("抢单了实时单,距您2.5公里"));
        // 先等 waitGrabTimer（10+1 秒），再开始 15 秒的抢单倒计时；超时后订单作为旧单回到队列
        assertEquals(View.VISIBLE, first.findViewById(R.id.cutDown_view).getVisibility());
        runClockUntil("grab window", () -> first.findViewById(R.id.cutDown_view).getVisibility() == View.GONE);
        // Whether the timer shows 14 or 15 seconds depends on where the one-second steps fall.
        assertTrue(text(first, R.id.timer).matches("1[45]秒"));
        runClockUntil("window expired", first::isFinishing);
        // When the window runs out, DialogService is started again with the same order, flagged as
        // an old order.
        Intent again = started(DialogService.class, true);
        assertEquals("DD20240601001", again.getStringExtra("orderNum"));
        assertTrue(again.getBooleanExtra("isOldOrder", false));
        service.onStartCommand(again, 0, 2);

        // After the old order has been handed back, the service shows the next order in the queue,
        // DD20240601002.
        Intent next = started(GetuiDialogActivity.class, false);
        assertEquals("DD20240601002", next.getStringExtra("orderNum"));
        GetuiDialogActivity second = open(GetuiDialogActivity.class, next);
        second.findViewById(R.id.mKnock).performClick();
        waitUntil("grabbed", second::isFinishing);
        assertEquals("抢单成功，请等待中单结果", ShadowToast.getTextOfLatestToast());
        // A successful grab makes the server record this driver and status 5 for the order.
        assertEquals(ACCOUNT, orderState("DD20240601002").get("driver").getAsString());
        assertEquals(5, orderState("DD20240601002").get("status").getAsInt());
        // The home screen then switches to OrderFragment with the fourth indicator tab (index 3)
        // selected.
        waitUntil("grab log tab", () -> main.getSupportFragmentManager().findFragmentByTag("OrderFragment") != null
                && ((android.view.ViewGroup) main.findViewById(R.id.mOrderIndicator)).getChildAt(3).isSelected());
    }

    @Test
    public void grabIsRefusedWhenTakenOrWhileAnOrderIsUnpaid() throws Exception {
        NMainActivity main = openHome(22.5431, 114.0579);
        ListView lv = main.findViewById(R.id.common_lv);
        // The list fills in from the server, so it is polled until all 4 nearby orders are shown.
        waitUntil("nearby orders", () -> lv.getAdapter().getCount() == 4);

        lv.getAdapter().getView(0, null, lv).findViewById(R.id.mCheckDetail).performClick();
        GetuiDialogActivity taken = open(GetuiDialogActivity.class, nextActivity(GetuiDialogActivity.class));
        // The order is given to another driver on the server after its card has opened, so the
        // grab reaches the server and is refused there.
        orderState("DD20240601001").addProperty("status", 5);
        orderState("DD20240601001").addProperty("driver", "13900000000");
        taken.findViewById(R.id.mKnock).performClick();
        waitUntil("refused", taken::isFinishing);
        assertEquals("手慢了，订单已被抢", ShadowToast.getTextOfLatestToast());

        lv.getAdapter().getView(1, null, lv).findViewById(R.id.mCheckDetail).performClick();
        GetuiDialogActivity unpaid = open(GetuiDialogActivity.class, nextActivity(GetuiDialogActivity.class));
        // Status 13 on the driver's order DD20240601005 counts as an unpaid order; the grab is
        // stopped with a notice, and DD20240601002 keeps status 1.
        orderState("DD20240601005").addProperty("status", 13);
        unpaid.findViewById(R.id.mKnock).performClick();
        Dialog notice = dialog(R.id.title, "您有尚未收款的订单");
        assertFalse(unpaid.isFinishing());
        assertEquals(1, orderState("DD20240601002").get("status").getAsInt());
        // Confirming the notice finishes the card and brings the home screen to OrderFragment.
        notice.findViewById(R.id.ok_btn).performClick();
        assertTrue(unpaid.isFinishing());
        waitUntil("ongoing orders tab", () -> main.getSupportFragmentManager().findFragmentByTag("OrderFragment") instanceof OrderFragment);
    }
}
