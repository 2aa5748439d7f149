/*
 * Wraps one private SharedPreferences file named "mpsdk" behind a process-wide singleton, with
 * typed getters and setters. getInstance builds the single instance from the first context passed,
 * and later contexts are ignored. Every setter and delContent writes through one shared editor and
 * commits synchronously, so each change is persisted before the call returns.
 */
package com.td.macaupay.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class LSP {
	private static String SP_NAME = "mpsdk";
	private static LSP instance = null;
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static LSP getInstance(Context context) {
		if (instance == null) {
			instance = new LSP(context);
		}
		return instance;
	}

	private LSP(Context context) {
		this.init(context);
	}

	private void init(Context context) {
		// Only a non-null context opens the preferences file and creates the shared editor.
		if (context != null) {
			sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			editor = sp.edit();
		}
	}

	// String
	public void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		// The single-argument getters fall back to null, 0, 0f or false when the key is absent.
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	// Integer
	public void setInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	// Float
	public void setFloat(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}

	public float getFloat(String key) {
		return getFloat(key, 0f);
	}

	public float getFloat(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void delContent(String key) {
		editor.remove(key);
		editor.commit();
	}
}
