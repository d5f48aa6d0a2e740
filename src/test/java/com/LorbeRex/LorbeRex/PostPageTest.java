/*
 * Tests a trend's page: a ListView of posts of several types and related trends, with an optional
 * blog header. openFirstTrend reaches the page by tapping the first card of the main screen and
 * waiting for posts, and BrowserTest reuses it. The tests cover view recycling across row types,
 * unknown post types and bad video links, pausing videos as the list settles, caching a video file
 * under its MD5 name, reuse of the page through onNewIntent, pull-to-refresh, and where back leads
 * after a notification.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LorbeRex.LorbeRex.adapters.IntegratedPostAdapter;
import com.LorbeRex.LorbeRex.entities.BlogEntity;
import com.LorbeRex.LorbeRex.entities.PostEntity;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.LorbeRex.LorbeRex.views.VideoView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** A trend's page. */
public class PostPageTest extends AppTest {

	/**
	 * A header view makes ListView wrap the adapter in a HeaderViewListAdapter, so this unwraps
	 * it; without a header the adapter is set directly, as in the second test.
	 */
	static IntegratedPostAdapter adapter(ListView list) {
		return (IntegratedPostAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The first USA Popular trend, opened by tapping its card on the main screen. */
	static IntegratedPostPageScreen openFirstTrend() throws Exception {
		HiddenIntegratedScreen main = BrowseTest.mainScreen();
		// The first card of tab 0 opens the first USA trend, and follow returns the screen it
		// starts.
		BrowseTest.list(main, 0).getChildAt(0).performClick();
		final IntegratedPostPageScreen page = (IntegratedPostPageScreen) follow(main);
		final ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		// Returns only once the posts have loaded.
		waitFor(() -> adapter(list).getCount() > 0);
		return page;
	}

	@Test
	public void tappedTrendShowsItsHeaderPostsOfEveryTypeAndRelatedTrends() throws Exception {
		saveCountry("2");
		IntegratedPostPageScreen page = openFirstTrend();
		ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		assertEquals("Election results (USA)", ((TextView) page.findViewById(R.id.tv_titles)).getText().toString());
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("Election results: the full story", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		// The blog's host is shown in upper case.
		assertEquals("BLOG.EXAMPLE", ((TextView) list.findViewById(R.id.tv_host)).getText().toString());
		IntegratedPostAdapter adapter = adapter(list);
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			types.append(((PostEntity) adapter.getItem(i)).getType()).append(' ');
		}
		// Eight posts come first, then five related trends.
		assertEquals("Twitter Facebook Instagram Vine Google Youtube Twitter Facebook trend trend trend trend trend", types.toString().trim());

		// rows are recycled across types as the list scrolls: each row gets a view of its own type
		View previous = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, previous, list);
			// The tag's class name must start with the name indexed by the view type: 1 is Twitter
			// through 7 Trend; index 0 is an empty string and matches any class.
			assertTrue(row.getTag().getClass().getSimpleName(), row.getTag().getClass().getSimpleName()
					.startsWith(new String[] {"", "Twitter", "Facebook", "Instagram", "Vine", "Google", "YouTube", "Trend"}[adapter.getItemViewType(i)]));
			previous = row;
		}
		View twitter = adapter.getView(0, null, list);
		// Row 6 is also Twitter, so the Twitter view is reused as the same object.
		assertSame(twitter, adapter.getView(6, twitter, list));
		// Row 1 is Facebook, so the Twitter view cannot be reused and a new view is made.
		assertNotSame(twitter, adapter.getView(1, twitter, list));

		// a related trend opens its own page
		adapter.getView(8, null, list).performClick();
		Intent related = shadowOf(page).getNextStartedActivity();
		assertEquals("Monsoon arrives (USA)", related.getStringExtra("title"));
	}

	@Test
	public void aPostOfAnotherTypeAndAShortVideoLinkLeaveThePageWorking() throws Exception {
		// Post 5, the Youtube one in the order above, gets a youtu.be link, and a post of type
		// Reddit is appended after it.
		JSONObject trend = serverTrend("us-news-1");
		trend.getJSONArray("Posts").getJSONObject(5).put("VideoUrl", "https://youtu.be/abc123");
		trend.getJSONArray("Posts").put(new JSONObject().put("_id", "us-news-1-rd1").put("Type", "Reddit"));
		IntegratedPostPageScreen page = Robolectric.buildActivity(IntegratedPostPageScreen.class,
				new Intent(app, IntegratedPostPageScreen.class).putExtra("id", "us-news-1")).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		// no blog and more than three rows: no header
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
		IntegratedPostAdapter adapter = (IntegratedPostAdapter) list.getAdapter();
		// The Reddit post is at position 8, after the eight sample posts, and still gets a view.
		assertNotNull(adapter.getView(8, null, list));
		// the player needs a video id, which this link does not give
		adapter.getView(5, null, list).findViewById(R.id.relativeLayout_over_youtube_thumbnail).performClick();
		// The tap on the thumbnail starts no activity.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void whenTwoVideoRowsSettleOnScreenTheUpperOneIsPaused() throws Exception {
		BlogEntity blog = new BlogEntity();
		blog.setBlogTitle("First blog");
		blog.setBlogUrl("http://blog.example/first");
		IntegratedPostPageScreen page = Robolectric.buildActivity(IntegratedPostPageScreen.class, new Intent(app, IntegratedPostPageScreen.class)
				.putExtra("id", "us-news-1").putExtra("BlogData", blog)).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		waitFor(() -> adapter(list).getCount() == 13);
		// below the header: the Instagram video, then the Vine
		list.setSelection(3);
		idleFor(200);
		// Last visible position 4 means only the Instagram and Vine rows are on screen.
		assertEquals(4, list.getLastVisiblePosition());
		VideoView instagram = (VideoView) list.getChildAt(0).findViewById(R.id.videoView1_in);
		VideoView vine = (VideoView) list.getChildAt(1).findViewById(R.id.videoView1_vi);
		instagram.start();
		vine.start();
		// Calls the page's scroll listener directly with the idle state, as the end of a fling
		// would.
		page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(instagram.isPlaying());
		assertTrue(vine.isPlaying());
	}

