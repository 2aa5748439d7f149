/*
 * Checks FinalHttp's GET, form POST, multipart POST and error paths against a JDK HttpServer
 * started on a free loopback port before each test and stopped after it. The /echo handler answers
 * with the request method followed by the decoded query or body, so each test can compare exactly
 * what the client sent; /error always answers 500. Every request passes a Recorder callback and a
 * "which" number, and Recorder.await pumps the Robolectric main looper until onSuccess or
 * onFailure has run, so assertions see the callback's values.
 */
package com.belredor.deliverydriver.http;

import android.os.Looper;

import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FinalHttp against a local server that echoes "METHOD decoded-query-or-body"; /error answers 500.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalHttpTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // Multipart bodies are echoed undecoded because they are not URL-encoded; for
                // other requests the body is used when present, otherwise the raw query, so GET
                // parameters and POST form fields come back in the same "k=v&k=v" form.
                String text = exchange.getRequestMethod() + " " + (contentType != null && contentType.startsWith("multipart/")
                        ? body : URLDecoder.decode(body.isEmpty() ? exchange.getRequestURI().getRawQuery() : body, "UTF-8"));
                answer(exchange, 200, text);
            }
        });
        server.createContext("/error", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 500, "{}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once so that the next test can bind its own.
        server.stop(0);
    }

    @Test
    public void getSendsParamsInQueryAndEchoesWhich() {
        AjaxParams params = new AjaxParams();
        // A value with a space and non-ASCII characters must come back unchanged after the echo
        // has URL-decoded it in UTF-8.
        params.put("account", "张 三");
        params.put("page", 2);
        Recorder recorder = new Recorder();
        // The 7 passed here has to come back in result.which, which ties the answer to its
        // request.
        FinalHttp.fp.get(base + "/echo", params, recorder, 7);
        recorder.await();
        assertEquals(7, recorder.result.which);
        assertEquals("GET account=张 三&page=2", recorder.result.baseJson);
    }

    @Test
    public void postSendsParamsAsForm() {
        AjaxParams params = new AjaxParams();
        params.put("orderNum", "A1");
        // The double 12.5 must be sent as the text "12.5".
        params.put("amount", 12.5);
        Recorder recorder = new Recorder();
        FinalHttp.fp.post(base + "/echo", params, recorder, 3);
        recorder.await();
        assertEquals(3, recorder.result.which);
        assertEquals("POST orderNum=A1&amount=12.5", recorder.result.baseJson);
    }

    @Test
    public void postWithFileSendsMultipart() {
        AjaxParams params = new AjaxParams();
        params.put("imgType", "face");
        // Adding a stream with a file name makes the request multipart; the regex's (?s) lets .*
        // cross line breaks, and it requires the imgType part to come before the file part.
        params.put("file", new ByteArrayInputStream("JPEGDATA".getBytes()), "a.jpg");
        Recorder recorder = new Recorder();
        FinalHttp.fp.post(base + "/echo", params, recorder, 1);
        recorder.await();
        String body = recorder.result.baseJson;
        assertTrue(body, body.matches("(?s)POST .*name=\"imgType\".*face.*name=\"file\"; filename=\"a.jpg\".*JPEGDATA.*"));
    }

    @Test
    public void errorStatusReachesOnFailureWithWhich() {
        Recorder recorder = new Recorder();
        // A 500 answer must reach onFailure with the same which; failedWhich starts at -1, so a
        // call with a different value or no call at all fails the test.
        FinalHttp.fp.get(base + "/error", new AjaxParams(), recorder, 5);
        recorder.await();
        assertEquals(5, recorder.failedWhich);
        assertNotNull(recorder.error);
    }

    /**
     * Holds whatever the callback reported; await treats a non-null result or error as the
     * callback having arrived.
     */
    private static class Recorder extends AjaxCallBack<HttpResult> {
        HttpResult result;
        Throwable error;
        int failedWhich = -1;

        @Override
        public void onSuccess(HttpResult t) {
            result = t;
        }

        @Override
        public void onFailure(int which, Throwable t) {
            failedWhich = which;
            error = t;
        }

        /** Runs the main looper until a callback has arrived from the request thread. */
        void await() {
            // Robolectric's main looper runs posted work only when idled, so the loop idles it and
            // sleeps 10 ms in turn, giving the request thread time, for at most 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (result == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            assertTrue("no callback", result != null || error != null);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream; each chunk of up to 4096 bytes is appended
        // in order.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        // The length is the UTF-8 byte count, not the character count: "张" is one character but 3
        // bytes, so using text.length() would cut the body short.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
