/*
 * Helpers backed by the private "login" SharedPreferences file, which holds the saved phone and
 * password, plus lookups for network state and app version.
 */
package com.luck.rent.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ModelHelper {

	static SharedPreferences getLoginPreferences(Context context) {
		return context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the result is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public static String getAppVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the package cannot be found.
			return "";
		}
	}

	/** 是否保存了登录信息 */
	public static boolean checkLoginStatus(Context context) {
		// The phone key alone counts as logged in. saveLogin writes the phone and password
		// together, and logOff empties the file.
		return getLoginPreferences(context).contains("phone");
	}

	public static void saveLogin(Context context, String phone, String password) {
		// commit writes synchronously, so the stored login can be read as soon as this returns.
		getLoginPreferences(context).edit().putString("phone", phone).putString("password", password).commit();
	}

	/** 清除登录信息 */
	public static void logOff(Context context) {
		getLoginPreferences(context).edit().clear().commit();
	}
}
