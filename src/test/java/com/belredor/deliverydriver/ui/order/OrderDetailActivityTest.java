/*
 * Opens the detail screen for DD20240601005 and checks its stops, goods and fee lines. It then
 * follows two actions: calling the shipper confirms the assignment, and the main button starts
 * transport. Server state is read through orderState after each action, and the activity is taken
 * through its full lifecycle at the end.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderDetailActivityTest extends OrderJobTest {

    @Test
    public void theAssignedOrderShowsItsStopsGoodsFeesAndShipperThenConfirmsAndGoesToTheSender() throws Exception {
        loginAsDriver();
        Intent start = new Intent(app(), OrderDetailActivity.class).putExtra("id", "DD20240601005");
        ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class, start).setup();
        OrderDetailActivity detail = screen.get();
        // The shipper name line serves as the signal that the order reply has been applied.
        waitUntil("the order", () -> text(detail, R.id.home_tv_name).equals("货主姓名:郑女士"));
        ViewGroup stops = detail.findViewById(R.id.ll_addr);
        // ll_addr holds one inflated row per stop; this order has two.
        assertEquals(2, stops.getChildCount());
        assertEquals("会展中心(5号馆)", ((TextView) stops.getChildAt(0).findViewById(R.id.mShortAddress)).getText().toString());
        assertEquals("梅林关", ((TextView) stops.getChildAt(1).findViewById(R.id.mShortAddress)).getText().toString());
        assertEquals("打印机", text(detail, R.id.goodsName));
        assertEquals("0.5方 0.1吨", text(detail, R.id.goodVolumn));
        assertEquals("￥52.00", text(detail, R.id.home_tv_custom));
        assertEquals("-￥5.20", text(detail, R.id.serverFee));
        assertEquals("￥45.80", text(detail, R.id.home_tv_total));
        assertEquals("前往提货点", text(detail, R.id.btn_sure));

        // 系统派单：拨打货主电话即确认接受指派
        detail.findViewById(R.id.home_tv_phone).performClick();
        assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());
        // The dial intent alone does not prove the assignment was confirmed, so the test waits for
        // the server to record confirmAssignFlag 2.
        waitUntil("assignment confirmed", () -> orderState("DD20240601005").get("confirmAssignFlag").getAsInt() == 2);

        detail.findViewById(R.id.btn_sure).performClick();
        assertEquals("DD20240601005", nextActivity(TransportActivity.class).getStringExtra("id"));
        // Going to the sender moves the order to status 6 and closes the detail screen.
        assertEquals(6, orderState("DD20240601005").get("status").getAsInt());
        assertTrue(detail.isFinishing());
        // Pausing, stopping and destroying runs the screen's teardown as part of the test.
        screen.pause().stop().destroy();
    }
}
