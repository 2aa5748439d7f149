/*
 * Tests the order tab of the main screen, which has four lists: ongoing orders, two further status
 * lists, and a log of grab attempts. Orders are given to the driver, and grab results written to
 * the driver's state, before any tab opens. This ordering matters because openTab logs in and
 * builds the main screen on its first call. Rows are built straight from the adapter and clicked,
 * and the intent each click starts is compared. The main screen is destroyed after each test.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

public class OrderFragmentTest extends OrderJobTest {

    private ActivityController<NMainActivity> controller;
    private NMainActivity main;

    @After
    public void close() {
        // controller stays null in a test that never opened a tab.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the order tab (tab 1 of the main screen) and then its tab 0-3; returns that list once loaded. */
    private ListView openTab(int tab, int rows) throws Exception {
        // The main screen is built once per test; later calls only switch the inner tab.
        if (main == null) {
            loginAsDriver();
            controller = Robolectric.buildActivity(NMainActivity.class).setup();
            main = controller.get();
            ((ViewGroup) main.findViewById(R.id.mHomeIndicator)).getChildAt(1).performClick();
            waitUntil("order tab", () -> main.findViewById(R.id.mOrderIndicator) != null);
        }
        ((ViewGroup) main.findViewById(R.id.mOrderIndicator)).getChildAt(tab).performClick();
        // A one-element array lets the lambda keep the list it found, since a lambda may only
        // capture effectively final locals.
        ListView[] lv = new ListView[1];
        // The list is looked up afresh inside mOrderFrame on every check. The wait ends only when
        // its adapter holds exactly rows entries.
        waitUntil(rows + " rows in tab " + tab, () -> (lv[0] = main.findViewById(R.id.mOrderFrame).findViewById(R.id.common_lv)) != null
                && lv[0].getAdapter().getCount() == rows);
        return lv[0];
    }

    private static String text(ListView lv, int position, int id) {
        // Inflates the row from the adapter with no recycled view, so rows can be read whether or
        // not the ListView has laid them out.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private Intent click(ListView lv, int position) {
        // Drains every activity started so far, so the nextActivity() call afterwards sees only
        // the one this click starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // 之前的启动（如定位权限请求）不算
        }
        // The position is passed as both position and row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return nextActivity();
    }

    @Test
    public void theFourListsShowTheDriversOrdersAndARowOpensItsScreen() throws Exception {
        give("DD20240601002", 6);
        // One order is marked paid and the next cancelled, and these two fill the one-row tabs 1
        // and 2.
        give("DD20240601003", 17).addProperty("isPay", true);
        give("DD20240601001", 3).addProperty("cancelled", true);
        JsonObject lost = new JsonObject(), won = new JsonObject();
        lost.addProperty("orderNum", "DD20240601004");
        lost.addProperty("result", 2);
        won.addProperty("orderNum", "DD20240601005");
        won.addProperty("result", 3);
        driver().add("grabs", new com.google.gson.JsonArray());
        driver().getAsJsonArray("grabs").add(won);
        // The won grab is added first, yet the log shows the lost one as row 0 and the won one as
        // row 1.
        driver().getAsJsonArray("grabs").add(lost);

        ListView ongoing = openTab(0, 2);
        assertEquals("待提货", text(ongoing, 0, R.id.mOrderInfo));
        Intent open = click(ongoing, 0);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("DD20240601005", open.getStringExtra("id"));

        assertEquals("车公庙天安数码城", text(openTab(1, 1), 0, R.id.mStartAddress));
        assertEquals("福田CBD卓越大厦", text(openTab(2, 1), 0, R.id.mStartAddress));

        ListView log = openTab(3, 2);
        assertEquals("未中单", text(log, 0, R.id.mOrderInfo));
        open = click(log, 1);
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("DD20240601005", open.getStringExtra("id"));
        // A lost grab cannot be opened: clicking it only shows a toast and starts no activity.
        log.performItemClick(log.getAdapter().getView(0, null, log), 0, 0);
        assertEquals("只有恭喜中单的记录才能查看订单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aRowOpensTheScreenForItsStatusPayerAndPayment() throws Exception {
        // A deep copy of DD20240601001 under a new number gives a sixth order with the same seeded
        // fields. The status 6 and driver given to the original afterwards do not carry over to
        // the copy.
        JsonObject extra = orderState("DD20240601001").deepCopy();
        extra.addProperty("orderNum", "DD20240601006");
        server.state().getAsJsonArray("orders").add(extra);
        give("DD20240601001", 6);
        give("DD20240601002", 7);
        give("DD20240601003", 9).addProperty("payer", 1);
        give("DD20240601004", 9).addProperty("payer", 2);
        // Only the original DD20240601005 gets payType 3. The copy DD20240601006 has the same
        // status 13 and payer 2, but keeps the payment type copied from DD20240601001.
        give("DD20240601005", 13).addProperty("payer", 2);
        orderState("DD20240601005").addProperty("payType", 3);
        give("DD20240601006", 13).addProperty("payer", 2);

        ListView ongoing = openTab(0, 6);
        // A TreeMap keys the results by order number, so the comparison does not depend on the
        // list's row order.
        Map<String, String> opened = new TreeMap<>();
        for (int i = 0; i < 6; i++) {
            Intent open = click(ongoing, i);
            // getShortClassName yields ".ui.order.X", and stripping that prefix leaves the bare
            // class name.
            opened.put(open.getStringExtra("id"), open.getComponent().getShortClassName().replace(".ui.order.", ""));
        }
        // Status 6 opens transport and 7 opens loading. At status 9, payer 1 opens the collect
        // screen but payer 2 opens transport. At status 13 with payer 2, payType 3 opens the
        // receipt screen, while the copied payment type opens the collect screen.
        assertEquals("{DD20240601001=TransportActivity, DD20240601002=LoadingActivity, DD20240601003=PayViewActivity2, "
                + "DD20240601004=TransportActivity, DD20240601005=OrderPayedActivity, DD20240601006=PayViewActivity2}", opened.toString());
    }
}
