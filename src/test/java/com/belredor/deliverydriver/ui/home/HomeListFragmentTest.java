/*
 * Robolectric tests of the home (grab-order) screen of NMainActivity, run against the fake server
 * state that JobTest provides. Each test logs in, fakes a GPS position and builds the activity
 * through the controller field, which close() tears down after the test. The tests then drive the
 * UI with synthetic touch events from touch, tap and drag. They poll with waitUntil until either
 * the views or the server's driver record show the change. The first test covers the duty switch,
 * today's summary, the unpaid banner and the marquee; the second covers nearby-order distances,
 * pull-to-refresh, load-more and the order card.
 */
package com.belredor.deliverydriver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.GetuiDialogActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.order.OrderFragment;
import com.belredor.deliverydriver.ui.order.PayViewActivity2;
import com.belredor.deliverydriver.view.MuliCheckBox;
import com.belredor.deliverydriver.view.PullToRefreshView;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric qualifier for a screen 1000dp tall; the list and pull-to-refresh geometry used by
 * drag and canScrollVertically depends on this height.
 */
@Config(qualifiers = "h1000dp")
public class HomeListFragmentTest extends JobTest {

    /**
     * Set only by openHome; close() dereferences it, so every test must call openHome or the
     * teardown throws NullPointerException.
     */
    private ActivityController<NMainActivity> controller;

    @After
    public void close() {
        // Runs the remaining lifecycle callbacks so nothing from one activity carries into the
        // next test.
        controller.pause().stop().destroy();
    }

    /** 登录后打开主界面（抢单页），定位在 lat/lng */
    private NMainActivity openHome(double lat, double lng) throws Exception {
        // Login and the faked location come before setup(), so the activity already sees them in
        // its first lifecycle callbacks.
        loginAsDriver();
        simulateLocation(lat, lng);
        controller = Robolectric.buildActivity(NMainActivity.class).setup();
        return controller.get();
    }

    /**
     * Builds a one-pointer event whose down time and event time are both "now" and dispatches it
     * straight to the view, bypassing any input pipeline.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * The switch picks its state from where along its width it is touched; the test maps 0.5 to
     * assign mode, 0.9 to off duty and 0.1 back to grab mode, pressing 5px below the top edge.
     */
    private static void tap(MuliCheckBox box, float fraction) {
        touch(box, MotionEvent.ACTION_DOWN, box.getWidth() * fraction, 5);
        touch(box, MotionEvent.ACTION_UP, box.getWidth() * fraction, 5);
    }

    /** 在下拉刷新控件上拖动：dy > 0 下拉刷新，dy < 0 上拉加载 */
    private static void drag(PullToRefreshView p2rv, float dy) {
        // A pull-down starts 10px below the top and a pull-up 10px above the bottom, so the whole
        // gesture stays inside the view; for example, dy = 400 moves from y = 10 to 410 in ten
        // 40px steps.
        float y = dy > 0 ? 10 : p2rv.getHeight() - 10;
        touch(p2rv, MotionEvent.ACTION_DOWN, 50, y);
        for (int i = 1; i <= 10; i++) {
            touch(p2rv, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10);
        }
        touch(p2rv, MotionEvent.ACTION_UP, 50, y + dy);
    }

