/*
 * Drives the main screen's four category tabs under Robolectric and checks them against the sample
 * server's data. The static helpers form a chain: page takes a tab's fragment from the ViewPager
 * adapter, list finds that fragment's RecyclerView, and count reads its item count. mainScreen
 * uses them to visit every tab so that each one loads. MenuTest and PostPageTest reuse these
 * helpers. The tests cover the adapter chosen for each tab, page counts and paging requests, the
 * per-category preference cache, an offline start, and pull-to-refresh.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.LorbeRex.LorbeRex.adapters.GridAdapter;
import com.LorbeRex.LorbeRex.adapters.NuzzeAdapter;

import com.LorbeRex.LorbeRex.entities.TwitterEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The four category tabs of the main screen, their pages, cache and offline paths. */
public class BrowseTest extends AppTest {

	/**
	 * Returns the fragment from the pager adapter's getItem rather than from the fragment manager.
	 */
	static Fragment page(HiddenIntegratedScreen screen, int tab) {
		return ((HiddenIntegratedScreen.MyFragmentAdapter) ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter()).getItem(tab);
	}

	static RecyclerView list(HiddenIntegratedScreen screen, int tab) {
		// getView is only non-null once the fragment's view exists, so call this for a tab that
		// has been shown, as mainScreen does for all four.
		return (RecyclerView) page(screen, tab).getView().findViewById(R.id.parallaxListview);
	}

