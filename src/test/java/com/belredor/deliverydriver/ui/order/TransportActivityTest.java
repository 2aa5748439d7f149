package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TransportActivityTest extends JobTest {

    private static final String ORDER = "DD20240601002";

    private JsonObject order() {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("orders")) {
            if (ORDER.equals(e.getAsJsonObject().get("orderNum").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(ORDER);
    }

    /** 司机所在位置（app 从 SP 的 latitude/longitude 读） */
    private void standAt(String place) {
        JsonObject at = place.equals("start") ? order().getAsJsonObject("startAddress")
                : place.equals("way") ? order().getAsJsonArray("wayPoints").get(0).getAsJsonObject()
                : order().getAsJsonObject("endAddress");
        sp().setStringData("latitude", at.get("lat").getAsString());
        sp().setStringData("longitude", at.get("lng").getAsString());
    }

    private TransportActivity open() {
        Intent i = new Intent(app(), TransportActivity.class).putExtra("id", ORDER);
        TransportActivity t = Robolectric.buildActivity(TransportActivity.class, i).setup().get();
        waitUntil("simpledetail", () -> t.goToSenderModel != null || t.transportModel != null);
        return t;
    }

    private int status() {
        return order().get("status").getAsInt();
    }

    @Test
    public void arrivesAtSenderThenAtEachDestination() throws Exception {
        loginAsDriver();
        order().addProperty("driver", ACCOUNT);
        order().addProperty("status", 6);
        standAt("start");
        TransportActivity t = open();
        assertEquals("前往提货点", ((TextView) t.findViewById(R.id.title_view_tv_text)).getText().toString());
        t.findViewById(R.id.btn_sure).performClick();
        assertEquals(LoadingActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(7, status());

        order().addProperty("status", 10);
        order().addProperty("present", 1);
        standAt("way");
        TransportActivity t2 = open();
        Button sure = t2.findViewById(R.id.btn_sure);
        assertEquals("到达目的地1", sure.getText().toString());
        assertEquals("目的地1/2", ((TextView) t2.findViewById(R.id.pointStatusName)).getText().toString());
        sure.performClick();
        waitUntil("arrived at stop 1", () -> "卸货完毕".equals(sure.getText().toString()) && t2.transportModel.isArrive());
        sure.performClick();
        waitUntil("stop 2", () -> "到达目的地2".equals(sure.getText().toString()));
        standAt("end");
        sure.performClick();
        assertEquals(LoadingActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(11, status());
        assertTrue(t2.isFinishing());
    }

    /** 屏幕上文字正好是 text 的那个控件 */
    static View byText(Activity a, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no view reads " + text);
    }

    static Dialog latestDialog(String content) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String shown = ((TextView) d.findViewById(R.id.dialog_operate_content)).getText().toString();
        assertTrue(shown, shown.startsWith(content));
        return d;
    }

    @Test
    public void refusalsOfTheArrivalSteps() throws Exception {
        loginAsDriver();
        order().addProperty("driver", ACCOUNT);
        order().addProperty("status", 6);
        standAt("end");
        TransportActivity t = open();
        // 4030002：离提货点太远，警告；“还没到”什么也不改
        t.findViewById(R.id.btn_sure).performClick();
        waitUntil("warning", () -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = latestDialog("您距离提货点还有");
        warning.findViewById(R.id.ok_btn).performClick();
        assertFalse(warning.isShowing());
        assertEquals(6, status());

        // 4030001：货主已取消，转到订单详情
        server.cancelOrder(ORDER);
        t.findViewById(R.id.btn_sure).performClick();
        Intent detail = nextActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ORDER, detail.getStringExtra("id"));
        assertTrue(t.isFinishing());

        // 4030000：不在目的地，警告后由司机确认“已到达”强制到达
        order().addProperty("cancelled", false);
        order().addProperty("status", 10);
        order().addProperty("present", 1);
        TransportActivity t2 = open();
        ShadowDialog.reset();
        t2.findViewById(R.id.btn_sure).performClick();
        waitUntil("not at destination", () -> ShadowDialog.getLatestDialog() != null);
        latestDialog("您距离目的地还有").findViewById(R.id.cancel_btn).performClick();
        Button sure = t2.findViewById(R.id.btn_sure);
        waitUntil("forced arrival", () -> "卸货完毕".equals(sure.getText().toString()));
        assertTrue(order().get("isArrive").getAsBoolean());
    }
}