    /**
     * Inflates a fresh row from the adapter (no convertView) instead of reading on-screen
     * children, so it works for any position; the id must name a TextView.
     */
    private static String rowText(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void dutySwitchesReachTheServerAndTheSummaryAndUnpaidBannerShow() throws Exception {
        // Seeds one finished, paid order owned by this driver with finishTime set to now, which
        // the summary should count as "1". It also seeds one order at status 13, which should
        // raise the unpaid banner.
        JsonObject done = orderState("DD20240601003"), unpaid = orderState("DD20240601005");
        done.addProperty("driver", ACCOUNT);
        done.addProperty("status", 17);
        done.addProperty("isPay", true);
        done.addProperty("finishTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        unpaid.addProperty("status", 13);
        NMainActivity main = openHome(22.5431, 114.0579);
        TextView finished = main.findViewById(R.id.mOrderNum), state = main.findViewById(R.id.mWorkStatus);
        View banner = main.findViewById(R.id.unPayView);
        // Just opening the home screen must put the driver on duty on the server (workStatus Y)
        // while assignFlag stays N.
        waitUntil("summary and duty", () -> "1".contentEquals(finished.getText()) && banner.getVisibility() == View.VISIBLE
                && "Y".equals(driver().get("workStatus").getAsString()));
        assertEquals("N", driver().get("assignFlag").getAsString());
        // 跑马灯的第二行“您当前有正在进行的订单 >>”打开当前订单（待收款）的页面
        View marquee = main.findViewById(R.id.vmLayout);
        assertEquals(View.VISIBLE, marquee.getVisibility());
        // Advancing the main looper 3 seconds lets the marquee move on, so its first child holds
        // the in-progress line checked next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View row = ((android.view.ViewGroup) marquee).getChildAt(0);
        assertEquals("您当前有正在进行的订单 >>", ((TextView) row.findViewById(R.id.orderStatusTex)).getText().toString());
        row.performClick();
        // The marquee row leads to the payment screen for the status-13 order, not the finished
        // one.
        assertEquals("DD20240601005", nextActivity(PayViewActivity2.class).getStringExtra("id"));

        MuliCheckBox box = main.findViewById(R.id.mWordCheck);
        tap(box, 0.5f);
        waitUntil("assign mode", () -> "Y".equals(driver().get("assignFlag").getAsString()));
        assertEquals("抢单指派", state.getText().toString());
        tap(box, 0.9f);
        waitUntil("off duty", () -> "N".equals(driver().get("workStatus").getAsString()));
        assertEquals("收车下班", state.getText().toString());
        // Going off duty also stops DialogService, which shows up as the next stopped service.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals("com.belredor.deliverydriver.service.DialogService", stopped.getComponent().getClassName());
        // A pull-down while off duty must not refresh; it only toasts.
        drag(main.findViewById(R.id.p2rv), 400);
        assertEquals("亲，已经收车下班了！", ShadowToast.getTextOfLatestToast());
        tap(box, 0.1f);
        waitUntil("grab mode", () -> "Y".equals(driver().get("workStatus").getAsString())
                && "N".equals(driver().get("assignFlag").getAsString()));

        // The banner's toGoing button switches to the order tab, found by its fragment tag.
        main.findViewById(R.id.toGoing).performClick();
        waitUntil("order tab", () -> main.getSupportFragmentManager().findFragmentByTag("OrderFragment") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("OrderFragment") instanceof OrderFragment);
        main.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void nearbyOrdersShowDistancesRefreshLoadMoreAndOpenTheCard() throws Exception {
        // 再加 10 个较远的订单：附近订单共 14 个，每页 10 个
        for (int i = 0; i < 10; i++) {
            // Deep copies of the first order get numbers DD2024060110i and start latitudes 22.60,
            // 22.61 … 22.69, all farther from the driver than the seeded orders.
            JsonObject o = orderState("DD20240601001").deepCopy();
            o.addProperty("orderNum", "DD2024060110" + i);
            o.getAsJsonObject("startAddress").addProperty("lat", 22.60 + i * 0.01);
            server.state().getAsJsonArray("orders").add(o);
        }
        NMainActivity main = openHome(22.5431, 114.0579);
        ListView lv = main.findViewById(R.id.common_lv);
        // Both the count and the distance prefix are awaited, because rows can be in the adapter
        // before their distance text is filled in.
        waitUntil("first page with distances", () -> lv.getAdapter().getCount() == 10
                && rowText(lv, 1, R.id.mOrderInfo).startsWith("距您"));
        // 1000 米以内显示整数米，以上换成公里、一位小数
        assertEquals("距您733米　运费￥63.0", rowText(lv, 0, R.id.mOrderInfo));
        // Worked example of the rule: 733 m stays whole metres, while about 3.1 km switches to
        // kilometres with one decimal.
        assertEquals("距您3.1公里　运费￥76.0", rowText(lv, 1, R.id.mOrderInfo));

        // 别的司机抢走了最近的一单，下拉刷新后它不在列表里了
        orderState("DD20240601001").addProperty("status", 5);
        PullToRefreshView p2rv = main.findViewById(R.id.p2rv);
        drag(p2rv, 400);
        // The count stays 10 because one far order moves up to fill the first page; the new top
        // row is the next-nearest order's start address.
        waitUntil("refreshed", () -> lv.getAdapter().getCount() == 10
                && "华强北赛格广场".equals(rowText(lv, 0, R.id.mStartAddress)));

        // Selects the last row and lets layout run, then asserts the list is at its end, so the
        // upward drag loads more instead of scrolling.
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(!lv.canScrollVertically(1));
        drag(p2rv, -400);
        // 13 is the original 14 minus the order taken by another driver.
        waitUntil("second page", () -> lv.getAdapter().getCount() == 13);

        // The detail button opens the order card for the first row's order, flagged as coming from
        // a check.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.mCheckDetail).performClick();
        Intent card = nextActivity(GetuiDialogActivity.class);
        assertEquals("DD20240601002", card.getStringExtra("orderNum"));
        assertTrue(card.getBooleanExtra("from_check", false));
    }
}
