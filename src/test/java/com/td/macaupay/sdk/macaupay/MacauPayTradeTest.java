/*
 * Tests the MacauPay SDK against the payment endpoints under /RMobPay/ on JobTest's server. Orders
 * are created through MyHttpClient or BusinessPay, then queried, refunded or paid through
 * InitMacauPay. Listener callbacks write a code and a message into result, and the asynchronous
 * tests poll that field with waitUntil. Checks that fail locally fill result before startTrade
 * returns.
 */
package com.td.macaupay.sdk.macaupay;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.google.gson.Gson;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.PayModel;
import com.belredor.deliverydriver.ui.mine.wallet.BusinessPay;
import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.bean.MPSdkOrderCreator;
import com.td.macaupay.sdk.interf.IMPQueryTradeListener;
import com.td.macaupay.sdk.interf.MPTradeOperateListener;
import com.td.macaupay.sdk.interf.MPTradeStatusListener;
import com.td.macaupay.sdk.tool.httpclient.AsyncHttpResponseHandler;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MyHttpClient;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MacauPayTradeTest extends JobTest {

    private String serverUrl;
    private Activity host;
    /**
     * A one-element array lets anonymous listeners store the outcome; JUnit makes a new instance
     * for each test, so it starts null every time.
     */
    private final String[] result = new String[1];
    private final HashMap<String, String> found = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        serverUrl = server.url() + "/RMobPay/";
        InitMacauPay.setServerUrl(serverUrl);
        // The server checks request signatures against this key;
        // requestSignedWithAnotherKeyIsRefused changes the key to get a rejection.
        MyHttpClient.setMd5Key("0123456789ABCDEF");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void businessPayOpensCashierAndTradeStaysUnpaid() throws Exception {
        JsonResult<PayModel> jr = new JsonResult<>();
        jr.data = new PayModel();
        // nanoTime gives each order a fresh id.
        jr.data.ORDERID = "DC" + System.nanoTime();
        // The amount is in fen, so the cashier shows 11000 as 110.00.
        jr.data.ORDERAMOUNT = "11000";
        jr.data.ORDERDATE = "20170923160806";
        jr.data.PRDNAME = "TestProduct";
        jr.data.PRDORDTYPE = "02";
        jr.data.PRODCODE = "9003";
        jr.data.SIGNTYPE = "RSA";
        BusinessPay.next(host, jr);

        // BusinessPay.next starts the SDK activity once the payment server answers. Robolectric
        // only records that start, so the test waits for the record and builds MPSdkMainActivity
        // from its intent.
        waitUntil("the payment server", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent toSdk = shadowOf(host).getNextStartedActivity();
        MPSdkMainActivity sdk = Robolectric.buildActivity(MPSdkMainActivity.class, toSdk).setup().get();
        // 收银台创建订单并请求支付，打开支付页面
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // Each poll takes one recorded start-for-result, so other starts are skipped until one
        // targets AliaPayWebView.
        waitUntil("the pay page", () -> (opened[0] = shadowOf(sdk).getNextStartedActivityForResult()) != null
                && AliaPayWebView.class.getName().equals(opened[0].intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult toPage = opened[0];
        assertEquals(serverUrl + "wappay.html?ORDERNUM=" + jr.data.ORDERID, toPage.intent.getStringExtra("url"));
        assertEquals("110.00", ((TextView) sdk.findViewById(M.findIdByName(sdk, "tv_order_amount", "id"))).getText().toString());

        // 订单未支付，用户关闭支付页面：交易监听收到结束通知
        AliaPayWebView page = Robolectric.buildActivity(AliaPayWebView.class, toPage.intent).setup().get();
        page.findViewById(M.findIdByName(page, "wv_close", "id")).performClick();
        // Robolectric does not deliver activity results by itself, so the page's result code and
        // intent are handed to the cashier here.
        shadowOf(sdk).receiveResult(toPage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitUntil("the payment server", sdk::isFinishing);
        assertEquals("用户关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryReportsTradeUnpaid() throws Exception {
        String orderId = createTrade("11000");
        new InitMacauPay(host).queryOrderDetails(queryJson(orderId), queryListener());
        waitUntil("the payment server", () -> result[0] != null);
        assertEquals("200 查询成功", result[0]);
        // ORDSTATUS 00 marks an order that was created but not paid, and ORDAMT echoes the amount
        // in fen.
        assertEquals("00", found.get("ORDSTATUS"));
        assertEquals("11000", found.get("ORDAMT"));
    }

    @Test
    public void startTradeRefusesTamperedOrIncompleteOrder() throws Exception {
        MPOrder order = new MPOrder();
        order.setPrdOrdNo("T1");
        order.setOrdAmt("100");
        order.setOrderDate("20240101");
        MPSdkOrderCreator creator = new MPSdkOrderCreator();
        // createOrderJson fills creator.data and signs it; its return value is not needed here,
        // because the whole object is serialised below after the amount is changed.
        creator.createOrderJson(order);
        // 签名后改动金额
        creator.data = creator.data.replace("\"100\"", "\"1\"");
        String tampered = Base64.encodeToString(new Gson().toJson(creator).getBytes(), Base64.DEFAULT);
        startTrade(tampered);
        // No waitUntil is needed, because these local checks report through onFailed before
        // startTrade returns.
        assertEquals("-99 簽名校驗失敗", result[0]);

        // 缺少商品名称
        startTrade(new MPSdkOrderCreator().createOrderJson(order));
        assertEquals("-2 訂單信息不完整,請檢查訂單參數", result[0]);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void refundOfUnpaidTradeIsRefused() throws Exception {
        String orderId = createTrade("500");
        // The refund request is a JSON object with single-quoted values; refunding the full 500 of
        // an unpaid order is refused with -200.
        new InitMacauPay(host).orderRefound("{MERCHANTID:'M1',ORDERID:'" + orderId + "',RFAMT:'500',NOTIFYURL:'n',SIGNTYPE:'MD5'}",
                new MPTradeOperateListener() {
                    @Override
                    public void onSuccess(int code, String msg) {
                        result[0] = code + " " + msg;
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        result[0] = code + " " + msg;
                    }
                });
        waitUntil("the payment server", () -> result[0] != null);
        assertEquals("-200 訂單未支付", result[0]);
    }

    @Test
    public void requestSignedWithAnotherKeyIsRefused() throws Exception {
        String orderId = createTrade("100");
        MyHttpClient.setMd5Key("FEDCBA9876543210");
        new InitMacauPay(host).queryOrderDetails(queryJson(orderId), queryListener());
        waitUntil("the payment server", () -> result[0] != null);
        // The server's reason is appended to the query failure message, giving 查询失败 followed by
        // 簽名校驗失敗.
        assertEquals("-200 查询失败簽名校驗失敗", result[0]);
    }

    /**
     * Starts a trade from an encoded order string; both the failure callback and the finish
     * callback store their message in result.
     */
    private void startTrade(String orderStr) {
        new InitMacauPay(host, orderStr, new MPTradeStatusListener() {
            @Override
            public void onFailed(int code, String msg) {
                result[0] = code + " " + msg;
            }

            @Override
            public void onUnionPayFinish(String msg) {
                result[0] = msg;
            }
        }).startTrade(false);
    }

    /** 通过SDK的请求通道创建一笔订单 */
    private String createTrade(String amount) throws Exception {
        // Posts transaction 810001.tran straight through MyHttpClient, signed with the current
        // key. It returns the new order id only after the server answers with RSPCOD 00000.
        final String orderId = "Q" + System.nanoTime();
        HashMap<String, String> map = new HashMap<>();
        map.put("MERCHANTID", "M1");
        map.put("ORDERID", orderId);
        map.put("ORDERAMOUNT", amount);
        map.put("ORDERDATE", "20240101");
        map.put("PRDNAME", "Goods");
        final String[] code = new String[1];
        MyHttpClient.post(host, "810001.tran", map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                code[0] = new String(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                code[0] = "failure " + statusCode;
            }
        });
        waitUntil("the payment server", () -> code[0] != null);
        // The raw response body is the assertion message, so a failure shows what the server said.
        assertTrue(code[0], code[0].contains("\"RSPCOD\":\"00000\""));
        return orderId;
    }

    private static String queryJson(String orderId) {
        // The SDK signs this query with the current key, which is why changing the key makes the
        // server refuse it.
        return "{orderId:'" + orderId + "',merchantId:'M1',queryType:1,signType:MD5,signature:''}";
    }

    private IMPQueryTradeListener queryListener() {
        return new IMPQueryTradeListener() {
            @Override
            public void onQuerySuccess(int code, String msg, HashMap<String, String> data) {
                // The fields are copied before result is set, because the tests read found only
                // after result becomes non-null.
                found.putAll(data);
                result[0] = code + " " + msg;
            }

            @Override
            public void onQueryFailed(int code, String msg) {
                result[0] = code + " " + msg;
            }
        };
    }
}
