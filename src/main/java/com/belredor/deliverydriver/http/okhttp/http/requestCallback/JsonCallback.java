/*
 * Turns OkHttp call results into ReqCallBack calls posted to the given Handler. Transport failures
 * and non-2xx replies go straight to the failure path. A 2xx body is read as text, parsed with
 * Gson into the configured class, and judged by its status or code fields. Both paths post a
 * Runnable, so the listener and the offline Toast run on the Handler's thread rather than
 * OkHttp's.
 */
package com.belredor.deliverydriver.http.okhttp.http.requestCallback;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.utils.NetworkUtil;
import com.belredor.deliverydriver.utils.StringUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JsonCallback<T> implements Callback {

    private Gson mGson;
    private ReqCallBack<T> mListener;

    /**
     * This is the Gson target for the body. It must be JsonResponse or a subclass, because the
     * parsed object is cast to JsonResponse.
     */
    private Class<?> mClass;

    private Handler mDeliveryHandler;

    private Context context;

    public JsonCallback(Context context, Handler handler, ReqCallBack<T> listener, Class<?> clz) {
        this.context = context;

        mGson = new Gson();
        this.mListener = listener;
        this.mClass = clz;
        this.mDeliveryHandler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        // Connectivity picks the message here. failedCallBack checks it again and also shows a
        // Toast when offline.
        if (!NetworkUtil.checkConnection(context)) {
            failedCallBack("", "当前网络无法连接服务器，请检查网络设置", mListener);
        } else {
            failedCallBack("", "网络异常", mListener);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        if (response.isSuccessful()) {

            String result;
            try {
                // string() reads the whole body on OkHttp's callback thread. Parsing and listener
                // work are deferred to the Handler.
                result = response.body().string();
            } catch (IOException e) {
                failedCallBack("", "网络异常", mListener);
                return;
            }
            // The cast to T is unchecked, and the value stays a String. successCallBack only uses
            // it through toString().
            successCallBack((T) result, mListener);

        } else {
            failedCallBack("", "网络异常", mListener);
        }
    }

    private <T> void successCallBack(final T result, final ReqCallBack<T> callBack) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {

                    try {
                        // A parse error, or a ClassCastException when mClass is not a JsonResponse
                        // type, reaches the catch below. That reports the generic error with an
                        // empty status.
                        JsonResponse jsonResponse = (JsonResponse) mGson.fromJson(result.toString(),
                                mClass);

                        // Success needs a non-empty status with isOk() true, or a non-empty code
                        // with isCode() true. Otherwise status and getMessage are reported when
                        // status is set, else code and getMsg.
                        if ((jsonResponse != null && !StringUtil.isEmpty(jsonResponse.getStatus()) && jsonResponse.isOk())
                            || (!StringUtil.isEmpty(jsonResponse.getCode()) && jsonResponse.isCode())){
                            callBack.onReqSuccess(jsonResponse);
                        } else if (!StringUtil.isEmpty(jsonResponse.getStatus())) {
                            failedCallBack(jsonResponse.getStatus(), jsonResponse.getMessage(), callBack);
                        } else if (!StringUtil.isEmpty(jsonResponse.getCode())){
                            failedCallBack(jsonResponse.getCode(), jsonResponse.getMsg(), callBack);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        failedCallBack("", "网络异常", callBack);
                    }
                }
            }
        });
    }

    /**
     * str becomes the status argument of onReqFailed. Transport and parse failures pass an empty
     * string.
     */
    private <T> void failedCallBack(final String str, final String errorMessage, final ReqCallBack<T> callBack) {
        mDeliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null ) {
                    // Connectivity is checked again when the Runnable runs on the Handler's
                    // thread.
                    if (!NetworkUtil.checkConnection(context)) {
                        Toast.makeText(context, "当前网络无法连接服务器，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                    callBack.onReqFailed(str, errorMessage);
                }
            }
        });
    }
}
