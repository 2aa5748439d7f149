/*
 * Builds OkHttp Requests for a form POST, a query-string GET and a multipart file upload. The POST
 * and GET builders start from addHeaders. It always adds a sessionId header, and adds a Bearer
 * Authorization header when a token is stored. The file builder starts from a bare
 * Request.Builder, so it carries neither header. Parameters come from a HashMap, so their order
 * follows the map's iteration order.
 */
package com.belredor.deliverydriver.http.okhttp.http.response;

import android.net.Uri;
import android.util.Log;

import com.belredor.deliverydriver.utils.Preference;
import com.belredor.deliverydriver.utils.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestMethod {


    public static Request createPostRequest(String url, HashMap<String, Object> params) {

        FormBody.Builder builder = new FormBody.Builder();
        // sb only feeds the log line. The request keeps the bare url and sends the parameters in
        // the form body. With {a=1}, the log shows url?a=1 once the trailing & is cut.
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {

                // String.valueOf turns a null value into the text "null", which is not empty, so
                // that text is sent.
                builder.add(entry.getKey(), StringUtil.isEmpty(String.valueOf(entry.getValue())) ? "" : String.valueOf(entry.getValue()));

                sb.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue())
                        .append("&");
            }
        }
        Log.i("msg", "getParams----" + sb.substring(0, sb.length() - 1));

        RequestBody requestBody = builder.build();
        return addHeaders().url(url).post(requestBody).build();

    }

    public static Request createGetRequest(String url, HashMap<String, Object> params) {

        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values are percent-encoded here. Keys are appended unencoded, so they must already be URL-safe.
                sb.append(entry.getKey())
                        .append("=")
                        .append(Uri.encode(String.valueOf(entry.getValue())))
                        .append("&");
            }
        }
        Log.i("msg", "getParams----" + sb.substring(0, sb.length() - 1));
        // Cutting the last character drops the trailing &, or the lone ? when params is null or
        // empty, so a call with no params keeps the url unchanged. For example, {q=a b} gives
        // url?q=a%20b.
        return addHeaders().url(sb.substring(0, sb.length() - 1)).get().build();

    }


    public static Request createFileRequest(String url, HashMap<String, Object> params, String fileKey, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (file != null) {
            RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart(fileKey, file.getName(), body);
        }

        if (params != null) {
            for (Map.Entry entry : params.entrySet()) {
                builder.addFormDataPart((String) entry.getKey(), entry.getValue().toString());
            }
        }

        return new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

    }

    /**
     * Returns an unfinished builder. Callers must still set the URL and method before build().
     */
    public static Request.Builder addHeaders() {

        Request.Builder builder = new Request.Builder();
        builder.addHeader("sessionId", Preference.getInstance().getString("sessionId"));
        if (!StringUtil.isEmpty(Preference.getInstance().getString("authorization")))
        builder.addHeader("Authorization",
                "Bearer "+Preference.getInstance().getString("authorization"));
        return builder;
    }

}
