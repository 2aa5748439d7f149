/*
 * AsyncHttpClient calls the package-private send methods from its threads, and each posts a
 * Runnable to the main looper. So onStart, then onSuccess or onFailure, then onFinish run there in
 * posting order. Success or failure is decided only by whether an error object was passed.
 */
package com.td.macaupay.sdk.tool.httpclient;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * 请求回调：onStart、onSuccess（2xx）或 onFailure、onFinish，依次在主线程执行
 */
public abstract class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onFinish() {
	}

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	/**
	 * 网络错误时 statusCode 为 0，headers 与 responseBody 为 null
	 */
	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	void sendStartMessage() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onStart();
			}
		});
	}

	void sendResultMessage(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null error selects onSuccess whatever the status; the client passes an error
				// for responses outside 2xx.
				if (error == null) {
					onSuccess(statusCode, headers, responseBody);
				} else {
					onFailure(statusCode, headers, responseBody, error);
				}
				// Runs after either outcome.
				onFinish();
			}
		});
	}
}
