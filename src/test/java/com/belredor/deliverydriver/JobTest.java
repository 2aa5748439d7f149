package com.belredor.deliverydriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.SPHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.BackendServer;

/**
 * Base of the job tests: the app runs under Robolectric against the backend stand-in, started in-process
 * (BackendServer.shared() sets deliverydriver.backend before config.Config reads it) and reset to its seed
 * data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /** The seed's driver account. */
    protected static final String ACCOUNT = "13800138000";
    protected static final String PASSWORD = "123456";

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.shared();
        // The app's process-wide flags live in static fields, which outlast a test: start each one as a new process.
        Config.isScreenClose = false;
        Config.iscloseDialog = true;
        Config.isRequese = false;
        Config.hasUnfinish = false;
        Config.isOffDuty = false;
        Config.getOrder = false;
        Config.currentOrderNum = "";
    }

    /**
     * Ends the test as the process would end: the answers to its requests arrive now, not in the next test; the
     * screens it left open stop hearing events; and the next Application does not chain its crash handler onto this
     * one (each keeps the one before it, see DeliverydriverApplication.onCreate).
     */
    @After
    public void endProcess() throws Exception {
        for (int i = 0; i < 3; i++) {
            settle();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SPHelper sp() {
        return SPHelper.make(app());
    }

    /** Logs the seed driver in as the H5 login page's bridge does, and stores what WebViewActivity stores. */
    protected void loginAsDriver() throws Exception {
        JsonObject r = post(Config.UrlLoginNew, "account=" + ACCOUNT + "&password=" + PASSWORD + "&type=D");
        JsonObject data = r.getAsJsonObject("data");
        SPHelper sp = sp();
        sp.setStringData("authorization", data.get("authorization").getAsString());
        sp.setStringData("token", data.get("token").getAsString());
        sp.setStringData("account", ACCOUNT);
        sp.setStringData("userid", ACCOUNT);
        sp.setStringData("pwd", PASSWORD);
        sp.setBooleanData("login", true);
        sp.setStringData("id", r.has("id") ? r.get("id").getAsString() : "");
    }

    /** A plain form POST to the stand-in, outside the app, as another party (a shipper, the back office) would. */
    protected JsonObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** The page at `url`, fetched as the WebView would (non-ASCII characters escaped; a WebView runs no page here). */
    protected String page(String url) throws Exception {
        try (InputStream in = new URL(new URI(url).toASCIIString()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Runs the main looper until the condition holds: answers arrive from the HTTP client's threads. A condition on
     * the stand-in's state holds before its answer reaches the app, so the answers in flight are let in too.
     */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                try {
                    settle();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for: " + what);
    }

    /**
     * Lets the answers in flight reach the app: the stand-in has answered, FinalHttp's calls have handed their
     * results to the main looper (a call ends after its callback has posted), and the main looper has run them.
     */
    private void settle() throws Exception {
        server.awaitIdle(3000);
        Field client = FinalHttp.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(FinalHttp.fp)).dispatcher();
        long end = System.currentTimeMillis() + 3000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next Activity the app starts, and returns its intent (the system's permission dialog is passed over). */
    protected Intent nextActivity() {
        final Intent[] found = new Intent[1];
        waitUntil("an activity to start", () -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(found[0].getAction()));
        return found[0];
    }

    /** Waits until the app starts the given screen (what it started before that is passed over); returns its intent. */
    protected Intent nextActivity(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        waitUntil("the start of " + screen.getSimpleName(), () -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null
                && found[0].getComponent() != null && screen.getName().equals(found[0].getComponent().getClassName()));
        return found[0];
    }

    /** Waits until the latest dialog shows, in its text view `id`, a text that starts with `text`; returns the dialog. */
    protected Dialog dialog(int id, String text) {
        Dialog[] d = new Dialog[1];
        waitUntil("a dialog reading " + text, () -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && d[0].findViewById(id) instanceof TextView && ((TextView) d[0].findViewById(id)).getText().toString().startsWith(text));
        return d[0];
    }

    /** Starts the main screen and taps its tab (NMainActivity.tabs: 2 find, 3 messages, 4 mine); returns the tab's fragment. */
    protected Fragment openTab(int index, String fragmentTag) {
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        main.findViewById(R.id.mHomeIndicator).findViewWithTag(index).performClick();
        waitUntil("tab " + fragmentTag, () -> main.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null);
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what the main screen started on its own (the location permission request)
        }
        return main.getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }

    /** The camera (a device): writes a photo into the file the screen handed it and returns the result to the screen. */
    protected void answerCamera(Activity screen) throws Exception {
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
    }

    /** The seed's driver in the stand-in's state. */
    protected JsonObject driver() {
        return server.state().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /** An order in the stand-in's state (tests change it as a shipper or another driver would). */
    protected JsonObject orderState(String orderNum) {
        for (JsonElement e : server.state().getAsJsonArray("orders")) {
            if (orderNum.equals(e.getAsJsonObject().get("orderNum").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + orderNum);
    }

    /** The device's GPS position (a device): permission granted, fix handed to LocationManager and delivered. */
    protected void simulateLocation(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
