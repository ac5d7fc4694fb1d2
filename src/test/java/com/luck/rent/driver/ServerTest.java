/*
 * Runs login, auto-login, logout and app update against a StubServer on the port it reports. The
 * tests point the app at it by setting the h5.base property that DdHttpClient reads, and clear the
 * property after each test. The server accepts phone 13800000000 with password secret and returns
 * USER as the data of a successful login.
 */
package com.luck.rent.driver;

import static com.luck.rent.driver.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.loopj.android.http.PersistentCookieStore;
import com.luck.rent.driver.utils.ModelHelper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 用本机的 StubServer 跑登录、自动登录、退出和更新 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

	private static final String USER = "{\"phone\":\"13800000000\"}";

	private StubServer server;

	private String base;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(0, "13800000000:secret");
		base = "http://localhost:" + server.getPort() + "/";
		// This is set before any request, since DdHttpClient reads the property on every post.
		System.setProperty("h5.base", base);
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("h5.base");
	}

	private static void login(LoginByPwdActivity activity, String password) {
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	private static void assertLoginScreenOpened(ShadowActivity.IntentForResult login) {
		assertEquals(LoginByPwdActivity.class.getName(), login.intent.getComponent().getClassName());
		// 1110 is the request code under which MainActivity opens the login screen.
		assertEquals(1110, login.requestCode);
	}

	private static boolean toastIs(String text) {
		// This compares only the latest toast, so await polls until the expected text appears.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginScreenChecksFieldsAndReturnsServersAnswer() throws Exception {
		LoginByPwdActivity activity = Robolectric.buildActivity(LoginByPwdActivity.class).setup().get();
		// An empty password is caught on the device and no request is sent.
		login(activity, "");
		assertTrue(toastIs("请输入手机号和密码"));
		login(activity, "wrong");
		// A wrong password gets a non-zero code, whose msg is toasted while the screen stays open.
		await(() -> toastIs("手机号或密码错误"));
		assertFalse(activity.isFinishing());
		login(activity, "secret");
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The response's data comes back in the "result" extra, and the credentials are saved.
		assertEquals(USER, shadowOf(activity).getResultIntent().getStringExtra("result"));
		assertTrue(ModelHelper.checkLoginStatus(activity));
	}

	@Test
	public void autoLoginOpensLoginScreenOrLogsInAgain() throws Exception {
		MainActivity activity = start(null, null);
		// With no saved login, the login screen opens. The result it returns is passed to the
		// callback as a javascript: call.
		js(activity).autoLogin("cb");
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertLoginScreenOpened(login);
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("result", USER));
		assertEquals("javascript:cb('" + USER + "')", lastUrl(activity));

		// With credentials saved, auto-login succeeds against the server, and the session cookie
		// reaches the WebView's CookieManager.
		ModelHelper.saveLogin(activity, "13800000000", "secret");
		js(activity).autoLogin("cb2");
		await(() -> ("javascript:cb2('" + USER + "')").equals(lastUrl(activity)));
		assertTrue(CookieManager.getInstance().getCookie(base).contains("SESSION="));
		// A result that arrives through onNewIntent also goes to the last callback.
		activity.onNewIntent(new Intent().putExtra("result", "{}"));
		assertEquals("javascript:cb2('{}')", lastUrl(activity));
	}

	@Test
	public void logoutClearsLoginOrAsksToLogIn() throws Exception {
		MainActivity activity = start(null, null);
		ModelHelper.saveLogin(activity, "13800000000", "secret");
		js(activity).autoLogin("cb");
		// Waits for the login's session cookie to be stored before logging out.
		await(() -> !new PersistentCookieStore(activity).getCookies().isEmpty());
		// Logging out shows a toast and clears the saved login, the stored cookies and the WebView
		// cookies for base.
		js(activity).LoginOut();
		await(() -> toastIs("您已退出账户"));
		assertFalse(ModelHelper.checkLoginStatus(activity));
		assertTrue(new PersistentCookieStore(activity).getCookies().isEmpty());
		assertNull(CookieManager.getInstance().getCookie(base));

		// A second logout, now without a session, opens the login screen.
		js(activity).LoginOut();
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertLoginScreenOpened(shadowOf(activity).getNextStartedActivityForResult());

		// With the server stopped, the request fails and the general network toast shows.
		server.stop();
		js(activity).LoginOut();
		await(() -> toastIs("网络连接失败，请稍后重试"));
	}

	@Test
	public void updateDownloadsApkAndOpensInstaller() throws Exception {
		// A URL outside base starts no service.
		js(start(null, null)).update("http://example.org/a.apk");
		assertNull(shadowOf(getApplication()).getNextStartedService());
		// Any file served under base can be downloaded. Here it is pom.xml, and the installer's
		// file must match its bytes.
		js(start(null, null)).update(base + "pom.xml");
		Intent service = shadowOf(getApplication()).getNextStartedService();
		assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
		// The recorded service intent is run through a built service so that onStartCommand
		// executes.
		Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 1);
		await(() -> shadowOf(getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Path.of("pom.xml")), Files.readAllBytes(Path.of(install.getData().getPath())));

		// A missing file makes the download fail, which shows the toast.
		service.putExtra(UpdateAppService.KEY_APKURL, base + "missing.apk");
		Robolectric.buildService(UpdateAppService.class, service).create().startCommand(0, 2);
		await(() -> toastIs("下载更新失败"));
	}
}
