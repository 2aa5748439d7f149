/*
 * Drives LocationService under Robolectric with a shadow Geocoder that names each fix's street
 * after its longitude. It then reads back two things: what the test server recorded in the
 * driver's locations array, and what the service left in the driverLocData preferences. The first
 * test takes the service's start intent from the application's queue, as the home screen starts
 * it, and checks that buffered longitudes become uploaded addresses after a restart. The second
 * reads the private period field by reflection to check the timer interval under the
 * quickLocUpload and startService flags. Both tests log in and grant fine location before any
 * service is created.
 */
package com.belredor.deliverydriver.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registers StreetGeocoder for every test in the class, so Geocoder calls made while these tests
 * run get its fixed address.
 */
@Config(shadows = LocationServiceTest.StreetGeocoder.class)
public class LocationServiceTest extends JobTest {

    /** 逆地理编码是设备服务：按坐标给出一个地址。 */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Reports a geocoder as available, so code that checks Geocoder.isPresent() goes on to
         * reverse-geocode.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("广东省");
            a.setLocality("深圳市");
            a.setSubLocality("福田区");
            // The longitude is printed to four decimals with Locale.US so the separator is always
            // a dot; 114.05 becomes 福田区114.0500路, and the assertions match uploads to fixes by
            // this text.
            a.setAddressLine(0, String.format(Locale.US, "福田区%.4f路", lng));
            // One address is returned whatever max asks for.
            return Collections.singletonList(a);
        }
    }

    /** 首页启动定位服务：启动时上传一次，定时器随即再传一次；之后的定位点先缓存，服务重启时成批上传，传完清空缓存。 */
    @Test
    public void fixesAreBufferedAndUploaded() throws Exception {
        loginAsDriver();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(NMainActivity.class).setup();
        ServiceController<LocationService> first = Robolectric.buildService(LocationService.class, started()).create();
        waitUntil("the uploads at start and on the timer", () -> locations().size() == 2);
        simulateLocation(22.54, 114.0500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        simulateLocation(22.54, 114.0600);
        // Buffered longitudes are kept as one comma-joined string in the order the fixes arrived.
        assertEquals("114.05,114.06", buffer().getString("lon", ""));

        first.destroy();
        ServiceController<LocationService> again = Robolectric.buildService(LocationService.class, started()).create();
        // At least 4 rather than exactly 4 allows for further timer uploads; the empty lon string
        // shows the buffer was cleared after the batch.
        waitUntil("the buffered fixes uploaded and cleared", () -> locations().size() >= 4 && buffer().getString("lon", "").isEmpty());
        // Index 2 and index 3 are the two buffered fixes, in recorded order, after the two uploads
        // made when the first instance started.
        assertEquals("福田区114.0500路", locations().get(2).getAsJsonObject().get("address").getAsString());
        assertEquals("福田区114.0600路", locations().get(3).getAsJsonObject().get("address").getAsString());
        again.destroy();
    }

    /** quickLocUpload（有进行中的订单时首页置上）把定时上传从 3 分钟一次改为 1 分钟一次；下班时不记定位点。 */
    @Test
    public void quickUploadShortensTheIntervalAndOffDutyKeepsNoFixes() throws Exception {
        loginAsDriver();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sp().setBooleanData("startService", true);
        // Created without a start intent, unlike the first test; the startService flag set just
        // before is what lets it run.
        ServiceController<LocationService> normal = Robolectric.buildService(LocationService.class).create();
        waitUntil("the uploads at start and on the timer", () -> locations().size() == 2);
        // 3 * 60 * 1000 = 180000 milliseconds is the interval when quickLocUpload is not set.
        assertEquals(3 * 60 * 1000, period(normal.get()));
        normal.destroy();

        // The flag is set between instances, so only the new instance starts with it.
        sp().setBooleanData("quickLocUpload", true);
        ServiceController<LocationService> quick = Robolectric.buildService(LocationService.class).create();
        // A count of 4 means the quick instance made its own two uploads on top of the normal
        // instance's two.
        waitUntil("the timer restarted every minute", () -> period(quick.get()) == 60 * 1000 && locations().size() == 4);
        quick.destroy();

        // With startService false a fix must leave the lon buffer empty.
        sp().setBooleanData("startService", false);
        ServiceController<LocationService> offDuty = Robolectric.buildService(LocationService.class).create();
        simulateLocation(22.54, 114.0700);
        assertEquals("", buffer().getString("lon", ""));
        offDuty.destroy();
    }

    /**
     * Reads the private int field period by reflection; any reflection failure becomes an
     * AssertionError, so the test fails instead of throwing a checked exception.
     */
    private static int period(LocationService s) {
        try {
            Field f = LocationService.class.getDeclaredField("period");
            f.setAccessible(true);
            return f.getInt(s);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The preferences file the service buffers fixes in; the empty default for lon means nothing
     * is buffered.
     */
    private SharedPreferences buffer() {
        return app().getSharedPreferences("driverLocData", Context.MODE_PRIVATE);
    }

    /**
     * Takes queued service starts one by one until LocationService's intent appears, discarding
     * the others it passes; fails when the queue runs out. The intent is consumed, so each call
     * needs its own start.
     */
    private Intent started() {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("LocationService not started");
    }

    /**
     * The server's upload list for the logged-in driver; a missing key counts as no uploads, so
     * size checks start from zero.
     */
    private JsonArray locations() {
        JsonArray l = driver().getAsJsonArray("locations");
        return l == null ? new JsonArray() : l;
    }
}
