package com.dallero.haitun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dallero.haitun.activity.ActivityDengLu;
import com.dallero.haitun.activity.ActivityGeRenZhuCe;
import com.dallero.haitun.activity.ActivityShezhijianli;
import com.dallero.haitun.activity.ActivityTiXian;
import com.dallero.haitun.activity.Activitychushiye;
import com.dallero.haitun.activity.MainActivity;
import com.dallero.haitun.config.MyConfig;
import com.dallero.haitun.fragment.FragmentGeRen;
import com.dallero.haitun.gps.LocationDemo;
import com.dallero.haitun.helper.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import jobservice.JobServer;

/**
 * Runs the app in Robolectric against a fresh stand-in job service, with the device's part done
 * (permissions, a position near the seed jobs), and puts the app's statics back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String DEMO_MOBILE = "13800138000";
	public static final String DEMO_PASSWORD = "haitun123";
	/** A refusal in the service's form, as any call may get one. */
	public static final String REFUSAL = "{\"code\":1,\"errmsg\":\"服务器繁忙\",\"result\":\"\"}";
	/** A reply that is not in the service's form, as a proxy in the way may give. */
	public static final String OUT_OF_FORM = "<html>502 Bad Gateway</html>";
	protected JobServer server;
	protected final List<ActivityController<?>> controllers = new ArrayList<>();
	private final List<Closeable> otherServices = new ArrayList<>();

	@Before
	public void startHost() throws Exception {
		server = new JobServer(0, Paths.get("stubs", "server"));
		MyConfig.API_URL = "http://" + server.host() + "/Appapi/";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5405);
		here.setLongitude(113.9520);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	@After
	public void stopHost() {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished and destroyed
			}
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		server.stop();
		for (Closeable other : otherServices) {
			try {
				other.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
		Activitychushiye.accesstoken = null;
		FragmentGeRen.uid = null;
		FragmentGeRen.number = null;
		FragmentGeRen.pwd = null;
		FragmentGeRen.usercenter = null;
		FragmentGeRen.islogin = false;
		FragmentGeRen.isxiaoxi = false;
		FragmentGeRen.shezhijianlitrue = null;
		MainActivity.state = false;
		MainActivity.isfujin = false;
		MainActivity.updateversion = null;
		MainActivity.device_token = null;
		ActivityDengLu.islogin1 = false;
		ActivityGeRenZhuCe.zhuceState = false;
		ActivityTiXian.result = null;
		ActivityTiXian.banktype = null;
		ActivityShezhijianli.tupianresult = null;
		LocationDemo.longitude = "";
		LocationDemo.Latitude = "";
	}

	/** Runs the main looper until the condition holds, as background replies arrive. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Opens the activity that the given one started last, as the system would, pausing the first. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		controllerOf(from).pause();
		return open(type, next);
	}

	/** Brings a paused activity back to the front, as when the one above it finishes. */
	protected void returnTo(Activity a) {
		controllerOf(a).resume();
		idleSoon();
	}

	private ActivityController<?> controllerOf(Activity a) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError("not opened here: " + a);
	}

	/** Starts the app from its launcher activity past the splash, on a later start. */
	protected MainActivity startApp() {
		new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), 1).putInt(MyConfig.IS_FIRST_RUN,
				MyConfig.NOT_FIRST);
		Activitychushiye splash = open(Activitychushiye.class, null);
		advance(1500);
		MainActivity main = follow(splash, MainActivity.class);
		idleSoon();
		return main;
	}

	/** Logs the demo user in through the login page that a logged-in tab opens, and comes back. */
	protected void login(MainActivity main) {
		click(main, R.id.activity_main_ImageView_GeRen);
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());
		ActivityDengLu login = follow(main, ActivityDengLu.class);
		type(login, R.id.activity_denglu_EditText_shoujihao, DEMO_MOBILE);
		type(login, R.id.activity_denglu_EditText_mima, DEMO_PASSWORD);
		click(login, R.id.activity_denglu_Button_queding);
		waitFor("login to close", login::isFinishing);
		returnTo(main);
	}

	/** Logs the demo user in on the server and keeps the session in file 0, as a previous run would. */
	protected String keepSession(String mobile, String password) throws Exception {
		JSONObject result = post("Login", "username=" + mobile + "&password=" + password).getJSONObject("result");
		SharedPreferencesHelper share = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), 0);
		share.putString("accesstoken", result.getString("accesstoken"));
		share.putString("uid", result.getString("uid"));
		share.putString("number", mobile);
		return result.getString("accesstoken");
	}

	/** A request to the stand-in service from outside the app, as another device would send. */
	protected JSONObject post(String method, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(MyConfig.API_URL + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Points the app at a service on this machine that answers every call with the given body. */
	protected void answerEveryCall(String body) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		other.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		other.start();
		otherServices.add(() -> other.stop(0));
		MyConfig.API_URL = "http://127.0.0.1:" + other.getAddress().getPort() + "/Appapi/";
	}

	/** Points the app at a service on this machine that takes each call and never answers. */
	protected void neverAnswer() throws IOException {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		otherServices.add(silent);
		MyConfig.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/Appapi/";
	}

	/** Lets a reply that is already on its way reach the page. */
	protected void settle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idleSoon();
	}

	protected void idleSoon() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
