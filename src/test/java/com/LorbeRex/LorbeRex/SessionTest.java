/*
 * Drives activities under Robolectric to check the session bookkeeping kept in shared preferences.
 * A pause while another package's task is on top marks the app as in background and records an
 * exit time, and the resume after it starts a new SessionId. A later tracked event is stored after
 * a "user exits" entry in the Events list. The second test checks that queued events and device
 * data are posted to the test server on a later start.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sessions, and the usage, device and notification reports. */
public class SessionTest extends AppTest {

	/** The task on top: the home screen's when the user left the app, else this app's. */
	private void topTask(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		// Whether a pause counts as leaving is decided from this shadow's task list, so replacing
		// it steers each pause.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@After
	public void noTasks() {
		// Clears the fake task list so a task set by one test cannot affect the next.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	@Test
	public void leavingTheAppAndComingBackStartsANewSession() throws Exception {
		ActivityController<NotificationSettingScreen> screen = Robolectric.buildActivity(NotificationSettingScreen.class).setup();
		String session = prefs().getString("SessionId", "");

		// With the app's own task on top, the pause is a move within the app: there is no
		// background flag, and the session id survives the resume.
		topTask(app.getPackageName());
		screen.pause();
		assertFalse(prefs().getBoolean("InBackground", false));
		screen.resume();
		assertEquals(session, prefs().getString("SessionId", ""));

		// A launcher package on top makes the pause an exit, so the following resume must create a
		// new session.
		topTask("com.android.launcher");
		screen.pause();
		assertTrue(prefs().getBoolean("InBackground", false));
		assertTrue(Long.parseLong(prefs().getString("ExitTime", "0")) > 0);
		topTask(app.getPackageName());
		screen.resume();
		assertFalse(prefs().getBoolean("InBackground", false));
		String newSession = prefs().getString("SessionId", "");
		assertNotEquals(session, newSession);

		// Toggling a switch records an event. The entry before it must be the exit, and the new
		// event must carry the new session id.
		screen.get().findViewById(R.id.iv_night_switch).performClick();
		JSONArray events = new JSONArray(prefs().getString("Events", "[]"));
		JSONObject exit = events.getJSONObject(events.length() - 2);
		assertEquals("user exits", exit.getString("Event"));
		assertTrue(exit.getBoolean("Exit"));
		JSONObject last = events.getJSONObject(events.length() - 1);
		assertEquals("Night notification switched off", last.getString("Event"));
		assertEquals(newSession, last.getString("SessionId"));
	}

	@Test
	public void eventsAndDeviceDataReachTheServerOnTheNextStart() throws Exception {
		// Events queued by ProfileScreen are sent by the SplashScreen start that follows, together
		// with a device record holding the saved country and token.
		saveCountry("5");
		prefs().writeStringValue("DeviceToken", "token-1");
		Robolectric.buildActivity(ProfileScreen.class).setup();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Sending is asynchronous, so the test polls the server's received lists instead of
		// asserting at once.
		waitFor(() -> server.events.size() == 1 && server.devices.size() == 1);
		assertEquals("user entered in profile screen", server.events.get(0).getString("Event"));
		assertEquals("5", server.devices.get(0).getString("CountryId"));
		assertEquals("token-1", server.devices.get(0).getString("DeviceToken"));
		// what was sent is dropped; what came after stays for the next time
		waitFor(() -> new JSONArray(prefs().getString("Events", "[]")).length() == 0);
	}
}
