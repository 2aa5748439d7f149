/*
 * Checks the driver's order list: a ViewPager of MyOrderFragment pages, each holding a ListView,
 * switched by header tabs. Rows are read only after Robolectric populates the list. A row click is
 * checked to start the order detail with its order number. The second test recreates the activity
 * and checks that the restored first page still loads its orders.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyOrderActivityTest extends OrderJobTest {

    /**
     * Looks the page's fragment up with the adapter's getItem and returns its common_lv list. The
     * recreation test does not use this helper; it finds the fragment by its tag instead.
     */
    private ListView list(ViewPager vp, int page) {
        return ((MyOrderFragment) ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(page))
                .getView().findViewById(R.id.common_lv);
    }

    private String first(ListView lv, int id) {
        // populateItems lays out the rows, so getChildAt(0) has a view to read.
        shadowOf(lv).populateItems();
        return ((TextView) lv.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDriversOrdersByTabAndOpensOne() throws Exception {
        loginAsDriver();
        give("DD20240601002", 10);
        MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ViewPager vp = a.findViewById(R.id.viewpager);
        // The page's list is looked up afresh on every check, until its adapter holds one row.
        waitUntil("the first tab", () -> list(vp, 0).getAdapter().getCount() == 1);
        ListView picking = list(vp, 0);
        assertEquals("会展中心", first(picking, R.id.tv_item_text));
        assertEquals("立即", first(picking, R.id.tv_type));

        TextView tab1 = a.findViewById(R.id.detail_tv_01), tab2 = a.findViewById(R.id.detail_tv_02);
        assertTrue(tab1.isSelected());
        // Clicking the second header moves the pager to page 1 and moves the selected state from
        // the first header to the second.
        tab2.performClick();
        assertEquals(1, vp.getCurrentItem());
        assertTrue(tab2.isSelected());
        assertFalse(tab1.isSelected());
        waitUntil("the second tab", () -> list(vp, 1).getAdapter().getCount() == 1);
        assertEquals("华强北赛格广场", first(list(vp, 1), R.id.tv_item_text));

        // The first tab's only row belongs to DD20240601005, whose number the detail intent
        // carries.
        picking.performItemClick(picking.getChildAt(0), 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("DD20240601005", detail.getStringExtra("id"));
    }

    @Test
    public void aRecreatedScreenKeepsEachTabsOrders() throws Exception {
        loginAsDriver();
        give("DD20240601002", 10);
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
        c.recreate(); // 例如转屏：系统用无参构造重建各个标签
        ViewPager vp = c.get().findViewById(R.id.viewpager);
        MyOrderFragment tab = (MyOrderFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + vp.getId() + ":0");
        ListView picking = tab.getView().findViewById(R.id.common_lv);
        waitUntil("the first tab", () -> picking.getAdapter().getCount() == 1);
        assertEquals("会展中心", first(picking, R.id.tv_item_text));
    }
}
