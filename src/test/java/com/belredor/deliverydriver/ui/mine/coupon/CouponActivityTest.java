/*
 * Checks the coupon screen opened without extras: it lists the driver's coupon, refuses an empty
 * exchange code, accepts a code padded with spaces and puts the new coupon first, then refuses the
 * same code a second time without adding a row.
 */
package com.belredor.deliverydriver.ui.mine.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CouponActivityTest extends JobTest {

    /**
     * Populates the ListView's child views first, since Robolectric does not lay them out and
     * getChildAt would otherwise find no row.
     */
    private String row(ListView lv, int i, int id) {
        shadowOf(lv).populateItems();
        return ((TextView) lv.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsCouponsAndExchangesAShareCodeOnce() throws Exception {
        loginAsDriver();
        // 由“我的”侧栏（MineCenterFragment）不带参数打开
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv);
        // The list fills only after the request returns, so the test waits for the single coupon.
        waitUntil("the coupons", () -> lv.getAdapter().getCount() == 1);
        assertEquals("\uffe510", row(lv, 0, R.id.tv_price));
        assertEquals("新司机油费券", row(lv, 0, R.id.tv_notice));

        a.findViewById(R.id.bt_dh).performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());

        EditText code = a.findViewById(R.id.et);
        // The surrounding spaces check that the padded code is still accepted.
        code.setText(" HD0618 ");
        a.findViewById(R.id.bt_dh).performClick();
        waitUntil("the new coupon", () -> lv.getAdapter().getCount() == 2);
        assertEquals("兑换成功!", ShadowToast.getTextOfLatestToast());
        // After the exchange the new coupon is at index 0, ahead of the earlier one.
        assertEquals("\uffe520", row(lv, 0, R.id.tv_price));
        assertEquals("618活动券", row(lv, 0, R.id.tv_notice));

        // The code is still in the field, so this click submits the same code again.
        a.findViewById(R.id.bt_dh).performClick();
        waitUntil("refused", () -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, lv.getAdapter().getCount());
    }
}
