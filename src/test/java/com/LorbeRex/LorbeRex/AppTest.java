package com.LorbeRex.LorbeRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.LorbeRex.LorbeRex.dialogs.NetworkErrorDialog;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweaks;
import com.pushwoosh.PushManager;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host for the app's tests: Robolectric with the device services the SDKs look for, the app's
 * singletons fresh, and the news server replacement on the port of server_url with the sample data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
	/**
	 * Static, so one server serves every test in the JVM. Later tests only reload its data.
	 */
	protected static NewsServer server;
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prepareHost(app);
		// The port is taken from server_url, so the app's own requests reach this server
		// unchanged.
		if (server == null) {
			server = new NewsServer(Uri.parse(app.getString(R.string.server_url)).getPort(),
					new File("stubs/newsserver/sample-data.json"));
		} else {
			// Reloading restores the sample data after a test changed it through serverData or
			// serverTrend.
			server.load();
		}
	}

	/** The server's data as loaded, to change for one test (the next test loads it again). */
	protected static JSONObject serverData() {
		// Read by reflection. The object returned is the one the server uses, so a change takes
		// effect at once.
		return ReflectionHelpers.getField(server, "data");
	}

	/** The server's trend of that id, its posts included, to change for one test. */
	@SuppressWarnings("unchecked")
	protected static JSONObject serverTrend(String id) {
		return ((Map<String, JSONObject>) ReflectionHelpers.getField(server, "trends")).get(id);
	}

	/** What the device would have, and a fresh start for the singletons that outlive a test. */
	static void prepareHost(Application app) {
		// Facebook binds the advertising-id service; Robolectric would hand it a null binder
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// Pushwoosh's onStartup wants the Play store and Play services packages
		for (String name : new String[] {"com.android.vending", "com.google.android.gms"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.enabled = true;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		// Set to null before each test, like the app's own singleton below.
		ReflectionHelpers.setStaticField(PushManager.class, "c", null);
		// A fresh SharedPreferenceWriter binds to this test's application and its preferences.
		ReflectionHelpers.setStaticField(SharedPreferenceWriter.class, "instance", null);
		// Lets isOnline show the network error dialog again in this test.
		NetworkErrorDialog.show = true;
		UtilFunctions.changeTabs = false;
		setSequenceTweak(false);
	}

	/** The Mixpanel tweak "sequence" as the Mixpanel servers would set it. */
	static void setSequenceTweak(boolean value) {
		// Declares the tweak with the default false before its value is set.
		MixpanelAPI.booleanTweak("sequence", false);
		((Tweaks) ReflectionHelpers.getStaticField(MixpanelAPI.class, "sSharedTweaks")).set("sequence", value);
	}

	/** A returning user of that country (2 USA, 5 India). */
	protected void saveCountry(String id) {
		prefs().writeStringValue("CountryId", id);
		// Any id other than "5" is saved as the USA.
		prefs().writeStringValue("countrycode", id.equals("5") ? "ind" : "usa");
		prefs().writeStringValue("selected_country", id.equals("5") ? "India" : "USA");
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes isOnline report offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected SharedPreferenceWriter prefs() {
		return SharedPreferenceWriter.getInstance(app);
	}

	/** Runs the main looper, and lets background tasks finish, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds of at least 10 ms each allow about 5 seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idling runs the main-looper posts, such as onPostExecute. The sleep gives background
			// threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Main-looper time passes (delayed posts run), with background work let through. */
	protected static void idleFor(long millis) throws Exception {
		// Runs in 100 ms steps. For example, 250 ms runs three steps, which is 300 ms of looper
		// time.
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	protected static Activity follow(Activity from) {
		// getNextStartedActivity consumes the intent it returns, so a second call does not return
		// the same one.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
