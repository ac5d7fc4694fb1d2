/*
 * Hosts the driver H5 pages in a pull-to-refresh WebView and connects them to native features.
 * onCreate sets up the WebView, cookie sync, the Baidu location client and a sound pool. It then
 * loads a push-redirect page, an intent-supplied URL on the H5 host, or the main URL, in that
 * order of preference. The page calls native code through the JsObject bridge. Native code answers
 * by loading "javascript:" URLs that call the callback names the page stored earlier. Load errors
 * pass from the WebViewClient through handler to the empty-view error screen. Lifecycle callbacks
 * pause and resume location, sound and a screen wake lock.
 */
package com.luck.rent.driver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.luck.rent.driver.pullToRefresh.PullToRefreshLayout;
import com.luck.rent.driver.pullToRefresh.PullableWebView;
import com.luck.rent.driver.utils.DdHttpClient;
import com.luck.rent.driver.utils.EmptyViewLayout;
import com.luck.rent.driver.utils.ExceptionUtil;
import com.luck.rent.driver.utils.ModelHelper;
import com.luck.rent.driver.utils.Utils;
import com.luck.rent.driver.utils.VerInfoEntity;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends DbBaseActivity {

	public static final String KEY_WEBVIEW_URL = "key_webview_url";

	public static final String KEY_EDIT_ITEM = "key_edit_item";

	private static final String KEY_PUSH_PARAMS = "pushParams";

    /**
     * Created in onCreate before any page loads. It receives TYEP_SHOW_ERROR messages from
     * onReceivedError and swaps the page for the error view.
     */
    protected Handler handler;

	/**
	 * Message code that handler ignores. It is also reused as the request code passed to
	 * Utils.openGPS, and onActivityResult matches it to recheck GPS.
	 */
	private static final int TYPE_SHOW_CONTENT = 110;

	private static final int TYEP_SHOW_ERROR = 111;

    private PullToRefreshLayout pullRefreshLayout;

	private PullableWebView webView;

	private EmptyViewLayout emptyViewLayout;

	/**
	 * Starting URL, or the last URL that shouldOverrideUrlLoading let the WebView load.
	 * Pull-to-refresh reloads it.
	 */
	private String url;

	/**
	 * H5 base plus mainUrlSuffix, built first in onCreate. It is the fallback start page and the
	 * URL that WebView cookies are set against.
	 */
	private String mainUrl;

	private String pushParams;

	/**
	 * Stream id returned by the last play() call, or 0 until then. onResume, onPause and onDestroy
	 * pass it to the sound pool.
	 */
	private int nowPlayStreamId = 0;

	/**
	 * Set by the page through the bridge. When true, the back key asks the page to quit instead of
	 * navigating back.
	 */
	private boolean isMainPage = false;

	private SoundPool soundPool;

	/**
	 * Key 1 holds the sample id loaded from R.raw.test, and play() looks it up by that key.
	 */
	private HashMap<Integer, Integer> soundPoolMap;

	private String mainUrlSuffix = "rent/driver?opsrc=haoyun";

	public LocationClient mLocationClient = null;

	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Scan interval the page asked for in loc(). 0 means no location is wanted, so onResume does
	 * not restart the client; loc(String) sets -1.
	 */
	private int locMs = 0;

	private float locDis = 0;

	private TimerTask quitTask;

	private Timer quitTimer;

	/**
	 * Name of the page's JavaScript function that receives the login result in autoLogin,
	 * onNewIntent and onActivityResult.
	 */
	private String autoLoginCallback;

	/**
	 * Name of the page's JavaScript function that MyLocationListener calls with each fix.
	 */
	private String locCallback;

	/**
	 * A new lock is created and acquired in every onResume and released in onPause.
	 */
	private PowerManager.WakeLock mWakeLock;

	private PowerManager pManager;

	OpenGpsDialog dialog;

	/**
	 * True when the next onResume should restart location. It is set when GPS is off or after
	 * onPause stops the client.
	 */
	private boolean isNeedResumeLoc = false;

    private PowerManager.WakeLock wl;

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	@SuppressLint({ "JavascriptInterface", "ShowToast" })
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed before anything else because addCookieAndSyn and the start-URL fallback below
		// both read mainUrl.
		mainUrl = DdHttpClient.getUrlH5Base() + mainUrlSuffix;
        handler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                Bundle bData = msg.getData();
                // These defaults apply when the message carries no description or URL.
                final String errormsg = bData.getString("errorDesc", "加载失败了");
                final String errorUrl = bData.getString("errorUrl", null);

                switch (msg.what) {
                    case TYPE_SHOW_CONTENT:
                        break;

                    case TYEP_SHOW_ERROR:

                        // Missing connectivity takes priority over whatever description the
                        // WebView reported.
                        if (!ModelHelper.isNetworkAvailable(getApplicationContext())) {
                            emptyViewLayout.setErrorMessage("无可用网络，请检查后重试");
                        } else {
                            emptyViewLayout.setErrorMessage(errormsg);
                        }
                        emptyViewLayout.setShowErrorButton(true);
                        emptyViewLayout.setTitleErrorButton("点击重试");
                        emptyViewLayout.setErrorButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retry reloads the URL that failed, which can differ from the
                                // field url.
                                webView.loadUrl(errorUrl);
                                emptyViewLayout.showContentView();
                            }
                        });
                        emptyViewLayout.showError();
                        break;

                    default:
                        break;
                }
            };
        };

        setContentView(R.layout.activity_main);

		// With location services off, shows the non-cancelable dialog and marks location for
		// restart on resume. Otherwise it dismisses a dialog still showing.
		if (!Utils.isOPen(MainActivity.this)){
			isNeedResumeLoc = true;
			showOpenGpsDialog();
		}else{
			if (dialog != null && dialog.isShowing()){
				dialog.cancel();
			}
		}

        pullRefreshLayout = findViewById(R.id.pull_refreshlayout);
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                webView.loadUrl(url);
            }
        });

		webView = findViewById(R.id.pullview);
		// Lets the error view stand in for the WebView when a load fails.
		emptyViewLayout = new EmptyViewLayout(this, webView);

		
		WebSettings webSettings = webView.getSettings();
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		String versionName = "";
		try {
	        PackageManager manager = this.getPackageManager();
	        // If the lookup fails, versionName stays "" and the user agent ends with an empty
	        // version.
	        PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
	        versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
	        Log.e("", e.getMessage());
        }
		// Appends an app marker and the version name to the default agent, so server pages can
		// tell they run inside this app.
		webSettings.setUserAgentString(System.getProperty("http.agent") + " KuaibaRentDriver " + versionName);

		// Exposes JsObject to page script under this global name. Only its @JavascriptInterface
		// methods can be called from the page.
		webView.addJavascriptInterface(new JsObject(), "kuaiba_driverrent");
		webView.setWebChromeClient(new MyWebChromeClient());

		// 支持调试
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
		  WebView.setWebContentsDebuggingEnabled(true);
		}
		
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops and blanks the broken page, then hands description, code and failing URL
                // to handler. refreshFinish gets 1 here and 0 in onPageFinished, so the pull
                // animation ends either way.
                view.stopLoading();
                view.clearView();

                Message msg = handler.obtainMessage();
                msg.what = TYEP_SHOW_ERROR;
                Bundle data = new Bundle();
                data.putString("errorDesc", description);
                data.putInt("errorCode", errorCode);
                data.putString("errorUrl", failingUrl);
                msg.setData(data);
                handler.sendMessage(msg);

                pullRefreshLayout.refreshFinish(1);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pullRefreshLayout.refreshFinish(0);
            }

            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A tel: link opens a confirmation dialog showing the number; substring(4) drops
				// "tel:", so "tel:10086" shows "10086". Confirming starts ACTION_CALL with the
				// full URI. Returning true keeps the WebView from loading it. Any other URL is
				// saved in url and false lets the WebView load it.
				boolean isOverrideUrl = false;

				// 判断电话
				if (url.startsWith("tel:")) {
					AlertDialog.Builder buidler = new AlertDialog.Builder(MainActivity.this);
					buidler.setTitle("您确定要拨打电话？");
					buidler.setMessage(url.substring(4));
					buidler.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
							startActivity(intent);
						}
					});
					buidler.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					buidler.create().show();
					isOverrideUrl = true;
				} else {
					MainActivity.this.url = url;
				}
				return isOverrideUrl;
			}
		});

		// Fixes go to MyLocationListener. The client only starts when the page calls loc() or
		// onResume restarts it.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);

		// 注册声音播放
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.test, 1));

		// Copies the HTTP client's cookies into the WebView before the first load, so the page
		// shares the native session.
		addCookieAndSyn();
		
		// 拿到传递来的url
		Intent intent = getIntent();
		url = "";
		if (intent != null) {
			url = intent.getStringExtra(KEY_WEBVIEW_URL);
			 pushParams = intent.getStringExtra(KEY_PUSH_PARAMS);
			if (TextUtils.isEmpty(url) || !isH5Url(url)) {
				// 拿不到url,用fullurl清求服务器
				url = mainUrl;
			}
		}

		if(!TextUtils.isEmpty(pushParams)){
			// pushParams is appended as-is after "&", so it must already be a query fragment such
			// as "a=1&b=2".
			webView.loadUrl(DdHttpClient.getUrlH5Base() + "rent/driver/pushredirect?opsrc=haoyun&"+pushParams);
		}else{
			webView.loadUrl(url);
		}
		quitTimer = new Timer();
	}

	private boolean isH5Url(String target) {
		Uri base = Uri.parse(DdHttpClient.getUrlH5Base());
		Uri uri = Uri.parse(target);
		String scheme = uri.getScheme();
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	/** 初始化百度 */
	private void initLocation(int span) {
		// Replaces the client's options with the given scan interval. Per the inline notes, an
		// interval under 1000 ms means a single fix, which is what loc(String) requests with -1.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
		option.setScanSpan(span);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);// 可选，默认false,设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}

	/** 退出登录 */
	private void requestLogout() {
		// The progress dialog is hidden in both callbacks, in the success path by the finally
		// block.
		showProgresDialog("退出登录中...");
		RequestParams param = DdHttpClient.getRequestParam(this);
		DdHttpClient.postBase(this, "user/kbUser/logout.json", param, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Log.d("logout", response.toString());
					String code = response.optString("code");
					// Code "0" clears the local login, the HTTP client cookies and all WebView
					// cookies. Other codes go to ExceptionUtil.httpStatus with 1110, the same
					// request code used for the login screen.
					if (code.equals("0")) {
						Toast.makeText(MainActivity.this, "您已退出账户", Toast.LENGTH_SHORT).show();
						ModelHelper.logOff(MainActivity.this);
						DdHttpClient.clearCookies(MainActivity.this);
						removeCookie(MainActivity.this);
					} else {
						String msg = response.optString("msg");
						ExceptionUtil.httpStatus(code, msg, MainActivity.this, 1110);
					}
				} catch (Exception e) {
					ExceptionUtil.httpParceDataFailed(e, MainActivity.this);
					Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
				} finally {
					hideProgresDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ExceptionUtil.httpFailed(throwable, MainActivity.this);
				Log.e(TAG, "Exception: " + Log.getStackTraceString(throwable));
				hideProgresDialog();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 获取传递过来的url
		setIntent(intent);
		// Push params reload the redirect page. A "result" extra means a login finished, so
		// cookies are re-synced before the result is passed to autoLoginCallback.
		if (intent != null) {
			pushParams = intent.getStringExtra(KEY_PUSH_PARAMS);
			if(!TextUtils.isEmpty(pushParams)){
				webView.loadUrl(DdHttpClient.getUrlH5Base() + "rent/driver/pushredirect?opsrc=haoyun&"+pushParams);
			}
			String result = intent.getStringExtra("result");
			if (!TextUtils.isEmpty(result)) {
				addCookieAndSyn();
				webView.loadUrl("javascript:" + autoLoginCallback + "('" + result + "')");
			}
		}
	}

	@Override
	public void onBackToForeGround() {
		super.onBackToForeGround();
		// Tells the page through its KBRent global; onGoBackGround does the same for the
		// background.
		webView.loadUrl("javascript:KBRent.onEnterForeground('')");
	}
	
	@Override
	public void onGoBackGround() {
		super.onGoBackGround();
		webView.loadUrl("javascript:KBRent.onEnterBackground('')");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMainPage) {
				// 退出
				onPressQuitApp();
			} else {
				if (webView.canGoBack()) {
					// 触发页面js回退事件
					String url = webView.getUrl();
					webView.loadUrl("javascript:KBRent.onBack('" + url + "')");
					// 跳转至上一个页面
					webView.goBack();
				} else {
					onPressQuitApp();
				}
			}
			// 已处理
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Written by onPressQuitApp. The quit decision itself is left to the page, which answers
	 * through quitApp or cancelQuitApp.
	 */
	long lastPressTime = 0;

	private void onPressQuitApp() {
		long nowTime = System.currentTimeMillis();
		// 交由H5判断是否退出
		webView.loadUrl("javascript:KBRent.onQuit()");
		lastPressTime = nowTime;
	}

	@SuppressWarnings("deprecation")
	private void syncCookie(Context context, String url, Cookie cookie) {
		try {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptThirdPartyCookies(webView , true);
			}
			String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath() + "; httponly=true";
			Log.i("webview_cookie", cookieString);
			cookieManager.setCookie(url, cookieString);
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			Log.e("Nat: ", e.toString());
		}
	}

	/*
	 * removeCookie
	 */
	private void removeCookie(Context context) {
		// Clears every WebView cookie and flushes; used after a successful logout.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面开始
        MobclickAgent.onResume(this);
		// Checks GPS again on every resume, since the user may return from system settings.
		if (!Utils.isOPen(MainActivity.this)){
			isNeedResumeLoc = true;
			showOpenGpsDialog();
		}else{
			if (dialog != null && dialog.isShowing()){
				dialog.cancel();
			}
		}

		// Restarts only when the page wants location (locMs != 0) and it was stopped or GPS was
		// off.
		if(isNeedResumeLoc && locMs != 0){
			// 恢复定位
			initLocation(locMs);
			// 开始百度
			mLocationClient.start();
			isNeedResumeLoc = false;
		}
		// 恢复声音
		soundPool.resume(nowPlayStreamId);

		// 拿到电源管理器
		pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright while the Activity is in the foreground; onPause releases the
		// lock.
		mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getSimpleName());
		mWakeLock.acquire();// 保持界面唤醒
	};

	@Override
	protected void onDestroy() {
		// Releases the sound pool, cancels the quit timer and its task, and detaches the location
		// listener.
		super.onDestroy();
		webView.loadUrl(null);
		// 释放声音
		soundPool.stop(nowPlayStreamId);
		soundPool.release();
		// 取消timer
		if (quitTask != null) {
			quitTask.cancel();
		}
		if (quitTimer != null) {
			quitTimer.cancel();
		}

		mLocationClient.unRegisterLocationListener(myListener);

	}

	public boolean isMainPage() {
		return isMainPage;
	}

	public void setIsMainPage(boolean isMainPage) {
		this.isMainPage = isMainPage;
	}

	@Override
	public void onPause() {
		// 页面结束
		MobclickAgent.onPause(this);
		// Activity暂停时听声音暂停	
		soundPool.pause(nowPlayStreamId);

		// 释放锁	
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		try{
			mLocationClient.stop();
			isNeedResumeLoc = true;
		}catch(Exception e){
			
		}
		
		super.onPause();
	}

	class MyWebChromeClient extends WebChromeClient {
	}

	/**
	 * Called by page script. These bridge methods run off the UI thread, so UI work goes through
	 * runOnUiThread or webView.post.
	 */
	class JsObject {
		// bcallback 开始监听回调js，ms 使用时间间隔， dist 使用距离间隔
		@JavascriptInterface
		public void loc(String bcallback, float ms, float dist) {
			// Saves the callback and interval, reconfigures the client, and starts it. Each fix
			// reaches MyLocationListener, which calls locCallback.
			locCallback = bcallback;
			locMs = (int) ms;
			locDis = dist;
			initLocation(locMs);
			mLocationClient.start();
		}

		@JavascriptInterface
		public void loc(String bcallback) {
			// Single-shot request: interval -1 and distance 0.
			loc(bcallback, -1, 0);
		}
		
		/*
		 * 停止使用定位
		 */
		@JavascriptInterface
		public void stopLoc() {
			// Resetting locMs to 0 stops onResume from restarting location.
			locMs = 0;
			try{
				mLocationClient.stop();
			}catch(Exception e){
				
			}
		}

		/*
		 * 退出程序
		 */
		@JavascriptInterface
		public void quitApp() {
			closeApp();
		}
		
		/*
		 * 取消退出程序
		 */
		@JavascriptInterface
		public void cancelQuitApp() {
		}

		// 播放音乐
		@JavascriptInterface
		public void play(String str) {
			// 播放声音
			soundPool.setVolume(soundPoolMap.get(1), 1, 1);
			// Plays sample 1 at full volume on both channels, priority 0, no loop, normal rate,
			// and keeps the stream id for pause and resume.
			nowPlayStreamId = soundPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
		}

		// 设置是否为首页
		@JavascriptInterface
		public void isMainPage(String isMainPage) {
			// Only "1" after trimming marks the main page; any other value clears the flag.
			setIsMainPage(isMainPage.trim().equals("1"));
		}

		// 是否支持下拉刷新,1支持，0不支持
		@JavascriptInterface
		public void setPullToRefresh(String isSupport) {
			// Empty or "1" enables pull-down and "0" disables it. Any other value leaves the
			// setting unchanged.
			if(TextUtils.isEmpty(isSupport) || isSupport.trim().equals("1")){
				webView.setCanPullDown(true);
			}else if(isSupport.trim().equals("0")){
				webView.setCanPullDown(false);
			}
		}

		// 获取设备相关信息
		@JavascriptInterface
		public String getInfo() {
			// fastjson serializes the entity's properties (os, type, version) into a JSON string
			// for the page.
			VerInfoEntity verInfoObj = new VerInfoEntity();
			verInfoObj.setOs("android");
			verInfoObj.setType("'KuaibaRentDriver'");
			verInfoObj.setVersion(ModelHelper.getAppVerName(MainActivity.this));
			return JSON.toJSONString(verInfoObj);
		}

		@JavascriptInterface
		public void update(String apkUrl){
			// Only URLs on the H5 host with http or https are passed to UpdateAppService.
			if (!isH5Url(apkUrl)) return;
			Intent intent = new Intent(MainActivity.this, UpdateAppService.class);
			intent.putExtra(UpdateAppService.KEY_APKURL, apkUrl);
			startService(intent);
		}

		@JavascriptInterface
		public void LoginOut() {
			// requestLogout shows a dialog, so it is moved to the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					requestLogout();
				}
			});
		}

		/**
		 * 跳转H5自动登录回调
		 * 
		 * @callback : 回调函数，参数为json数据类型 返回后，登录状态为有效状态
		 */
		@JavascriptInterface
		public void autoLogin(final String callback) {
			// When not logged in, opens LoginByPwdActivity for result 1110, and onActivityResult
			// later calls the callback. When logged in, ExceptionUtil.autoLogin runs, and on
			// success cookies are re-synced and the callback is called on the UI thread.
			autoLoginCallback = callback;
			if (!ModelHelper.checkLoginStatus(MainActivity.this)) {
				Intent gologin = new Intent(MainActivity.this, LoginByPwdActivity.class);
				gologin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  // 防止重复创建Activity
				gologin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(gologin, 1110);
			} else {
				ExceptionUtil.autoLogin(MainActivity.this, new ExceptionUtil.Operation() {
					@Override
					public void autoLoginSucessed(final String result) {
						webView.post(new Runnable() {
							@Override
							public void run() {
								addCookieAndSyn();
								webView.loadUrl("javascript:" + callback + "('" + result + "')");
							}
						});
					}
					
				}, 1110);
			}
		}
	}

	/**
	 * 启动地理位置监听
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// GPS, network and offline fixes call locCallback with latitude and longitude as
			// strings, such as '31.2' , '121.4'. Any other location type calls it with no
			// arguments.
			if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
				final String mLat = Double.toString(location.getLatitude());
				final String mLon = Double.toString(location.getLongitude());
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:" + locCallback + "('" + mLat + "' , '" + mLon + "' )");
					}
				});

			} else {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:" + locCallback + "()");
					}
				});
			}
		}
	}

	/*
	 * 处理返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1110 is the login screen: cookies are re-synced whatever the result, and the result is
		// passed on only with RESULT_OK and data. TYPE_SHOW_CONTENT returns from GPS settings, so
		// GPS is checked again.
		switch (requestCode) {

		case 1110:
			// 打开自主登录界面
			addCookieAndSyn();
			if (resultCode == Activity.RESULT_OK && data != null) {
				String result = data.getStringExtra("result");
				webView.loadUrl("javascript:" + autoLoginCallback + "('" + result + "')");
			}

			break;
		case TYPE_SHOW_CONTENT:
			if (!Utils.isOPen(MainActivity.this)){
				isNeedResumeLoc = true;
				showOpenGpsDialog();
			}else{
				if (dialog != null && dialog.isShowing()){
					dialog.cancel();
				}
			}
			break;
		}
	}

	/*
	 * 同步cookie给webview
	 */
	private void addCookieAndSyn() {
		// Sets every cookie from the loopj persistent store against mainUrl.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		List<Cookie> cookies = myCookieStore.getCookies();
		for (Cookie cookie : cookies) {
			syncCookie(this, mainUrl, cookie);
		}
	}

	/* 显示提示开启gps */
	private void showOpenGpsDialog()
	{
		// Creates a new dialog only when none is showing, so there is never more than one.
		if (dialog == null || !dialog.isShowing()){
			dialog = new OpenGpsDialog(this);
			dialog.show();
		}
	}

	/**
	 *
	 * 提示开启gps
	 */
	@SuppressLint("WrongConstant")
	@SuppressWarnings("deprecation")
	class OpenGpsDialog extends Dialog {
		/**
		 * Cannot be dismissed by the user. Its button opens GPS settings with request code
		 * TYPE_SHOW_CONTENT, and the dialog closes only when a later check finds GPS on.
		 */
		public OpenGpsDialog(Context context) {
			super(context, R.style.KbTheme_dialog_Dim);
			setContentView(R.layout.dialog_opengps);
			Button bntGoSet = findViewById(R.id.btn_goset);
			bntGoSet.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Utils.openGPS(MainActivity.this,TYPE_SHOW_CONTENT);
				}
			});
			setCancelable(false);
			setCanceledOnTouchOutside(false);
		}
	}
 }
