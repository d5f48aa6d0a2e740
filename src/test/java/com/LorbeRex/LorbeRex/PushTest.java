/*
 * Tests how GCMService turns incoming push messages into notifications. Each test gets a new
 * service, calls onMessageReceived, and reads the latest active notification. A title of "update"
 * links to the store. A trend payload in "u" opens that trend's page and adds a share action,
 * whose broadcast clears the notification and starts a chooser. When the payload is malformed, a
 * notification is still shown, but without a trend id or a share action.
 */
package com.LorbeRex.LorbeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.LorbeRex.LorbeRex.entities.BlogEntity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push notifications as the push host hands them to GCMService. */
public class PushTest extends AppTest {

	/**
	 * Returns the last active notification; if none is shown, the array index fails.
	 */
	private StatusBarNotification push(Bundle message) {
		GCMService service = Robolectric.buildService(GCMService.class).create().get();
		service.onMessageReceived("1234567890", message);
		StatusBarNotification[] shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
		return shown[shown.length - 1];
	}

	@Test
	public void updatePushOpensTheStorePage() {
		Bundle message = new Bundle();
		// The title "update" on its own selects the store notification.
		message.putString("title", "update");
		Notification notification = push(message).getNotification();
		assertEquals("Update available!", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent store = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.LorbeRex.LorbeRex", store.getDataString());
	}

	@Test
	public void trendPushOpensTheTrendAndItsShareButtonShares() throws Exception {
		// The blog JSON is URL-encoded before being placed inside the trend JSON.
		String blog = URLEncoder.encode("{\"_id\":\"b1\",\"BlogTitle\":\"The full story\",\"BlogUrl\":\"http://blog.example/x\"}", "UTF-8");
		Bundle message = new Bundle();
		message.putString("title", "Election results are in");
		message.putString("u", "{\"_id\":\"us-news-1\",\"TrendName\":\"Election results\",\"ImageLink\":\"\",\"BlogType\":true,\"BlogData\":\"" + blog + "\"}");
		StatusBarNotification shown = push(message);
		Intent open = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
		assertEquals(IntegratedPostPageScreen.class.getName(), open.getComponent().getClassName());
		assertEquals("us-news-1", open.getStringExtra("id"));
		// goto=main makes back on the trend page open the main screen, as checked in PostPageTest.
		assertEquals("main", open.getStringExtra("goto"));
		assertEquals("The full story", ((BlogEntity) open.getSerializableExtra("BlogData")).getBlogTitle());

		// the share button of the notification's layout
		PendingIntent share = PendingIntent.getBroadcast(app, shown.getId(), new Intent("Notification_share_receiver"), PendingIntent.FLAG_NO_CREATE);
		share.send();
		// The share broadcast removes the notification.
		waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length == 0);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Election results are in shared via sharehost.example",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void malformedPushStillNotifiesWithoutShare() throws Exception {
		Bundle message = new Bundle();
		message.putString("title", "Breaking");
		// The payload in "u" is not valid JSON.
		message.putString("u", "{not json");
		StatusBarNotification shown = push(message);
		assertFalse(shadowOf(shown.getNotification().contentIntent).getSavedIntent().hasExtra("id"));
		// No share broadcast exists for this notification.
		assertNull(PendingIntent.getBroadcast(app, shown.getId(), new Intent("Notification_share_receiver"), PendingIntent.FLAG_NO_CREATE));
	}
}
