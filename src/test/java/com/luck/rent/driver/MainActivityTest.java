/*
 * Robolectric tests of MainActivity as the shell around a web page. They cover the URL it loads
 * from launch extras, the GPS dialog, the error view, pull-to-refresh, tel links, the back key,
 * background and foreground notices, location callbacks, sound and app info. Static helpers build
 * the activity, reach its web view and the JavaScript interface registered as kuaiba_driverrent,
 * and run the main looper. ServerTest imports these helpers too.
 */
package com.luck.rent.driver;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * This matches DdHttpClient's default base when h5.base is unset.
	 */
	static final String BASE = "http://localhost:8080/";

	static final String MAIN = BASE + "rent/driver?opsrc=haoyun";

	/**
	 * Runs the activity through create, start and resume with one string extra. start(null, null)
	 * serves as a plain launch.
	 */
	static MainActivity start(String key, String value) {
		Intent intent = new Intent(getApplication(), MainActivity.class).putExtra(key, value);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static WebView web(MainActivity activity) {
		return activity.findViewById(R.id.pullview);
	}

	static String lastUrl(MainActivity activity) {
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	static MainActivity.JsObject js(MainActivity activity) {
		return (MainActivity.JsObject) shadowOf(web(activity)).getJavascriptInterface("kuaiba_driverrent");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 跑主线程直到条件成立（loopj的回调发到主线程） */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 250 times with 20ms sleeps, about five seconds, running the main looper
		// between checks. Going past that fails the test.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 250);
			Thread.sleep(20);
			idle();
		}
	}

	private static ShadowLocationManager location() {
		return shadowOf((LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void launchOpensMainPageH5UrlOrPushPage() {
		// Without an extra, the main page loads.
		assertEquals(MAIN, lastUrl(start(null, null)));
		assertEquals(BASE + "a", lastUrl(start(MainActivity.KEY_WEBVIEW_URL, BASE + "a")));
		// A URL outside BASE is ignored, and the main page loads instead.
		assertEquals(MAIN, lastUrl(start(MainActivity.KEY_WEBVIEW_URL, "http://example.org/a")));
		MainActivity activity = start("pushParams", "id=1");
		// Push params are appended after opsrc on the pushredirect page. onNewIntent does the same
		// for a running activity.
		assertEquals(BASE + "rent/driver/pushredirect?opsrc=haoyun&id=1", lastUrl(activity));
		activity.onNewIntent(new Intent().putExtra("pushParams", "id=2"));
		assertEquals(BASE + "rent/driver/pushredirect?opsrc=haoyun&id=2", lastUrl(activity));
	}

	@Test
	public void gpsDialogOpensSettingsAndClosesWhenLocationIsOn() {
		// With location off, launching shows the GPS dialog.
		location().setLocationEnabled(false);
		MainActivity activity = start(null, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_goset).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		// The activity must use request code 110 for the settings screen. Returning from it with
		// location on dismisses the dialog.
		assertEquals(110, settings.requestCode);
		location().setLocationEnabled(true);
		shadowOf(activity).receiveResult(settings.intent, 0, null);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pageErrorShowsErrorViewWhoseButtonReloads() {
		MainActivity activity = start(null, null);
		WebView web = web(activity);
		// The web view's parent is the refresh layout: header at index 0, web view at 1, and the
		// EmptyViewLayout inserted after it at 2.
		ViewGroup errorView = (ViewGroup) ((ViewGroup) web.getParent()).getChildAt(2);
		TextView message = (TextView) errorView.getChildAt(0);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, and the error view shows the given description.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "找不到服务器", MAIN + "&p=1");
		idle();
		assertEquals("找不到服务器", message.getText().toString());
		errorView.getChildAt(1).performClick();
		// The button reloads the URL that failed and shows the web view again.
		assertEquals(MAIN + "&p=1", lastUrl(activity));
		assertEquals(View.VISIBLE, web.getVisibility());

		// With no active network, the message becomes a fixed no-network text instead of the
		// description.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "找不到服务器", MAIN);
		idle();
		assertEquals("无可用网络，请检查后重试", message.getText().toString());
	}

	/**
	 * A drag from y=10 to y=600 pulls 295px, which is past the 60dp header at the test density, so
	 * the release triggers a refresh.
	 */
	private static void pullDown(WebView web) {
		View layout = (View) web.getParent();
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void pullDownReloadsCurrentUrlUnlessTurnedOff() {
		MainActivity activity = start(null, null);
		WebView web = web(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false lets the web view load the link itself, while the activity records it as
		// the URL to reload.
		assertFalse(client.shouldOverrideUrlLoading(web, MAIN + "&p=1"));
		pullDown(web);
		assertEquals(MAIN + "&p=1", lastUrl(activity));
		// This ends the first refresh; while refreshing, the layout ignores new pulls.
		client.onPageFinished(web, MAIN + "&p=1");
		// The page turns pulling off with "0" and back on with "1". While pulling is off, a pull
		// reloads nothing.
		js(activity).setPullToRefresh("0");
		client.shouldOverrideUrlLoading(web, MAIN + "&p=2");
		pullDown(web);
		assertEquals(MAIN + "&p=1", lastUrl(activity));
		js(activity).setPullToRefresh("1");
		pullDown(web);
		assertEquals(MAIN + "&p=2", lastUrl(activity));
	}

	@Test
	public void telLinkAsksThenCalls() {
		MainActivity activity = start(null, null);
		// tel: links are intercepted and confirmed in a dialog before ACTION_CALL starts.
		assertTrue(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), "tel:10086"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要拨打电话？", shadowOf(dialog).getTitle().toString());
		assertEquals("10086", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}

	@Test
	public void backKeyAsksPageToQuitOrGoesBack() {
		MainActivity activity = start(null, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On the main page, the back key hands quitting to KBRent.onQuit. Elsewhere it goes back
		// in history and tells KBRent.onBack the URL being left.
		js(activity).isMainPage("1");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("javascript:KBRent.onQuit()", lastUrl(activity));
		js(activity).isMainPage("0");
		shadowOf(web(activity)).pushEntryToHistory(MAIN);
		shadowOf(web(activity)).pushEntryToHistory(MAIN + "&p=1");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("javascript:KBRent.onBack('" + MAIN + "&p=1')", lastUrl(activity));
		assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
		// quitApp, called from the page, finishes the activity.
		js(activity).quitApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenStaysOnAndPageIsToldOfBackgroundAndForeground() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// A wake lock is held while the activity runs and released on stop. The page hears of each
		// change through javascript: URLs.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("javascript:KBRent.onEnterBackground('')", lastUrl(controller.get()));
		controller.restart().start().resume();
		assertEquals("javascript:KBRent.onEnterForeground('')", lastUrl(controller.get()));
	}

	/**
	 * Feeds a GPS fix through the shadow location manager, then runs the main looper so the
	 * listener fires.
	 */
	private static void gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		location().simulateLocation(fix);
		idle();
	}

	@Test
	public void locationFixesReachPageUntilStopped() {
		MainActivity activity = start(null, null);
		// Each fix reaches the named callback as quoted latitude and longitude strings.
		js(activity).loc("cb", 1000, 0);
		gpsFix(30.5, 114.25);
		assertEquals("javascript:cb('30.5' , '114.25' )", lastUrl(activity));
		// After stopLoc, a pause and resume do not restart updates, so the next fix is not
		// delivered.
		js(activity).stopLoc();
		activity.onPause();
		activity.onResume();
		gpsFix(31, 115);
		assertEquals("javascript:cb('30.5' , '114.25' )", lastUrl(activity));
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, the callback is called with no arguments.
		js(activity).loc("cb");
		idle();
		assertEquals("javascript:cb()", lastUrl(activity));
	}

	@Test
	public void playPlaysTheSound() throws Exception {
		MainActivity activity = start(null, null);
		js(activity).play("");
		// soundPool is private, so it is read by reflection to check that R.raw.test was played.
		Field soundPool = MainActivity.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) soundPool.get(activity)).wasResourcePlayed(R.raw.test));
	}

	@Test
	public void getInfoDescribesTheApp() {
		// The type value keeps its single quotes inside the JSON string.
		assertEquals("{\"os\":\"android\",\"type\":\"'KuaibaRentDriver'\",\"version\":\"1.0\"}", js(start(null, null)).getInfo());
	}
}
