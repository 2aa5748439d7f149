package com.belredor.deliverydriver.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.service.ElectDialogService;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

public class GetuiReceiverTest extends JobTest {

    @Test
    public void probe() throws Exception {
        loginAsDriver();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app().getPackageName(), "x.Y");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        PushManager.getInstance().deliverClientId(app(), "cid-1");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE cid=" + sp().getStringData("clientid", ""));
        PushManager.getInstance().deliverPayload(app(), "t", "m",
                "{\"code\":20,\"message\":\"中单\",\"orderNum\":\"DD20240601005\"}".getBytes(StandardCharsets.UTF_8));
        shadowOf(Looper.getMainLooper()).idle();
        Intent s;
        while ((s = shadowOf(app()).getNextStartedService()) != null) System.out.println("PROBE svc " + s);
    }
}
