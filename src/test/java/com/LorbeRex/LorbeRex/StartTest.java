/*
 * Launches SplashScreen with different stored state and intents, lets its timed wait pass, and
 * checks which activity it starts next and how it rewrote preferences. The cases are a first run,
 * a saved country, an unsupported country that falls back to another, and a push payload that
 * opens a trend's post page.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.LorbeRex.LorbeRex.entities.BlogEntity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start, and where SplashScreen sends the user. */
public class StartTest extends AppTest {

	private Intent launch(Intent intent) throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		// Mixpanel sends no update here: the splash waits its 6 seconds, then 1 more
		idleFor(7500);
		// The first activity the splash started, or null if it started none.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunChoosesACountry() throws Exception {
		// a cached page of a category that is no tab is dropped; the tabs' caches stay
		prefs().writeStringValue("CategoryFashion", "[]");
		prefs().writeStringValue("CategoryNews", "[]");
		prefs().writeStringValue("CategoryPreferences", "[]");
		Intent next = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals("", prefs().getString("CategoryFashion", ""));
		assertEquals("[]", prefs().getString("CategoryNews", ""));
		assertEquals("[]", prefs().getString("CategoryPreferences", ""));
		assertEquals(CountrySelectionScreen.class.getName(), next.getComponent().getClassName());
		// The start also creates an Others folder in the app cache.
		assertTrue(new java.io.File(app.getCacheDir(), "Others").isDirectory());
	}

	@Test
	public void savedCountryOpensTheMainScreenAndOnlyIndiaStays() throws Exception {
		saveCountry("5");
		Intent next = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(HiddenIntegratedScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("5", prefs().getString("CountryId", ""));

		// Country id 3 is not kept: the next start resets it to 2, with the code usa and the name
		// USA.
		prefs().writeStringValue("CountryId", "3");
		launch(new Intent(Intent.ACTION_MAIN));
		assertEquals("2", prefs().getString("CountryId", ""));
		assertEquals("usa", prefs().getString("countrycode", ""));
		assertEquals("USA", prefs().getString("selected_country", ""));
	}

	@Test
	public void pushLaunchOpensThatTrendWithItsBlog() throws Exception {
		// BlogData travels URL-encoded inside the JSON payload, and the post page receives it
		// decoded as a BlogEntity.
		String blog = URLEncoder.encode("{\"_id\":\"b1\",\"BlogTitle\":\"The full story\",\"BlogUrl\":\"http://blog.example/x\"}", "UTF-8");
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("PUSH_RECEIVE_EVENT",
				"{\"userdata\":{\"_id\":\"us-news-1\",\"TrendName\":\"Election results\",\"ImageLink\":\"\",\"BlogType\":true,\"BlogData\":\"" + blog + "\"}}");
		// The payload's id and title are passed on as the id and title extras, with goto set to
		// main.
		Intent next = launch(intent);
		assertEquals(IntegratedPostPageScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("us-news-1", next.getStringExtra("id"));
		assertEquals("Election results", next.getStringExtra("title"));
		assertEquals("main", next.getStringExtra("goto"));
		assertEquals("The full story", ((BlogEntity) next.getSerializableExtra("BlogData")).getBlogTitle());

		// a payload that can't open its post goes on as a plain start
		Intent plain = launch(new Intent(Intent.ACTION_MAIN).putExtra("PUSH_RECEIVE_EVENT", "{\"userdata\":{\"_id\":\"us-news-1\"}}"));
		assertEquals(CountrySelectionScreen.class.getName(), plain.getComponent().getClassName());
	}
}
