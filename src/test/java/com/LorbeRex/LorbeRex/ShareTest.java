/*
 * Checks sharing end to end. Tapping a share control opens ShareDialog, which shortens the link
 * before its spinner hides. Tapping a target app then starts an intent carrying a PNG saved under
 * the LorbeRex folder and text made of subject, link and a via suffix. shareVia and assertPicture
 * are static so that other tests can reuse them. Each share also raises the stored ShareCount and
 * a per-trend count on the server.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.LorbeRex.LorbeRex.dialogs.ShareDialog;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sharing a trend card, a post or the blog header as a picture with a short link. */
public class ShareTest extends AppTest {

	@Before
	public void shareFolder() {
		// SplashScreen makes this folder at every start
		new File(Environment.getExternalStorageDirectory(), "LorbeRex").mkdirs();
	}

	/** Waits for the share dialog (the link shortened), taps a target; returns the intent sent. */
	static Intent shareVia(Activity activity, int target) throws Exception {
		// The rl_spin spinner is hidden once shortening ends, so its GONE state marks the dialog
		// as ready to tap.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rl_spin).getVisibility() == View.GONE);
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		// The ll_more target starts a chooser that wraps the real send intent in EXTRA_INTENT; the
		// other targets start the send intent directly.
		return target == R.id.ll_more ? (Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
	}

	static void assertPicture(Intent share) {
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("image/png", share.getType());
		// The path doubles as the failure message, so a failed assertion shows where the picture
		// was written.
		assertTrue(picture.getPath(), picture.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "LorbeRex").getPath()));
		assertTrue(new File(picture.getPath()).length() > 0);
	}

	@Test
	public void trendCardIsSharedWithItsShortLinkAndCounted() throws Exception {
		saveCountry("2");
		HiddenIntegratedScreen main = BrowseTest.mainScreen();
		BrowseTest.list(main, 0).getChildAt(0).findViewById(R.id.iv_share).performClick();
		// Lets the picture be written and the link request start before the test waits for the
		// dialog.
		idleFor(1200);
		Intent twitter = shareVia(main, R.id.ll_tw);
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals("Election results: what happened and why it matters in http://bit.ly/rs via sharehub.example",
				twitter.getStringExtra(Intent.EXTRA_TEXT));
		assertPicture(twitter);
		assertEquals(1, prefs().getInt("ShareCount"));
		waitFor(() -> server.shareCount("us-news-1") == 1);
	}

	@Test
	public void cardWithNoBlogAndNoFirstPostIsShownAndShared() throws Exception {
		saveCountry("2");
		// A trend whose Posts list holds only null has no first post; its card must still render,
		// with the article line hidden, and still be shareable.
		serverTrend("us-news-2").put("Posts", new JSONArray("[null]"));
		HiddenIntegratedScreen main = BrowseTest.mainScreen();
		View card = BrowseTest.list(main, 0).getChildAt(1);
		assertEquals(View.GONE, card.findViewById(R.id.tv_article).getVisibility());
		card.findViewById(R.id.iv_share).performClick();
		idleFor(1200);
		assertPicture(shareVia(main, R.id.ll_tw));
	}

	@Test
	public void postsAndTheBlogHeaderAreSharedToEachApp() throws Exception {
		saveCountry("2");
		IntegratedPostPageScreen page = PostPageTest.openFirstTrend();
		ListView list = (ListView) page.findViewById(R.id.parallaxListview);
		// A post row has two share controls: row 0 uses rl_share and row 1 uses rl_share_fb, and
		// both lead to the same dialog.
		PostPageTest.adapter(list).getView(0, null, list).findViewById(R.id.rl_share).performClick();
		idleFor(1200);
		Intent facebookApp = shareVia(page, R.id.ll_fb);
		assertEquals("com.facebook.katana", facebookApp.getPackage());
		// the subject is the first 53 characters of the post's text
		assertEquals("Update 1 on this story <a href=\"http://news.example/u http://bit.ly/rs via sharehub.example",
				facebookApp.getStringExtra(Intent.EXTRA_TEXT));
		assertPicture(facebookApp);

		PostPageTest.adapter(list).getView(1, null, list).findViewById(R.id.rl_share_fb).performClick();
		idleFor(1200);
		Intent whatsapp = shareVia(page, R.id.ll_wp);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals("Our coverage continues. http://bit.ly/rt via sharehub.example", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		assertPicture(whatsapp);

		list.findViewById(R.id.rl_sharefooter).performClick();
		idleFor(400);
		Intent mail = shareVia(page, R.id.ll_mail);
		assertEquals("com.google.android.gm", mail.getPackage());
		assertEquals("Election results: the full story http://bit.ly/ru via sharehub.example", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertPicture(mail);
		// The two post shares and the footer share make three, all added to the stored ShareCount.
		assertEquals(3, prefs().getInt("ShareCount"));
	}

	@Test
	public void shareTextKeepsABitlyLinkAndGoesOnWithoutTheShortener() throws Exception {
		Activity activity = start(CountrySelectionScreen.class, null);
		File picture = new File(Environment.getExternalStorageDirectory(), "LorbeRex/p.png");
		// A link already on bit.ly is used as it is. The constructor shows the dialog itself, as
		// the later getLatestDialog check confirms.
		new ShareDialog(activity, "http://bit.ly/abc", "Short one", picture.getPath());
		assertEquals("Short one http://bit.ly/abc via sharehub.example", shareVia(activity, R.id.ll_more).getStringExtra(Intent.EXTRA_TEXT));

		// While offline the text keeps an empty link, hence the double space before "via".
		setOnline(false);
		Dialog shown = new ShareDialog(activity, "http://news.example/x", "Offline one", picture.getPath());
		assertEquals(shown, ShadowDialog.getLatestDialog());
		assertEquals("Offline one  via sharehub.example", shareVia(activity, R.id.ll_more).getStringExtra(Intent.EXTRA_TEXT));
	}
}
