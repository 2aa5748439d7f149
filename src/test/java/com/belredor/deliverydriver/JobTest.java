package com.belredor.deliverydriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.utils.SPHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the condition holds: answers arrive from the HTTP client's threads. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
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

    /** Waits for the next Activity the app starts, and returns its intent. */
    protected Intent nextActivity() {
        final Intent[] found = new Intent[1];
        waitUntil("an activity to start", () -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return found[0];
    }
}
