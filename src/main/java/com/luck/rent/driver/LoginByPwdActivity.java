/*
 * Login screen that checks the phone and password fields and posts them to the login endpoint
 * through DdHttpClient, with a progress dialog shown until the answer arrives. On code "0" it
 * saves the credentials and finishes with RESULT_OK, carrying the response's data string. Any
 * other code shows the server's msg as a toast. A transport failure goes to
 * ExceptionUtil.httpFailed.
 */
package com.luck.rent.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.rent.driver.utils.DdHttpClient;
import com.luck.rent.driver.utils.ExceptionUtil;
import com.luck.rent.driver.utils.ModelHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** 手机号密码登录 */
public class LoginByPwdActivity extends DbBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText phoneEdit = findViewById(R.id.et_phone);
		final EditText passwordEdit = findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The phone is trimmed but the password is sent as typed, so leading or trailing
				// spaces stay part of it.
				login(phoneEdit.getText().toString().trim(), passwordEdit.getText().toString());
			}
		});
	}

	private void login(final String phone, final String password) {
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgresDialog("登录中...");
		RequestParams param = DdHttpClient.getRequestParam(this);
		param.put("phone", phone);
		param.put("password", password);
		DdHttpClient.postBase(this, "user/kbUser/login.json", param, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				hideProgresDialog();
				// Codes are compared as strings. optString gives an empty string when code is
				// absent, which counts as a failure.
				if (response.optString("code").equals("0")) {
					ModelHelper.saveLogin(LoginByPwdActivity.this, phone, password);
					// Callers that started this screen for a result, such as
					// ExceptionUtil.httpStatus, read the data string from the "result" extra.
					setResult(RESULT_OK, new Intent().putExtra("result", response.optString("data")));
					finish();
				} else {
					Toast.makeText(LoginByPwdActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hideProgresDialog();
				ExceptionUtil.httpFailed(throwable, LoginByPwdActivity.this);
			}
		});
	}
}

