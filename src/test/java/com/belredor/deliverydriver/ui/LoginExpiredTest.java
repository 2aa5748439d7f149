/*
 * Opens the order popup for a pushed grab order while the server's token for the driver is
 * blanked, then taps the order detail. The test follows the expired-login dialog to the password
 * login page and checks that the login flag was cleared.
 */
package com.belredor.deliverydriver.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.data.MainModelNew;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A session the backend has ended (code 5000106) sends the driver back to the login page. */
public class LoginExpiredTest extends JobTest {

    @Test
    public void expiredLoginOnAnOrderPopupLeadsToTheLoginPage() throws Exception {
        loginAsDriver();
        // Only the server's copy of the token is emptied, so the app's next request carries a
        // token the server no longer holds.
        driver().addProperty("token", "");
        // deepCopy keeps the server's order state unchanged when isGrab is added to the pushed
        // copy.
        JsonObject pushed = orderState("DD20240601001").deepCopy();
        pushed.addProperty("isGrab", true);
        MainModelNew order = new Gson().fromJson(pushed, MainModelNew.class);
        Intent popup = new Intent(app(), GetuiDialogActivity.class).putExtra("orderNum", order.getOrderNum()).putExtra("model", order);
        GetuiDialogActivity screen = Robolectric.buildActivity(GetuiDialogActivity.class, popup).setup().get();

        screen.findViewById(R.id.mOrderDetail).performClick();
        dialog(R.id.dialog_util_sure_msg, "登录已失效，请重新登录").findViewById(R.id.dialog_tv_sure).performClick();
        // With true as the default, a missing key would fail the check, so the flag must have been
        // written as false.
        assertFalse(sp().getBooleanData("login", true));
        Intent login = nextActivity(WebViewActivity.class);
        assertTrue(login.getStringExtra("url").contains("/login/pwdLogin.html"));
    }
}
