/*
 * Tracks whether the whole app is in the background by counting started activities in static
 * fields shared by every subclass, and gives each activity one progress dialog. onStart adds to
 * the count and onStop subtracts from it. A stop that brings the count to zero marks the app as
 * backgrounded and calls onGoBackGround. The next start after that calls onBackToForeGround.
 */
package com.luck.rent.driver;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;

public class DbBaseActivity extends Activity {

	protected final String TAG = getClass().getSimpleName();

	// 本应用已启动的Activity数量，为0时应用在后台；新的Application即新的进程，重新计数
	private static Application application;

	private static int startedCount = 0;

	private static boolean isBackGround = false;

	private ProgressDialog progressDialog;

	@Override
	protected void onStart() {
		super.onStart();
		if (application != getApplication()) {
			application = getApplication();
			startedCount = 0;
			isBackGround = false;
		}
		// The post-increment tests the count from before this start, so only a 0 to 1 change after
		// a background fires the callback. The very first launch has isBackGround false and fires
		// nothing.
		if (startedCount++ == 0 && isBackGround) {
			isBackGround = false;
			onBackToForeGround();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (--startedCount == 0) {
			isBackGround = true;
			onGoBackGround();
		}
	}

	/** 应用从后台回到前台 */
	public void onBackToForeGround() {
	}

	/** 应用进入后台 */
	public void onGoBackGround() {
	}

	public void showProgresDialog(String message) {
		hideProgresDialog();
		progressDialog = ProgressDialog.show(this, null, message);
	}

	public void hideProgresDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** 退出程序 */
	public void closeApp() {
		finish();
	}
}
