/*
 * Sets the order's status, grants fine location and opens one of two order screens. After a
 * location fix is simulated, it clicks that screen's navigation control, builds the navigation
 * screen it started, and waits for route planning. The route must start at the simulated fix and
 * end at the order's first address.
 */
package com.belredor.deliverydriver.ui.order.AMapNav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.belredor.deliverydriver.ui.order.TransportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** Without the AMap app installed, both order screens navigate in-app from the driver's fix to the stop. */
public class AMapNaviViewActivityTest extends JobTest {

    private static final String ORDER = "DD20240601005";

    /**
     * Sets the order status before building the screen so that it loads with it; transport uses 6
     * and order detail uses 5.
     */
    private <T extends Activity> T open(Class<T> screen, int status) throws Exception {
        loginAsDriver();
        orderState(ORDER).addProperty("status", status);
        // Granting fine location lets the screen use the simulated fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(screen, new Intent().putExtra("id", ORDER)).setup().get();
    }

    /** The navigation screen started next plans the route from the fix to the order's start address. */
    private void assertNavigatesToStart() {
        Intent nav = nextActivity(AMapNaviViewActivity.class);
        // A one-element array lets the listener write the route count from inside the anonymous
        // class.
        final int[] routes = new int[1];
        AMapNaviListener planned = new AMapNaviListener() {
            @Override
            public void onInitNaviSuccess() {
            }

            @Override
            public void onCalculateRouteSuccess(int[] routeIds) {
                routes[0] = routeIds.length;
            }
        };
        // Registered before the navigation screen is built, so a route calculated during setup is
        // not missed.
        AMapNavi.getInstance(app()).addAMapNaviListener(planned);
        AMapNaviViewActivity a = Robolectric.buildActivity(AMapNaviViewActivity.class, nav).setup().get();
        waitUntil("the route", () -> routes[0] > 0);
        // The listener is removed again because it was added to the instance AMapNavi.getInstance
        // returns, not to this screen.
        AMapNavi.getInstance(app()).removeAMapNaviListener(planned);
        // sList is the start point, equal to the simulated fix; eList is the order's start
        // address.
        assertEquals(22.54, a.sList.get(0).getLatitude(), 1e-9);
        assertEquals(114.06, a.sList.get(0).getLongitude(), 1e-9);
        assertEquals(22.5333, a.eList.get(0).getLatitude(), 1e-9);
        assertEquals(114.0555, a.eList.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void transportNavigation() throws Exception {
        TransportActivity t = open(TransportActivity.class, 6);
        // The title bar's right button becomes visible once the order has loaded, so the fix is
        // simulated only after that.
        waitUntil("the order", () -> t.findViewById(R.id.title_view_tv_right).getVisibility() == View.VISIBLE);
        simulateLocation(22.54, 114.06);
        ArrayList<View> found = new ArrayList<>();
        // Finds the navigation control by its text, the first view reading 导航.
        t.getWindow().getDecorView().findViewsWithText(found, "导航", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertNavigatesToStart();
    }

    @Test
    public void orderDetailNavigation() throws Exception {
        OrderDetailActivity d = open(OrderDetailActivity.class, 5);
        ViewGroup rows = d.findViewById(R.id.ll_addr);
        // Address rows appear after the order loads; the first row's tv_lead starts navigation to
        // the start address.
        waitUntil("the addresses", () -> rows.getChildCount() > 0);
        simulateLocation(22.54, 114.06);
        rows.getChildAt(0).findViewById(R.id.tv_lead).performClick();
        assertNavigatesToStart();
    }
}
