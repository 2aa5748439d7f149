/*
 * Keeps one OkHttpClient and a main-looper Handler for the whole process and runs asynchronous
 * GET, POST and file-upload requests through them. init must run before getInstance, or
 * getInstance throws IllegalStateException. Each request method builds a Request with
 * RequestMethod and enqueues it on the shared client. It passes the response to a JsonCallback
 * together with the Handler, the caller's ReqCallBack and JsonResponse.class, and returns the Call
 * so the caller can cancel it.
 */
package com.belredor.deliverydriver.http.okhttp.http;

import android.content.Context;
import android.os.Handler;

import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.JsonCallback;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;
import com.belredor.deliverydriver.http.okhttp.http.response.RequestMethod;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpRequest {

    /**
     * volatile makes the double-checked locking in init safe, so other threads never see a partly
     * built instance.
     */
    private static volatile HttpRequest httpRequest = null;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 请求属性
     */
    private OkHttpClient mOkHttpClient;
    /**
     * 主线程Handler
     */
    private Handler okHttpHandler;

    /**
     * All requests share these 10-second connect, read and write timeouts. The Handler is bound to
     * the main looper, so anything posted to it runs on the UI thread.
     */
    public HttpRequest(Context context) {
        this.context = context;
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        okHttpHandler = new Handler(context.getMainLooper());
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static HttpRequest init(Context context) {

        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (httpRequest == null) {
            synchronized (HttpRequest.class) {
                if (httpRequest == null) {
                    // The application context is kept so the singleton does not hold an Activity
                    // for the life of the process. A context passed to later init calls is
                    // ignored.
                    httpRequest = new HttpRequest(context.getApplicationContext());
                }
            }
        }
        return httpRequest;
    }

    public static HttpRequest getInstance() {
        if (httpRequest == null) {
            throw new IllegalStateException(HttpRequest.class.getSimpleName() +
                    " is not initialized, call getInstance(..) method first.");
        }
        return httpRequest;
    }

    /**
     * @param url
     * @param params
     */
    public <T> Call requestGetByAsyn(String url,
                                     HashMap<String, Object> params,
                                     ReqCallBack<T> callBack) {
        Request request = RequestMethod.createGetRequest(url, params);
        Call call = mOkHttpClient.newCall(request);
        // The ReqCallBack is not called directly. It is wrapped in a JsonCallback that gets the
        // main-thread handler and JsonResponse.class to handle the response.
        call.enqueue(new JsonCallback<T>(context, okHttpHandler, callBack, JsonResponse.class));
        return call;

    }

    /**
     * @param url
     * @param params
     */
    public <T> Call requestPostByAsyn(String url,
                                      HashMap<String, Object> params,
                                      ReqCallBack<T> callBack) {
        Request request = RequestMethod.createPostRequest(url, params);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new JsonCallback<T>(context, okHttpHandler, callBack, JsonResponse.class));
        return call;

    }

    /**
     * @param url
     * @param params
     * @param callback
     */
    public <T> Call requestPostAsynFile(String url,
                                        HashMap<String, Object> params,
                                        String key,
                                        File file,
                                        final ReqCallBack<T> callback) {
        // Builds the upload request from the ordinary params plus the key and file. It is enqueued
        // the same way as the GET and POST requests.
        Request request = RequestMethod.createFileRequest(url, params, key, file);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new JsonCallback<T>(context, okHttpHandler, callback, JsonResponse.class));
        return call;
    }
}
