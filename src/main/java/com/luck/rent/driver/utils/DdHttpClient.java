/*
 * One shared async HTTP client that posts to paths under a base URL read from the h5.base system
 * property. Cookies are kept in a PersistentCookieStore, so a login session carries across calls
 * until clearCookies empties the store.
 */
package com.luck.rent.driver.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class DdHttpClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** 页面与接口的根地址，系统属性 h5.base，默认本机的服务 */
	public static String getUrlH5Base() {
		return System.getProperty("h5.base", "http://localhost:8080/");
	}

	public static RequestParams getRequestParam(Context context) {
		// The context is not read, and each call returns a new empty parameter set.
		return new RequestParams();
	}

	public static void postBase(Context context, String path, RequestParams params, ResponseHandlerInterface handler) {
		// 每次从存储读取cookie，clearCookies清掉的不再发出
		client.setCookieStore(new PersistentCookieStore(context));
		client.post(context, getUrlH5Base() + path, params, handler);
	}

	public static void clearCookies(Context context) {
		new PersistentCookieStore(context).clear();
	}
}
