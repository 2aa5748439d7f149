/*
 * Requests are built on the caller's thread. Any failure while building them is reported through
 * fail and no call is made. Built requests go to send, which enqueues them on OkHttp's own
 * threads. Both outcomes are posted to the main looper, so callbacks never run inside the get or
 * post call itself.
 */
package com.belredor.deliverydriver.http;

import android.os.Handler;
import android.os.Looper;

import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.http.okhttp.http.response.RequestMethod;

import org.apache.http.Header;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * 网络请求入口（FinalHttp.fp）：用 OkHttp 在后台线程发出 GET/POST，结果在主线程交给 AjaxCallBack。
 * 请求时的 which 原样带回：成功时是 HttpResult.which（baseJson 为应答正文），失败时是 onFailure 的第一个参数。
 * 非 2xx 应答、网络错误和无法构造的请求都走 onFailure。请求头与 okhttp 那一层相同（RequestMethod.addHeaders：sessionId，存有 authorization 时带上它）。
 */
public class FinalHttp {

    /**
     * One shared instance for the whole app.
     */
    public static FinalHttp fp = new FinalHttp();

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * A single client shares its connection pool and dispatcher across all requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    public void get(String url, AjaxParams params, AjaxCallBack<HttpResult> callBack, int which) {
        get(url, null, params, callBack, which);
    }

    /**
     * GET：参数编码后加在 url 的查询串上，headers 原样加到请求头。
     */
    public void get(String url, Header[] headers, AjaxParams params, AjaxCallBack<HttpResult> callBack, int which) {
        Request request;
        try {
            // A malformed url throws IllegalArgumentException. It is caught below as a
            // RuntimeException and reported through onFailure.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                    // addQueryParameter percent-encodes, so a value "a b" is sent as "a%20b".
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            // The common headers come first. Extra headers are added rather than replacing them,
            // so a repeated name is sent twice.
            Request.Builder builder = RequestMethod.addHeaders().url(urlBuilder.build());
            if (headers != null) {
                for (Header header : headers) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
            request = builder.build();
        } catch (RuntimeException e) {
            fail(callBack, which, e);
            return;
        }
        send(request, callBack, which);
    }

    /**
     * POST：没有文件时是普通表单，有文件（AjaxParams.put(key, stream, fileName)）时是 multipart 表单。
     */
    public void post(String url, AjaxParams params, AjaxCallBack<HttpResult> callBack, int which) {
        Request request;
        try {
            // body can throw IOException while reading file streams; that failure is reported like
            // any other.
            request = RequestMethod.addHeaders().url(url).post(body(params)).build();
        } catch (IOException | RuntimeException e) {
            fail(callBack, which, e);
            return;
        }
        send(request, callBack, which);
    }

    private RequestBody body(AjaxParams params) throws IOException {
        // With null params the POST still gets an empty form body.
        if (params == null || params.fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            return form.build();
        }
        // FORM sets the content type to multipart/form-data.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, AjaxParams.FilePart> entry : params.fileParams.entrySet()) {
            byte[] bytes;
            // Each file stream is read fully into memory and then closed, so it is consumed by
            // this request.
            try (BufferedSource source = Okio.buffer(Okio.source(entry.getValue().stream))) {
                bytes = source.readByteArray();
            }
            multipart.addFormDataPart(entry.getKey(), entry.getValue().fileName,
                    RequestBody.create(OCTET_STREAM, bytes));
        }
        return multipart.build();
    }

    private void send(Request request, final AjaxCallBack<HttpResult> callBack, final int which) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors, timeouts and cancellation, all reported on the main
                // thread.
                fail(callBack, which, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    // The whole body is read as a String before the status is checked.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(callBack, which, e);
                    return;
                } finally {
                    // The finally block closes the response even when reading fails, releasing its
                    // connection.
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // A non-2xx reply discards the body and reports, for example, "HTTP 404".
                    fail(callBack, which, new IOException("HTTP " + response.code()));
                    return;
                }
                // OkHttp calls onResponse on a background thread, so success is handed to the main
                // looper here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(new HttpResult(which, body));
                    }
                });
            }
        });
    }

    /**
     * Posts even when already on the main thread, so onFailure always runs after the current call
     * returns.
     */
    private static void fail(final AjaxCallBack<HttpResult> callBack, final int which, final Throwable t) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(which, t);
            }
        });
    }
}
