/*
 * Tests the sliding side menu of the main screen and the server-driven tab order. The menu tests
 * switch country, which changes preferences, reloads tab 0 and posts notification data with the
 * new id, and they open screens, a share chooser and outside links. To check the link fallbacks, a
 * browser that handles only https is registered. The order tests read the tab titles from the
 * TabLayout, and they check that a saved user preference stops the /categoryorder request.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The side menu, and the server's category order. */
public class MenuTest extends AppTest {

	/**
	 * Menu entries live in the sliding menu's view tree, not the activity's content view.
	 */
	private View menuItem(HiddenIntegratedScreen screen, int id) {
		return screen.getSlidingMenu().findViewById(id);
	}

	@Test
	public void switchingCountryReloadsTheVisibleTabAndHidesThatEntry() throws Exception {
		saveCountry("2");
		final HiddenIntegratedScreen screen = BrowseTest.mainScreen();
		// The entry for the current country (USA, id 2) is hidden.
		assertEquals(View.GONE, menuItem(screen, R.id.ll_usa).getVisibility());
		screen.findViewById(R.id.menu).performClick();
		assertTrue(screen.getSlidingMenu().isMenuShowing());

		// Choosing India closes the menu and writes id 5 and code "ind".
		menuItem(screen, R.id.ll_india).performClick();
		assertFalse(screen.getSlidingMenu().isMenuShowing());
		assertEquals("5", prefs().getString("CountryId", ""));
		assertEquals("ind", prefs().getString("countrycode", ""));
		assertEquals("INDIA", ((TextView) menuItem(screen, R.id.tv_selected)).getText().toString());
		assertEquals(View.GONE, menuItem(screen, R.id.ll_india).getVisibility());
		assertEquals(View.VISIBLE, menuItem(screen, R.id.ll_usa).getVisibility());
		final RecyclerView list = BrowseTest.list(screen, 0);
		// Tab 0 reloads with India's 3 News trends.
		waitFor(() -> BrowseTest.count(list) == 3);
		waitFor(() -> !server.notificationData.isEmpty());
		// The notification data sent to the server carries the new CountryId.
		assertEquals("5", server.notificationData.get(0).getString("CountryId"));
	}

	@Test
	public void menuEntriesOpenTheirScreensAndLinks() throws Exception {
		saveCountry("2");
		HiddenIntegratedScreen screen = start(HiddenIntegratedScreen.class, null);
		// Parallel arrays: each menu entry id pairs with the activity class it must start.
		int[] screens = {R.id.ll_profile, R.id.ll_Settings, R.id.ll_privacy};
		Class<?>[] opened = {ProfileScreen.class, NotificationSettingScreen.class, InAppBrowser.class};
		for (int i = 0; i < screens.length; i++) {
			menuItem(screen, screens[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}

		menuItem(screen, R.id.ll_shareapp).performClick();
		// The share dialog's "more" entry starts a chooser that wraps the real share intent in
		// EXTRA_INTENT.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_more).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Download App via http://sharehub.example/install.html", share.getStringExtra(Intent.EXTRA_TEXT));

		// no store, Facebook or Twitter app here, only a browser: each link falls back to the web
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		int[] links = {R.id.ll_rateapp, R.id.ll_likeonfb, R.id.ll_followontw};
		// Expected https pages, in the same order as the link ids.
		String[] pages = {"https://play.google.com/store/apps/details?id=com.LorbeRex.LorbeRex",
				"https://www.facebook.com/exampleapp", "https://www.twitter.com/exampleapp"};
		for (int i = 0; i < links.length; i++) {
			menuItem(screen, links[i]).performClick();
			assertEquals(pages[i], shadowOf(screen).getNextStartedActivity().getDataString());
		}

	}

	/**
	 * Joins the tab titles with spaces and trims the trailing one.
	 */
	private String tabs(HiddenIntegratedScreen screen) {
		TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabLayout);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			names.append(tabs.getTabAt(i).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void serverOrderReordersTheTabsUnlessTheUserHasOne() throws Exception {
		saveCountry("2");
		setSequenceTweak(true);
		final HiddenIntegratedScreen screen = start(HiddenIntegratedScreen.class, null);
		// The server's order puts Sports first and Popular second; the screen also stores the
		// "sequence" flag.
		waitFor(() -> tabs(screen).equals("Sports Popular Business Entertainment"));
		assertTrue(prefs().getBoolean("sequence", false));

		// With the user's own order saved, the next start must keep the saved order and never
		// request /categoryorder.
		prefs().writeBooleanValue("CustomCategoryPreferences", true);
		server.load();
		HiddenIntegratedScreen custom = start(HiddenIntegratedScreen.class, null);
		idleFor(1000);
		assertEquals("Sports Popular Business Entertainment", tabs(custom));
		assertFalse(server.requests.contains("GET /categoryorder"));
	}

	@Test
	public void aCategoryWithNoPageLeavesEachTitleOnItsPage() throws Exception {
		saveCountry("2");
		setSequenceTweak(true);
		// Politics has UiDesign true but gets no tab on this start, so the four shown tabs must
		// still line up with their own pages.
		serverData().put("categoryOrder", new JSONArray("[{\"Name\":\"Sports\",\"UiDesign\":false},{\"Name\":\"Politics\",\"UiDesign\":true},"
				+ "{\"Name\":\"Popular\",\"UiDesign\":true},{\"Name\":\"Business\",\"UiDesign\":true},{\"Name\":\"Entertainment\",\"UiDesign\":false}]"));
		final HiddenIntegratedScreen screen = start(HiddenIntegratedScreen.class, null);
		waitFor(() -> tabs(screen).equals("Sports Popular Business Entertainment"));
		// Tab 1 is titled Popular, and its fragment's Category argument is also Popular, not
		// Politics.
		assertEquals("Popular", BrowseTest.page(screen, 1).getArguments().getString("Category"));

		// the next start makes a page for each of the five saved categories
		assertEquals("Sports Politics Popular Business Entertainment", tabs(start(HiddenIntegratedScreen.class, null)));
	}
}
