/*
 * post builds a form POST tagged with the Context, posts onStart to the main thread and enqueues
 * the call on one shared OkHttpClient. On OkHttp's thread the response body is read in full and
 * its headers are copied into Apache Header objects. The handler then gets them on the main
 * thread, and read errors go down the failure path. Cancelling, by Context or all at once, stops
 * delivery for any call already marked cancelled.
 */
package com.td.macaupay.sdk.tool.httpclient;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 异步HTTP客户端（基于OkHttp）。请求以Context为标记，可按Context取消；取消的请求不再回调。
 */
public class AsyncHttpClient {

	private final OkHttpClient client = new OkHttpClient();

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A null tag means cancelRequests never matches this call; only cancelAllRequests reaches
		// it.
		post(null, url, params, responseHandler);
	}

	public void post(Context context, String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		Request request = new Request.Builder().url(url).tag(context).post(params.toFormBody()).build();
		// onStart is posted before the call is enqueued, so it reaches the main thread ahead of
		// any result.
		responseHandler.sendStartMessage();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Cancelled calls give no callback at all, so onFinish does not run for them
				// either.
				if (!call.isCanceled()) {
					responseHandler.sendResultMessage(0, null, null, e);
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				byte[] body;
				try {
					body = response.body().bytes();
				} catch (IOException e) {
					// A failed body read is reported like a network failure, with status 0.
					onFailure(call, e);
					return;
				}
				Header[] headers = new Header[response.headers().size()];
				for (int i = 0; i < headers.length; i++) {
					headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
				}
				response.close();
				if (call.isCanceled()) {
					return;
				}
				// Responses outside 2xx still carry their code, headers and body, along with an
				// IOException made of code and reason, for example "404 Not Found".
				responseHandler.sendResultMessage(response.code(), headers, body,
						response.isSuccessful() ? null : new IOException(response.code() + " " + response.message()));
			}
		});
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		for (Call call : client.dispatcher().queuedCalls()) {
			// Compares by identity, so only the same Context object matches.
			if (call.request().tag() == context) {
				call.cancel();
			}
		}
		for (Call call : client.dispatcher().runningCalls()) {
			if (call.request().tag() == context) {
				call.cancel();
			}
		}
	}

	public void cancelAllRequests(boolean mayInterruptIfRunning) {
		client.dispatcher().cancelAll();
	}
}
