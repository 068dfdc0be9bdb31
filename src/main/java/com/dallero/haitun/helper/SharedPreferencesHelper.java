/*
 * Wraps one private preferences file named haitun plus the file number; reads return null or -1
 * for missing keys, and each write commits before returning.
 */
package com.dallero.haitun.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据存储。0号文件保存登录会话（accesstoken、uid、number、经纬度），退出登录时清空；
 * 1号文件保存会话之外的设置（isFirstRun、push、登录页预填的手机号）。
 */
public class SharedPreferencesHelper {
	private final SharedPreferences sp;

	public SharedPreferencesHelper(Context context, int file) {
		sp = context.getSharedPreferences("haitun" + file, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}

	public int getInt(String key) {
		// -1 marks a missing key, so a stored -1 cannot be told apart from no value.
		return sp.getInt(key, -1);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