	@Test
	public void videoIsSavedOnceAndThenPlayedFromTheCache() throws Exception {
		saveCountry("2");
		IntegratedPostPageScreen page = openFirstTrend();
		ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		// The sample video is served by the local test server on the port taken from server_url.
		String url = "http://127.0.0.1:" + android.net.Uri.parse(app.getString(R.string.server_url)).getPort() + "/media/vine-1.mp4";
		// The cache file is Others/<md5 of url>.mp4 under the app's cache directory.
		final File cached = new File(app.getCacheDir(), "Others/" + UtilFunctions.getInstance().md5(url) + ".mp4");
		java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
		// UtilFunctions.md5 must give the 32-digit, zero-padded, lower-case hex MD5 of the URL's
		// UTF-8 bytes.
		assertEquals(String.format("%032x", new java.math.BigInteger(1, md5.digest(url.getBytes("UTF-8")))) + ".mp4", cached.getName());
		// Row 3 is the Vine post; building its view starts the download.
		View vine = adapter(list).getView(3, null, list);
		waitFor(() -> cached.exists());
		assertEquals("vine clip 1 ", new String(java.nio.file.Files.readAllBytes(cached.toPath())).substring(0, 12));
		// Binding the same row again must play the file from the cache.
		adapter(list).getView(3, vine, list);
		assertEquals(cached.getAbsolutePath(), shadowOf((VideoView) vine.findViewById(R.id.videoView1_vi)).getVideoPath());
		// Only one download request reaches the server.
		assertEquals(1, server.requests.stream().filter(r -> r.equals("GET /media/vine-1.mp4")).count());
	}

	@Test
	public void headerIsBuiltOnceThenUpdatedAndRefreshReloads() throws Exception {
		BlogEntity blog = new BlogEntity();
		blog.setBlogTitle("First blog");
		blog.setBlogUrl("http://blog.example/first");
		Intent intent = new Intent(app, IntegratedPostPageScreen.class).putExtra("id", "us-news-1").putExtra("title", "Election")
				.putExtra("BlogData", blog);
		IntegratedPostPageScreen page = Robolectric.buildActivity(IntegratedPostPageScreen.class, intent).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		waitFor(() -> adapter(list).getCount() == 13);

		BlogEntity other = new BlogEntity();
		other.setBlogTitle("Second blog");
		other.setBlogUrl("http://blog.example/second");
		Intent next = new Intent(app, IntegratedPostPageScreen.class).putExtra("id", "us-news-2").putExtra("title", "Monsoon")
				.putExtra("BlogData", other);
		// onNewIntent is protected in Activity, so it is called by reflection with the second
		// trend's intent.
		ReflectionHelpers.callInstanceMethod(Activity.class, page, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, next));
		// Trend us-news-2 has 6 rows.
		waitFor(() -> adapter(list).getCount() == 6);
		// The page keeps a single header and updates it with the second blog instead of adding a
		// new one.
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("Second blog", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Monsoon", ((TextView) page.findViewById(R.id.tv_titles)).getText().toString());

		// Counts the earlier fetches of this trend's posts so the refresh must add exactly one.
		final long before = server.requests.stream().filter(r -> r.equals("GET /posts/us-news-2")).count();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		waitFor(() -> server.requests.stream().filter(r -> r.equals("GET /posts/us-news-2")).count() == before + 1 && !swipe.isRefreshing());
	}

	@Test
	public void backFromANotificationOpensTheMainScreen() throws Exception {
		saveCountry("2");
		Intent intent = new Intent(app, IntegratedPostPageScreen.class).putExtra("id", "us-news-1").putExtra("title", "Election")
				.putExtra("goto", "main");
		IntegratedPostPageScreen page = Robolectric.buildActivity(IntegratedPostPageScreen.class, intent).setup().get();
		page.onBackPressed();
		// With goto set to main, back starts the main screen and finishes the page.
		assertEquals(HiddenIntegratedScreen.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		IntegratedPostPageScreen plain = Robolectric.buildActivity(IntegratedPostPageScreen.class,
				new Intent(app, IntegratedPostPageScreen.class).putExtra("id", "us-news-1")).setup().get();
		plain.onBackPressed();
		assertTrue(plain.isFinishing());
		// Without goto, back only finishes the page.
		assertEquals(null, shadowOf(plain).getNextStartedActivity());
	}
}
