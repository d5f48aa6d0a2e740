/*
 * Tests the in-app browser in its two modes. Opened from a trend's blog header, it shows tabs that
 * switch between the web page and the server's article text. Started directly with a plain url, it
 * has no tabs, and its back button walks the WebView history before finishing. Each test also
 * checks that the server counted exactly one hit for the post id.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The in-app browser. */
public class BrowserTest extends AppTest {

	@Test
	public void blogArticleShowsThePageAndTheServersTextInTabs() throws Exception {
		saveCountry("2");
		IntegratedPostPageScreen page = PostPageTest.openFirstTrend();
		((ListView) page.findViewById(R.id.parallaxListview)).findViewById(R.id.rl_topHeader).performClick();
		final InAppBrowser browser = (InAppBrowser) follow(page);
		final View tabs = browser.findViewById(R.id.ll_tabs);
		// The tabs are only shown once the article has arrived, so the test waits for them.
		waitFor(() -> tabs.getVisibility() == View.VISIBLE);
		WebView web = (WebView) browser.findViewById(R.id.webview);
		assertEquals("http://blog.example/us-news-1", shadowOf(web).getLastLoadedUrl());
		assertEquals("Election results: the full story", ((TextView) browser.findViewById(R.id.tv_title)).getText().toString());
		String text = ((TextView) browser.findViewById(R.id.tv_description)).getText().toString();
		// the server's HTML is shown as text once: its paragraphs stay apart
		assertTrue(text, text.startsWith("Election results in USA.\n\nSecond paragraph of the article."));
		// The text tab is shown first and the WebView is hidden.
		assertEquals(View.VISIBLE, browser.findViewById(R.id.rl_text).getVisibility());
		assertEquals(View.GONE, web.getVisibility());

		browser.findViewById(R.id.tv_webview).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.rl_text).getVisibility());
		browser.findViewById(R.id.tv_textview).performClick();
		assertEquals(View.GONE, web.getVisibility());
		// Switching tabs back and forth must not count the article more than once.
		waitFor(() -> server.hits("us-news-1-blog") == 1);

		browser.findViewById(R.id.iv_cross).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void plainLinkHasNoTabsAndBackWalksTheHistory() throws Exception {
		// No BlogData extra is given, so the browser runs in the plain mode without tabs.
		InAppBrowser browser = start(InAppBrowser.class, new Intent(app, InAppBrowser.class)
				.putExtra("url", "http://news.example/analysis").putExtra("id", "us-news-1-g1"));
		assertEquals(View.GONE, browser.findViewById(R.id.ll_tabs).getVisibility());
		WebView web = (WebView) browser.findViewById(R.id.webview);
		web.loadUrl("http://news.example/next");
		// The shadow WebView reports back history only as set here.
		shadowOf(web).setCanGoBack(true);
		browser.findViewById(R.id.iv_back).performClick();
		// While history exists, back calls goBack once instead of closing.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		// With no history left, back finishes the activity.
		browser.findViewById(R.id.iv_back).performClick();
		assertTrue(browser.isFinishing());
		waitFor(() -> server.hits("us-news-1-g1") == 1);
	}
}
