/*
 * Downloads the file at the URL given in the KEY_APKURL extra to update.apk in the app's external
 * files directory, then opens the package installer on it. The service stops itself in both cases,
 * after a toast on failure. It cannot be bound and is not restarted if killed.
 */
package com.luck.rent.driver;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/** 下载新版APK并打开安装界面 */
public class UpdateAppService extends Service {

	public static final String KEY_APKURL = "key_apkurl";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		File apk = new File(getExternalFilesDir(null), "update.apk");
		new AsyncHttpClient().get(intent.getStringExtra(KEY_APKURL), new FileAsyncHttpResponseHandler(apk) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// The activity is started from a Service context, so it needs a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Toast.makeText(UpdateAppService.this, "下载更新失败", Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
		return START_NOT_STICKY;
	}
}
