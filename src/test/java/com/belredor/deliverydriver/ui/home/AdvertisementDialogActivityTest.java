/*
 * Follows the once-a-day home advertisement. The main screen starts AdvertisementService, and the
 * service's start command opens AdvertisementDialogActivity with the image URL. A tap on the image
 * opens the reward page and finishes the dialog. The day check rests on the date column of
 * AdvertisementMode rows in the LitePal database, which the test rewinds to make the next visit
 * fall on a new day.
 */
package com.belredor.deliverydriver.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.model.AdvertisementMode;
import com.belredor.deliverydriver.service.AdvertisementService;
import com.belredor.deliverydriver.ui.NMainActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

public class AdvertisementDialogActivityTest extends JobTest {

    /** 每天第一次进首页弹出首页广告，点图片打开它的页面；当天再进首页不弹，第二天再弹。 */
    @Test
    public void advertisementIsShownOnceADay() throws Exception {
        loginAsDriver();
        Robolectric.buildActivity(NMainActivity.class).setup();
        Intent service = adService();
        assertNotNull("ad service not started", service);
        // The service is created and given a start command by hand, with start id 1, from the
        // intent the main screen queued.
        Robolectric.buildService(AdvertisementService.class, service).create().startCommand(0, 1);
        Intent ad = nextActivity(AdvertisementDialogActivity.class);
        assertTrue(ad.getStringExtra("url").endsWith("/img/ad.png"));
        AdvertisementDialogActivity a = Robolectric.buildActivity(AdvertisementDialogActivity.class, ad).setup().get();
        a.findViewById(R.id.mAdvertisementIcon).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("任务奖励", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("/v232/user/taskreward?account=" + ACCOUNT));
        assertTrue(a.isFinishing());

        Robolectric.buildActivity(NMainActivity.class).setup();
        // adService drained the earlier starts, so null here means this second main screen started
        // no ad service.
        assertNull("shown twice today", adService());

        ContentValues yesterday = new ContentValues();
        yesterday.put("date", "2000-01-01");
        // Every stored row gets a past date, so the next visit falls on another day.
        DataSupport.updateAll(AdvertisementMode.class, yesterday);
        Robolectric.buildActivity(NMainActivity.class).setup();
        assertNotNull("not shown on a new day", adService());
    }

    /**
     * Drains every queued service start and keeps the last AdvertisementService intent among them,
     * so later calls see only starts made after this one; returns null when there was none.
     */
    private Intent adService() {
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (AdvertisementService.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }
}