	static int count(RecyclerView list) {
		// Gives 0 rather than throwing while the fragment has not yet set an adapter, so waitFor
		// conditions can be checked before loading finishes.
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	/** The main screen, each tab visited once (a tab loads when it is shown). */
	static HiddenIntegratedScreen mainScreen() throws Exception {
		final HiddenIntegratedScreen screen = start(HiddenIntegratedScreen.class, null);
		// Tabs are shown from 3 down to 0, so the screen comes back with tab 0 selected.
		for (int tab = 3; tab >= 0; tab--) {
			// Copies the loop variable because the lambda below needs an effectively final value.
			final int shown = tab;
			((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(tab);
			// Each tab must show at least one item before the next is selected, so every list is
			// filled on return.
			waitFor(() -> count(list(screen, shown)) > 0);
		}
		return screen;
	}

	@Test
	public void eachTabShowsItsCategoryForTheCountry() throws Exception {
		saveCountry("2");
		HiddenIntegratedScreen screen = mainScreen();
		// Tabs 0 and 2 use NuzzeAdapter and tabs 1 and 3 use GridAdapter.
		assertTrue(list(screen, 0).getAdapter() instanceof NuzzeAdapter);
		assertTrue(list(screen, 1).getAdapter() instanceof GridAdapter);
		assertTrue(list(screen, 2).getAdapter() instanceof NuzzeAdapter);
		assertTrue(list(screen, 3).getAdapter() instanceof GridAdapter);
		// the sample holds 18 USA News trends (15 a page), 4 Entertainment, 3 Business, 4 Sports
		assertEquals(15, count(list(screen, 0)));
		assertEquals(4, count(list(screen, 1)));
		assertEquals(3, count(list(screen, 2)));
		assertEquals(4, count(list(screen, 3)));
		// the card shows the server's trend; every third grid item spans both columns
		assertTrue(list(screen, 0).getChildCount() > 0);
		assertEquals("Election results: what happened and why it matters in USA.",
				((android.widget.TextView) list(screen, 0).getChildAt(0).findViewById(R.id.tv_description)).getText().toString());
		assertEquals(0, list(screen, 1).getAdapter().getItemViewType(2));
		assertEquals(1, list(screen, 1).getAdapter().getItemViewType(3));
		// page 1 of each category is kept for the next start, under the fragments' keys
		for (String category : new String[] {"News", "Entertainment", "Business", "Sports"}) {
			// The category name is the assertion message, so a failure names the missing key; the
			// saved text must contain a JSON "_id" field.
			assertTrue(category, prefs().getString("Category" + category, "").contains("\"_id\""));
		}
		// The first tab requests the News category and saves it under CategoryNews, so no value is
		// stored under its tab title.
		assertEquals("", prefs().getString("CategoryPopular", ""));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void scrollingToTheEndLoadsPagesTwoToFourOnce() throws Exception {
		saveCountry("2");
		HiddenIntegratedScreen screen = mainScreen();
		final RecyclerView list = list(screen, 0);
		// Four scrolls to the last item, with 300 ms of idling after each, give the list time to
		// ask for each next page.
		for (int i = 0; i < 4; i++) {
			list.scrollToPosition(count(list) - 1);
			idleFor(300);
		}
		waitFor(() -> count(list) == 18);
		Set<String> pages = new TreeSet<String>();
		for (String request : server.requests) {
			if (request.startsWith("GET /trends/2/News/"))
				pages.add(request.split("/")[4]);
		}
		// The TreeSet sorts the pages and collapses repeats, so this checks which pages were asked
		// for, not how many times.
		assertEquals("[1, 2, 3, 4]", pages.toString());
		Set<String> ids = new HashSet<String>();
		// Reads the adapter's private "collection" field by reflection; the raw cast is why
		// unchecked warnings are suppressed.
		for (TwitterEntity trend : (List<TwitterEntity>) ReflectionHelpers.getField(list.getAdapter(), "collection")) {
			ids.add(trend.get_id());
		}
		// 18 distinct ids against a count of 18 means no trend was appended twice.
		assertEquals(18, ids.size());
	}

	@Test
	public void offlineStartShowsTheCachedPagesOrNoData() throws Exception {
		saveCountry("5");
		// A first, online start saves page 1 of each category for country 5 before the network is
		// turned off.
		mainScreen();
		setOnline(false);
		HiddenIntegratedScreen again = start(HiddenIntegratedScreen.class, null);
		idleFor(500);
		// Both lists come from the saved pages: 3 trends each.
		assertEquals(3, count(list(again, 0)));
		assertEquals(3, count(list(again, 1)));

		// Clearing the News cache leaves the first tab with nothing to show offline.
		prefs().writeStringValue("CategoryNews", "");
		HiddenIntegratedScreen empty = start(HiddenIntegratedScreen.class, null);
		idleFor(500);
		// The list's parent is its SwipeRefreshLayout, and the no-data view sits in that layout's
		// parent.
		View noData = ((View) list(empty, 0).getParent().getParent()).findViewById(R.id.rl_nodata);
		assertEquals(View.VISIBLE, noData.getVisibility());
		assertEquals("Connection not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullToRefreshLoadsPageOneAgain() throws Exception {
		saveCountry("2");
		HiddenIntegratedScreen screen = mainScreen();
		RecyclerView list = list(screen, 1);
		// Marks where the request log stands, so only requests made after the refresh are
		// searched.
		final int before = server.requests.size();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// Page 1 with a page size of 15 is requested again.
		waitFor(() -> server.requests.subList(before, server.requests.size()).contains("GET /trends/2/Entertainment/1/15"));
		waitFor(() -> !swipe.isRefreshing());

		// a refresh while page 2 is on its way: page 1 alone makes the list
		final RecyclerView popular = list(screen, 0);
		SwipeRefreshLayout popularSwipe = (SwipeRefreshLayout) popular.getParent();
		((NuzzFragment) page(screen, 0)).executeAPI(false);
		// Polls every 10 ms, up to 300 times, until the page 2 request shows up in the log, then
		// waits another 300 ms before refreshing.
		for (int i = 0; i < 300 && !requested("GET /trends/2/News/2/15"); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(popularSwipe, "mListener")).onRefresh();
		waitFor(() -> count(popular) >= 15 && !popularSwipe.isRefreshing());
		idleFor(300);
		// 15 and not 18: the page 2 result that arrives around the refresh does not extend the
		// list.
		assertEquals(15, count(popular));
	}

	/**
	 * Reads the request log while holding the server's monitor, for the polling loop above.
	 */
	private static boolean requested(String request) {
		synchronized (server) {
			return server.requests.contains(request);
		}
	}
}
