/*
 * Sends bus-mode requests through BCApi and HttpRequest, and records each result as one line of
 * text in an Answer callback, which await polls for. The first test sends requests with no
 * Authorization stored and checks the refusals, then logs in and checks that success is recognised
 * whether the answer carries a status or a code. The second test builds requests with
 * RequestMethod directly and checks which headers come from Preference.
 */
package com.belredor.deliverydriver.http.okhttp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.api.BCApi;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;
import com.belredor.deliverydriver.http.okhttp.http.response.RequestMethod;
import com.belredor.deliverydriver.utils.Preference;

import org.junit.Test;

import okhttp3.Request;

/** The bus mode's OkHttp layer (BCApi → HttpRequest → RequestMethod → JsonCallback) against the stand-in. */
public class HttpRequestTest extends JobTest {

    /** What reached the callback: "ok status code" or "failed status msg". */
    private static class Answer implements ReqCallBack<String> {
        String got;

        @Override
        public void onReqSuccess(JsonResponse t) {
            // Fields the answer does not carry print as "null", so "ok 200 null" means a status of
            // 200 with no code.
            got = "ok " + t.getStatus() + " " + t.getCode();
        }

        @Override
        public void onReqFailed(String status, String msg) {
            // An empty status gives two spaces in a row, as in "failed  网络异常".
            got = "failed " + status + " " + msg;
        }
    }

    private String await(Answer a) {
        waitUntil("the answer", () -> a.got != null);
        return a.got;
    }

    @Test
    public void successByStatusOrCodeAndRefusalsReachOnReqFailed() throws Exception {
        // no Authorization stored: the bus endpoints refuse, by status (truck-api) and by code (front)
        Answer gps = new Answer(), location = new Answer(), missing = new Answer();
        // The three requests run at the same time; each awaits its own Answer, so the order of the
        // answers does not matter.
        BCApi.getInstance().getPushSwitch(gps);
        BCApi.getInstance().addLocation("", 114.05, 22.53, "1.0", "2024-06-01 10:00:00", "14", "dev", location);
        HttpRequest.getInstance().requestGetByAsyn(Config.truckUrl + "/v002/none", null, missing);
        assertEquals("failed 5000104 用户未登录", await(gps));
        assertEquals("failed 5000104 用户未登录", await(location));
        // A path the server does not know yields an empty status and the generic network-error
        // message, not a server refusal.
        assertEquals("failed  网络异常", await(missing));

        // After the login the same two calls succeed: the push-switch call by status 200 and no
        // code, the location call by code Config.DYCG and no status.
        loginAsDriver();
        // New Answer objects are needed because await returns as soon as got is set, which the old
        // ones already are.
        gps = new Answer();
        location = new Answer();
        BCApi.getInstance().getPushSwitch(gps);
        BCApi.getInstance().addLocation("", 114.05, 22.53, "1.0", "2024-06-01 10:00:00", "14", "dev", location);
        assertEquals("ok 200 null", await(gps));
        assertEquals("ok null " + Config.DYCG, await(location));
    }

    @Test
    public void headersOnlyWhenStored() {
        Request bare = RequestMethod.createGetRequest(Config.truckUrl + "/x", null);
        // With nothing stored, the sessionId header is still sent, as an empty string, while
        // Authorization is left out entirely.
        assertEquals("", bare.header("sessionId"));
        assertNull(bare.header("Authorization"));

        Preference.getInstance().putString("sessionId", "sess-1");
        Preference.getInstance().putString("authorization", "tok-1");
        Request post = RequestMethod.createPostRequest(Config.truckUrl + "/x", null);
        assertEquals("sess-1", post.header("sessionId"));
        // The stored authorization is sent with a "Bearer " prefix, so "tok-1" becomes "Bearer
        // tok-1".
        assertEquals("Bearer tok-1", post.header("Authorization"));
    }
}
