package com.td.macaupay.sdk;

import android.os.Looper;

import com.td.macaupay.sdk.macaupay.InitMacauPay;
import com.td.macaupay.sdk.tools.MyHttpClient;

import java.util.concurrent.Callable;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：在本机启动后台替身（其 /RMobPay/ 为支付服务替身），并把SDK指向它。
 */
public final class PayServer {

    public static String start() throws Exception {
        String url = BackendServer.shared().url() + "/RMobPay/";
        InitMacauPay.setServerUrl(url);
        MyHttpClient.setMd5Key("0123456789ABCDEF");
        return url;
    }

    /** 运行主线程消息，直到条件成立（最多10秒）。 */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
