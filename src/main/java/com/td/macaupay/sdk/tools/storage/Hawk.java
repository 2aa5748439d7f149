/*
 * init keeps a SharedPreferences file named Hawk in a static field and reports the outcome by
 * posting the callback to the main thread. put, get and contains all use that field, so init must
 * run before any of them.
 */
package com.td.macaupay.sdk.tools.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.td.macaupay.sdk.tools.LogLevel;

/**
 * 简单的键值存储（基于SharedPreferences），init 完成后在主线程回调
 */
public class Hawk {

	private static SharedPreferences prefs;

	public interface Callback {
		void onSuccess();

		void onFail(Exception e);
	}

	public static void init(Context context, String password, LogLevel logLevel, final Callback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		try {
			prefs = context.getSharedPreferences("Hawk", Context.MODE_PRIVATE);
			main.post(new Runnable() {
				@Override
				public void run() {
					// Posted rather than called directly, so the callback runs after init returns
					// even on the main thread.
					callback.onSuccess();
				}
			});
		} catch (final Exception e) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onFail(e);
				}
			});
		}
	}

	public static void put(String key, String value) {
		// apply writes to disk in the background, and a get right after still sees the new value
		// from memory.
		prefs.edit().putString(key, value).apply();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		// Only strings are stored, so T must be String or a supertype, or the caller's assignment
		// throws ClassCastException; a missing key gives null.
		return (T) prefs.getString(key, null);
	}

	public static boolean contains(String key) {
		return prefs.contains(key);
	}
}
