/*
 * Launches every activity declared in the app's manifest under Robolectric and collects, rather
 * than stops at, each one that throws or shows an empty content view. A static map supplies the
 * extras some screens read at start, keyed by class name. Screens listed as having no layout only
 * have to start. The Macau Pay SDK is registered with a listener before the loop. All failures are
 * joined into one assertion message, so a single run reports every broken screen.
 */
package com.belredor.deliverydriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.ScannerPayMode;
import com.belredor.deliverydriver.ui.CancelDialogActivity;
import com.belredor.deliverydriver.ui.ElectDialogActivity;
import com.belredor.deliverydriver.ui.GetuiDialogActivity;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.belredor.deliverydriver.ui.order.PayViewActivity2;
import com.belredor.deliverydriver.ui.order.ScannerPayAcitvity;
import com.belredor.deliverydriver.ui.order.ScannerSuccessDetailActivity;
import com.google.gson.Gson;
import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.interf.MPTradeStatusListener;
import com.td.macaupay.sdk.macaupay.InitMacauPay;
import com.td.macaupay.sdk.macaupay.MPSdkMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * 打开清单里声明的每个页面：布局缺 View、类型不符或页面没能显示内容时失败。
 */
public class ActivitiesInflateTest extends JobTest {

    /** 这些页面本身没有布局（无界面的导航引导、相册选择、微信回调、悬浮窗、银联支付控件替身）。 */
    private static final List<String> NO_LAYOUT = Arrays.asList(
            "com.belredor.deliverydriver.ui.order.InteriorBNActivity",
            "com.belredor.deliverydriver.ui.ClosingMsgActivity",
            "com.belredor.deliverydriver.utils.PhotoWallActivity",
            "com.belredor.deliverydriver.wxapi.WXEntryActivity",
            "com.unionpay.uppay.PayActivity");

    /** 页面的工作所需、与布局无关的最少启动参数（订单号取自后台替身的种子数据）。 */
    private static final Map<String, Intent> EXTRAS = new HashMap<>();

    static {
        String orderNum = "DD20240601001";
        // 推送弹窗收到的订单：可抢、有起点与终点
        MainModelNew pushed = new Gson().fromJson("{\"orderNum\":\"" + orderNum + "\",\"isGrab\":true,"
                + "\"startAddress\":{\"addressName\":\"起点\",\"lat\":22.19,\"lng\":113.54},"
                + "\"endAddress\":{\"addressName\":\"终点\",\"lat\":22.2,\"lng\":113.55}}", MainModelNew.class);
        // The three dialog screens share one intent carrying both the order number and the parsed
        // model.
        Intent push = new Intent().putExtra("orderNum", orderNum).putExtra("model", pushed);
        EXTRAS.put(GetuiDialogActivity.class.getName(), push);
        EXTRAS.put(CancelDialogActivity.class.getName(), push);
        EXTRAS.put(ElectDialogActivity.class.getName(), push);
        // The order screens take the number under the key id, while the scanner screen takes it
        // under ordNum.
        Intent order = new Intent().putExtra("id", orderNum);
        EXTRAS.put(OrderDetailActivity.class.getName(), order);
        EXTRAS.put(PayViewActivity2.class.getName(), order);
        EXTRAS.put(ScannerPayAcitvity.class.getName(), new Intent().putExtra("ordNum", orderNum));
        EXTRAS.put(ScannerSuccessDetailActivity.class.getName(), new Intent().putExtra("Mode", new ScannerPayMode()));
        MPOrder payment = new MPOrder();
        // Only the order amount is set on the payment order; its other fields keep what the
        // constructor gives them.
        payment.setOrdAmt("100");
        EXTRAS.put(MPSdkMainActivity.class.getName(), new Intent().putExtra("data", payment));
    }

    @Test
    public void everyDeclaredActivityShowsItsLayout() throws Exception {
        Application app = app();
        // 商户接入澳门支付时登记的交易回调，收银台页面结束时会调用它
        new InitMacauPay(app, "", new MPTradeStatusListener() {
            @Override
            public void onUnionPayFinish(String order) {
            }
        });
        // GET_ACTIVITIES fills the array from the manifest Robolectric loaded, so library
        // activities such as the UnionPay one are tried as well.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // setClassName targets the activity explicitly; a screen absent from EXTRAS starts
            // with an intent carrying no extras.
            Intent intent = new Intent().setClassName(app, info.name);
            if (EXTRAS.containsKey(info.name)) {
                intent.putExtras(EXTRAS.get(info.name));
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                // setup() drives create, start, post-create, resume and visible, so an error in
                // any of these steps lands in the catch below.
                Activity screen = Robolectric.buildActivity(type, intent).setup().get();
                ViewGroup content = screen.findViewById(android.R.id.content);
                // android.R.id.content is the frame that setContentView fills, so zero children
                // means no layout was set; screens in NO_LAYOUT skip this check but must still
                // start.
                if (!NO_LAYOUT.contains(info.name) && (content == null || content.getChildCount() == 0)) {
                    failed.add(info.name + ": 没有显示布局");
                }
            } catch (Throwable t) {
                // Walk to the innermost cause, since Robolectric and reflection wrap the real
                // error: a RuntimeException wrapping an InflateException wrapping a
                // ClassCastException reports the ClassCastException.
                Throwable cause = t;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                String at = "";
                // Report the first frame in app or SDK code, so the message points at the failing
                // line rather than framework internals; if no frame matches, at stays empty.
                for (StackTraceElement e : cause.getStackTrace()) {
                    if (e.getClassName().startsWith("com.belredor") || e.getClassName().startsWith("com.td")) {
                        at = " (" + e + ")";
                        break;
                    }
                }
                failed.add(info.name + ": " + cause + at);
            }
        }
        // The message counts all declared screens and lists each failure on its own line; the test
        // passes only when the list is empty.
        assertTrue(activities.length + " 个页面中打不开的：\n" + String.join("\n", failed), failed.isEmpty());
    }
}
