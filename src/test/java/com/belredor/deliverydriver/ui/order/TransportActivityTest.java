/*
 * Exercises the in-transit screen against the server object's order record. Each test edits that
 * record directly (status, present, cancelled) to put the order in the wanted state before opening
 * the screen again. standAt writes the driver's position into shared preferences, and open() waits
 * for the order detail answer to fill one of the two models. The tests cover the arrival sequence
 * from pickup through each stop, the three refusal codes, and changing the destination through
 * ChangePointActivity and AddressSearchActivity with Geocoder replaced by ShenzhenGeocoder.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.data.SearchLocation;
import com.belredor.deliverydriver.ui.order.AMapNav.AMapNaviViewActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TransportActivityTest extends OrderJobTest {

    /** 一个途经点（罗湖万象城）和终点（东门老街）的订单 */
    private static final String ORDER = "DD20240601002";

    /** 司机所在位置（app 从 SP 的 latitude/longitude 读） */
    private void standAt(JsonObject place) {
        // Coordinates are stored as strings, read with getAsString from the JSON point.
        sp().setStringData("latitude", place.get("lat").getAsString());
        sp().setStringData("longitude", place.get("lng").getAsString());
    }

    private TransportActivity open() {
        Intent i = new Intent(app(), TransportActivity.class).putExtra("id", ORDER);
        TransportActivity t = Robolectric.buildActivity(TransportActivity.class, i).setup().get();
        // Either model being non-null is taken as the sign that the detail answer has been
        // applied.
        waitUntil("simpledetail", () -> t.goToSenderModel != null || t.transportModel != null);
        return t;
    }

    @Test
    public void arrivesAtSenderThenAtEachDestination() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 6);
        // At status 6 the driver stands at the pickup, so the arrival is accepted: LoadingActivity
        // opens and the order goes to 7.
        standAt(o.getAsJsonObject("startAddress"));
        TransportActivity t = open();
        assertEquals("前往提货点", title(t));
        t.findViewById(R.id.btn_sure).performClick();
        nextActivity(LoadingActivity.class);
        assertEquals(7, o.get("status").getAsInt());

        // Setting status 10 with present 1 puts the order at the first stop; one waypoint plus the
        // end address makes two stops, hence 目的地1/2.
        o.addProperty("status", 10);
        o.addProperty("present", 1);
        standAt(o.getAsJsonArray("wayPoints").get(0).getAsJsonObject());
        TransportActivity t2 = open();
        Button sure = t2.findViewById(R.id.btn_sure);
        assertEquals("到达目的地1", sure.getText().toString());
        assertEquals("目的地1/2", text(t2, R.id.pointStatusName));
        sure.performClick();
        // Arrival at a stop shows twice: the button turns into 卸货完毕 and transportModel reports
        // isArrive.
        waitUntil("arrived at stop 1", () -> "卸货完毕".equals(sure.getText().toString()) && t2.transportModel.isArrive());
        sure.performClick();
        // Unloading at a stop that is not the last keeps this screen open and moves the button on
        // to 到达目的地2.
        waitUntil("stop 2", () -> "到达目的地2".equals(sure.getText().toString()));
        standAt(o.getAsJsonObject("endAddress"));
        // At the last stop the arrival opens LoadingActivity instead, the order goes to 11 and the
        // screen finishes.
        sure.performClick();
        nextActivity(LoadingActivity.class);
        assertEquals(11, o.get("status").getAsInt());
        assertTrue(t2.isFinishing());

        // opened again at status 11, the main button still reports the arrival (which is refused now)
        TransportActivity t3 = open();
        t3.findViewById(R.id.btn_sure).performClick();
        waitUntil("the refusal", () -> "订单状态已变更，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusalsOfTheArrivalSteps() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 6);
        // Standing at the end address while the order is still at status 6 puts the driver away
        // from the pickup, which brings up the distance warning.
        standAt(o.getAsJsonObject("endAddress"));
        TransportActivity t = open();
        // 4030002：离提货点太远，警告；“还没到”什么也不改
        t.findViewById(R.id.btn_sure).performClick();
        Dialog warning = alert("您距离提货点还有");
        warning.findViewById(R.id.ok_btn).performClick();
        assertFalse(warning.isShowing());
        assertEquals(6, o.get("status").getAsInt());

        // 4030001：订单已取消，转到订单详情
        server.cancelOrder(ORDER);
        t.findViewById(R.id.btn_sure).performClick();
        assertEquals(ORDER, nextActivity(OrderDetailActivity.class).getStringExtra("id"));
        assertTrue(t.isFinishing());

        // 4030000：不在目的地，警告后由司机确认“已到达”强制到达
        o.addProperty("cancelled", false);
        o.addProperty("status", 10);
        o.addProperty("present", 1);
        TransportActivity t2 = open();
        t2.findViewById(R.id.btn_sure).performClick();
        // In this dialog, cancel_btn is the button that confirms the arrival anyway.
        alert("您距离目的地还有").findViewById(R.id.cancel_btn).performClick();
        Button sure = t2.findViewById(R.id.btn_sure);
        waitUntil("forced arrival", () -> "卸货完毕".equals(sure.getText().toString()));
        // The forced arrival is recorded on the server as isArrive true.
        assertTrue(o.get("isArrive").getAsBoolean());
    }

    /** 地理编码服务：这台设备在深圳，搜什么都在南山区文心五路 */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Builds an address at the given coordinates with province, city and district filled in;
         * the search screen waits for its city, 深圳市.
         */
        static Address place(double lat, double lng) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            a.setSubLocality("南山区");
            a.setLatitude(lat);
            a.setLongitude(lng);
            return a;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Collections.singletonList(place(lat, lng));
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            Address a = place(22.5170, 113.9380);
            a.setFeatureName(name);
            a.setThoroughfare("文心五路33号");
            listener.onGeocode(Collections.singletonList(a));
        }
    }

    @Test
    @Config(shadows = ShenzhenGeocoder.class)
    public void changesTheDestinationAndNavigates() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 10);
        // present 2 points at the second stop, the end address, which ChangePointActivity later
        // shows as the former point.
        o.addProperty("present", 2);
        TransportActivity t = open();
        byText(t, "导航").performClick();
        // Both navigation buttons open AMapNaviViewActivity with the destination's lat and lng
        // extras; each call checks one of them within 1e-9.
        assertEquals(22.5480, nextActivity(AMapNaviViewActivity.class).getDoubleExtra("lat", 0), 1e-9);
        byText(t, "应用内导航").performClick();
        assertEquals(114.1200, nextActivity(AMapNaviViewActivity.class).getDoubleExtra("lng", 0), 1e-9);

        t.findViewById(R.id.changePoint).performClick();
        ChangePointActivity change = Robolectric.buildActivity(ChangePointActivity.class, nextActivity(ChangePointActivity.class)).setup().get();
        assertEquals("东门老街(罗湖区解放路东门步行街)", text(change, R.id.former_point));
        byText(change, "确认修改").performClick();
        // Confirming before a new point is chosen is refused with a toast.
        assertEquals("请先选择新的目的地", ShadowToast.getTextOfLatestToast());

        ((View) change.findViewById(R.id.change_point).getParent()).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(change).getNextStartedActivityForResult();
        // The location is set before the search screen starts; the wait below checks the city it
        // resolves into strCity.
        simulateLocation(22.54, 114.06);
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, toSearch.intent).setup().get();
        waitUntil("the city", () -> "深圳市".equals(search.strCity));
        ((AutoCompleteTextView) search.findViewById(R.id.act_search)).setText("海岸城");
        ListView tips = search.findViewById(R.id.mPoiInfoList);
        // The tips list fills after the text changes, so the test waits for its single entry.
        waitUntil("input tips", () -> tips.getAdapter().getCount() == 1);
        tips.performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities on its own, so the search screen's
        // result code and intent are handed back to ChangePointActivity by hand.
        shadowOf(change).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        byText(change, "确认修改").performClick();
        // The new destination appears on the transport screen t, which is still open, and the
        // server's endAddress takes the new name.
        waitUntil("the new destination", () -> text(t, R.id.pointAddress).startsWith("海岸城("));
        assertEquals("海岸城", o.getAsJsonObject("endAddress").get("addressName").getAsString());
        assertTrue(change.isFinishing());

        // 搜索历史留在 LitePal 里，下次打开即列出
        AddressSearchActivity again = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.mhistoryList);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        // Picking a history entry returns a SearchLocation under RESULT_POIINFO.
        SearchLocation picked = (SearchLocation) shadowOf(again).getResultIntent().getSerializableExtra(AddressSearchActivity.RESULT_POIINFO);
        assertEquals("海岸城", picked.addressName);
    }
}
