package com.belredor.deliverydriver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.data.MainModelNew;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A session the backend has ended (code 5000106) sends the driver back to the login page. */
public class LoginExpiredTest extends JobTest {

    @Test
    public void expiredLoginOnAnOrderPopupLeadsToTheLoginPage() throws Exception {
        loginAsDriver();
        server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("token", "");
        JsonObject pushed = server.state().getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
        pushed.addProperty("isGrab", true);
        MainModelNew order = new Gson().fromJson(pushed, MainModelNew.class);
        Intent popup = new Intent(app(), GetuiDialogActivity.class).putExtra("orderNum", order.getOrderNum()).putExtra("model", order);
        GetuiDialogActivity screen = Robolectric.buildActivity(GetuiDialogActivity.class, popup).setup().get();

        screen.findViewById(R.id.mOrderDetail).performClick();
        waitUntil("the re-login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_util_sure_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.dialog_util_sure_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_tv_sure).performClick();
        assertFalse(sp().getBooleanData("login", true));
        Intent login = nextActivity();
        assertEquals(WebViewActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("url").contains("/login/pwdLogin.html"));
    }
}
