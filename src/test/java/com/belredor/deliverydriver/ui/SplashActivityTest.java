/*
 * Starts SplashActivity under three preference states and follows the activity intent it queues.
 * On first run it goes through the four-page welcome guide to the password login page. A later
 * start with a stored account and password goes straight to the main screen, and a stored password
 * the server refuses leads to the login page with an error toast. The first flag in preferences
 * chooses between the guide and the silent login.
 */
package com.belredor.deliverydriver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends JobTest {

    @Test
    public void firstRunShowsFourGuidePagesAndTheLastOpensTheLoginPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, nextActivity(WelcomeActivity.class)).setup().get();
        ViewPager pager = welcome.findViewById(R.id.welcome_vp_img);
        assertEquals(4, pager.getAdapter().getCount());
        // Showing the guide clears the first flag, so a later start skips it.
        assertFalse(sp().getBooleanData("first", true));
        // Paging to the last item lays it out; the loop then clicks every logo that has a listener
        // instead of relying on the pager's child order.
        pager.setCurrentItem(3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View logo = pager.getChildAt(i).findViewById(R.id.logo);
            if (logo.hasOnClickListeners()) {
                logo.performClick();
            }
        }

        Intent login = nextActivity(WebViewActivity.class);
        assertTrue(login.getStringExtra("url").startsWith(server.url() + "/h5/driver_merge/class/banche/login/pwdLogin.html"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterStartWithStoredCredentialsLogsInSilently() throws Exception {
        loginAsDriver();
        sp().setBooleanData("first", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        nextActivity(NMainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStoredLoginOpensTheLoginPage() throws Exception {
        loginAsDriver();
        sp().setBooleanData("first", false);
        // Overwrites the stored password with one the server rejects; the stored account stays as
        // loginAsDriver left it.
        sp().setStringData("pwd", "654321");
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextActivity(WebViewActivity.class);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
