/*
 * Covers the notification switches, the priority choice and the draggable category order, each
 * through real activity instances under Robolectric. Switch and priority changes are checked three
 * ways: the toggle state on screen, the value saved in preferences, and the report the test server
 * receives. A fresh screen then shows the saved state. The category test drags a button with
 * synthetic touch events and lets the screen stop so the order is saved. It then checks that the
 * main screen's tabs follow that order.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.LorbeRex.LorbeRex.utils.UtilFunctions;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Notification settings, notification priority and category order. */
public class SettingsTest extends AppTest {
	/**
	 * Same order as the on array below: night, popular, entertainment, sports, business.
	 */
	private static final int[] SWITCHES = {R.id.iv_night_switch, R.id.iv_popular_switch, R.id.iv_entertainment_switch,
			R.id.iv_sports_switch, R.id.iv_business_switch};

	@Test
	public void switchesStartOnAndTheirChangesAreKeptAndSent() throws Exception {
		saveCountry("2");
		NotificationSettingScreen screen = start(NotificationSettingScreen.class, null);
		for (int id : SWITCHES) {
			assertTrue(((ToggleButton) screen.findViewById(id)).isChecked());
		}
		// Turning off night and sports leaves the other three on, which the second screen reads
		// back as {false, true, true, false, true}.
		screen.findViewById(R.id.iv_night_switch).performClick();
		screen.findViewById(R.id.iv_sports_switch).performClick();
		// Each click sends its own report, hence two.
		waitFor(() -> server.notificationData.size() == 2);
		// the two reports may arrive in either order
		assertTrue(server.notificationData.stream().anyMatch(sent -> !sent.optBoolean("Notification_Night")
				&& !sent.optBoolean("Notification_Sports") && sent.optBoolean("Notification_Business")));
		// generateTags reads the same saved switches; with country id 2 saved, the Country tag is
		// usa.
		Map<String, Object> tags = UtilFunctions.generateTags(screen);
		assertEquals(false, tags.get("Night"));
		assertEquals(true, tags.get("Popular"));
		assertEquals("usa", tags.get("Country"));

		NotificationSettingScreen again = start(NotificationSettingScreen.class, null);
		boolean[] on = {false, true, true, false, true};
		for (int i = 0; i < SWITCHES.length; i++) {
			assertEquals(on[i], ((ToggleButton) again.findViewById(SWITCHES[i])).isChecked());
		}
		// Each preference link starts its own activity, which is read from the shadow's queue of
		// started intents.
		again.findViewById(R.id.tv_notification_preferences).performClick();
		assertEquals(NotificationPreference.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.tv_category_preferences).performClick();
		assertEquals(CategoryPreferences.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private static boolean checked(NotificationPreference screen, int id) {
		return ((ToggleButton) screen.findViewById(id)).isChecked();
	}

	@Test
	public void exactlyOnePriorityIsCheckedSavedAndSent() throws Exception {
		final NotificationPreference screen = start(NotificationPreference.class, null);
		// The priority rows are only shown once the screen has finished loading, so the test waits
		// for rl_center before reading any toggle.
		waitFor(() -> screen.findViewById(R.id.rl_center).getVisibility() == View.VISIBLE);
		// first visit: All is chosen
		assertTrue(checked(screen, R.id.iv_all_switch));
		// With nothing saved, the first visit stores All as np1.
		assertEquals("np1", prefs().getString("NotificationPriority", ""));
		assertEquals("Most Notifications (8-10 a day)", ((TextView) screen.findViewById(R.id.tv_most_notification)).getText().toString());
		assertEquals("Zero Notifications", ((TextView) screen.findViewById(R.id.tv_zero_notification)).getText().toString());

		// Picking Few unchecks All and saves np3, and the change is also reported to the server.
		screen.findViewById(R.id.iv_few_switch).performClick();
		assertTrue(checked(screen, R.id.iv_few_switch));
		assertFalse(checked(screen, R.id.iv_all_switch));
		assertEquals("np3", prefs().getString("NotificationPriority", ""));
		waitFor(() -> server.notificationData.stream().anyMatch(sent -> sent.optString("NotificationPriority").equals("np3")));
		// tapping the checked one keeps it
		screen.findViewById(R.id.iv_few_switch).performClick();
		assertTrue(checked(screen, R.id.iv_few_switch));

		// A fresh instance reads np3 back from preferences.
		final NotificationPreference again = start(NotificationPreference.class, null);
		waitFor(() -> again.findViewById(R.id.rl_center).getVisibility() == View.VISIBLE);
		assertTrue(checked(again, R.id.iv_few_switch));
		assertFalse(checked(again, R.id.iv_all_switch));
	}

	@Test
	public void pushRegistrationOpensThePriorityChoiceWhileNoneIsSaved() throws Exception {
		saveCountry("2");
		HiddenIntegratedScreen screen = start(HiddenIntegratedScreen.class, null);
		// The action name is built from the package name, matching what the main screen's receiver
		// listens for.
		String registered = app.getPackageName() + ".com.pushwoosh.REGISTER_BROAD_CAST_ACTION";
		app.sendBroadcast(new Intent(registered));
		// Lets the receiver run so the activity it starts is queued.
		idleFor(200);
		assertEquals(NotificationPreference.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> server.devices.size() == 2);
		// Drains any further started intents so the second broadcast's check sees only what that
		// broadcast causes.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// the receiver is registered from onResume and from the push setup
		}

		// Once a priority is saved, a registration must no longer open the choice screen.
		prefs().writeStringValue("NotificationPriority", "np2");
		app.sendBroadcast(new Intent(registered));
		idleFor(200);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Simulates a finger drag: down at y=300, two moves ending at 300+dy, then up, with 50 ms
	 * between events so the layout sees real movement.
	 */
	private static void drag(View handle, float dy) {
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/**
	 * Joins the button labels in on-screen order, each followed by ", ", to match the expected
	 * strings.
	 */
	private static String order(CategoryPreferences screen) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < screen.dragLinearLayout.getChildCount(); i++) {
			names.append(((Button) screen.dragLinearLayout.getChildAt(i)).getText()).append(", ");
		}
		return names.toString();
	}

	@Test
	public void draggedOrderIsSavedOnLeavingAndTheTabsFollow() throws Exception {
		saveCountry("2");
		ActivityController<HiddenIntegratedScreen> main = Robolectric.buildActivity(HiddenIntegratedScreen.class).setup();

		// The main screen is paused first so that its later resume rebuilds the tabs from the
		// saved order.
		main.pause();
		ActivityController<CategoryPreferences> controller = Robolectric.buildActivity(CategoryPreferences.class).setup();
		CategoryPreferences screen = controller.get();
		View sports = screen.dragLinearLayout.getChildAt(3);
		// Dragging up by 2.2 button heights carries the fourth button past two others, from index
		// 3 to index 1: Popular, Entertainment, Business, Sports becomes Popular, Sports,
		// Entertainment, Business.
		drag(sports, -2.2f * sports.getHeight());
		assertEquals("Popular News, Sports News, Entertainment News, Business News, ", order(screen));
		// The order is written on stop, not on each drag, and the stored JSON keeps each
		// category's UiDesign flag with its name.
		controller.pause().stop();
		assertTrue(prefs().getBoolean("CustomCategoryPreferences", false));
		assertEquals("[{\"Name\":\"Popular\",\"UiDesign\":true},{\"Name\":\"Sports\",\"UiDesign\":false},"
				+ "{\"Name\":\"Entertainment\",\"UiDesign\":false},{\"Name\":\"Business\",\"UiDesign\":true}]",
				prefs().getString("CategoryPreferences", ""));

		// Resuming rebuilds the tabs, so tabs 1 and 2 now read Sports and Entertainment.
		main.resume();
		android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) main.get().findViewById(R.id.tabLayout);
		assertEquals("Sports", tabs.getTabAt(1).getText().toString());
		assertEquals("Entertainment", tabs.getTabAt(2).getText().toString());

		// the saved order comes back; leaving without a drag changes nothing
		ActivityController<CategoryPreferences> unchanged = Robolectric.buildActivity(CategoryPreferences.class).setup();
		assertEquals("Popular News, Sports News, Entertainment News, Business News, ", order(unchanged.get()));
		unchanged.pause().stop();
		// changeTabs stays false when the screen is left without a drag.
		assertFalse(UtilFunctions.changeTabs);
	}
}
