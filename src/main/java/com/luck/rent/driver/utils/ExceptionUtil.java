/*
 * Shared handlers for failed requests and for logging in again silently. httpStatus treats server
 * code "2" as not logged in: it clears the saved login and opens LoginByPwdActivity for a result.
 * Any other code becomes a toast of the server's message. autoLogin sends the stored phone and
 * password to the login endpoint. On code "0" it passes the response's data to the Operation;
 * otherwise it goes through httpStatus.
 */
package com.luck.rent.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.rent.driver.LoginByPwdActivity;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ExceptionUtil {

	public interface Operation {
		void autoLoginSucessed(String result);
	}

	/** 处理服务器返回的非0状态码，2为未登录 */
	public static void httpStatus(String code, String msg, Activity activity, int requestCode) {
		if ("2".equals(code)) {
			ModelHelper.logOff(activity);
			// The caller receives the login screen's result under requestCode and reads the data
			// string from its "result" extra.
			activity.startActivityForResult(new Intent(activity, LoginByPwdActivity.class), requestCode);
		} else {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void httpParceDataFailed(Exception e, Context context) {
		Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
	}

	public static void httpFailed(Throwable throwable, Context context) {
		Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/** 用保存的登录信息重新登录 */
	public static void autoLogin(final Activity activity, final Operation operation, final int requestCode) {
		SharedPreferences login = ModelHelper.getLoginPreferences(activity);
		RequestParams param = DdHttpClient.getRequestParam(activity);
		// With nothing saved, both fields are sent as empty strings and the server's answer
		// decides what follows.
		param.put("phone", login.getString("phone", ""));
		param.put("password", login.getString("password", ""));
		DdHttpClient.postBase(activity, "user/kbUser/login.json", param, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String code = response.optString("code");
				if (code.equals("0")) {
					operation.autoLoginSucessed(response.optString("data"));
				} else {
					httpStatus(code, response.optString("msg"), activity, requestCode);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				httpFailed(throwable, activity);
			}
		});
	}
}
