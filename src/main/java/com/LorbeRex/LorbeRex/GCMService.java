/*
 * Turns incoming push messages into system notifications. A message whose title is exactly
 * "update" produces a plain notification that opens the app's store page. Any other message
 * produces a custom-layout notification that opens IntegratedPostPageScreen with the trend's data
 * and has a share button that broadcasts "Notification_share_receiver". The current time in
 * milliseconds, cast to int, serves as both the notification id and the PendingIntent request
 * code.
 */
package com.LorbeRex.LorbeRex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.LorbeRex.LorbeRex.entities.BlogEntity;
import com.LorbeRex.LorbeRex.utils.UtilFunctions;
import com.google.gson.Gson;
import com.pushwoosh.GCMListenerService;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class GCMService extends GCMListenerService {

	@Override
	public void onMessageReceived(String from, Bundle bundle) {

		// A bundle without a title also takes the custom path.
		if (bundle.getString("title") != null && bundle.getString("title").equals("update")) {
			UpdateNotification(GCMService.this.getApplicationContext());
		} else {
			CustomNotification(GCMService.this.getApplicationContext(), bundle);
		}
	}

	public void CustomNotification(Context context, Bundle bundle) {
		try {
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

			contentView.setTextViewText(R.id.title, bundle.getString("title"));
			Date date = new Date();

			// The 12-hour pattern gives text such as "09:05 pm" on devices whose locale uses
			// lowercase markers, which toUpperCase turns into "09:05 PM".
			contentView.setTextViewText(R.id.tv_time, new SimpleDateFormat("hh:mm a").format(date).toUpperCase());

			// The truncated time makes each notification, and its two PendingIntents, distinct, so
			// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
			int notification_id = (int) System.currentTimeMillis();
			Intent intent = new Intent(context, IntegratedPostPageScreen.class);

			try {
				// The "u" value is a JSON object holding the trend fields. If it is missing or
				// malformed, the catch below still posts the notification, but the tap opens the
				// screen without extras and the share button has no click action.
				JSONObject userdata = new JSONObject(bundle.getString("u"));
				intent.putExtra("id", userdata.getString("_id"));
				intent.putExtra("title", userdata.getString("TrendName"));
				intent.putExtra("TrendImage", userdata.getString("ImageLink"));
				intent.putExtra("type", "Twitter");
				intent.putExtra("goto", "main");

				if (userdata.has("BlogType") && userdata.getBoolean("BlogType")) {
					if (userdata.has("BlogData") && userdata.get("BlogData") != null) {
						// BlogData arrives URL-encoded JSON; it is decoded as UTF-8 before Gson
						// maps it to a BlogEntity.
						String str = URLDecoder.decode(userdata.getString("BlogData"), "UTF-8");
						Gson gson = new Gson();
						BlogEntity entity = gson.fromJson(str, BlogEntity.class);
						intent.putExtra("BlogData", entity);
					}
				}
				String shareText = bundle.getString("title") + " shared via sharehost.example";
				Intent shareIntent = new Intent("Notification_share_receiver");
				shareIntent.putExtra("message", shareText);
				shareIntent.putExtra("id", userdata.getString("_id"));
				shareIntent.putExtra("Notification_id", notification_id);

				PendingIntent pendingShareIntent = PendingIntent.getBroadcast(context, notification_id, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				contentView.setOnClickPendingIntent(R.id.rl_share, pendingShareIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			PendingIntent pi = PendingIntent.getActivity(context, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentText(bundle.getString(
					"title")).setAutoCancel(true).setContentIntent(pi).setPriority(Notification.PRIORITY_MAX).setContent(contentView);

			Notification notification = builder.build();
			// The same RemoteViews is set as the expanded view, so the expanded notification shows
			// the same layout.
			notification.bigContentView = contentView;

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(notification_id, notification);
			UtilFunctions.getInstance().playSound(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void UpdateNotification(Context context) {
		try {
			int notification_id = (int) System.currentTimeMillis();
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.LorbeRex.LorbeRex"));
			// Request code 0 and flags 0 mean every update notification reuses one matching
			// PendingIntent; they all point at the same store page.
			PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			Notification.Builder mBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle("Update available!").setContentText(
					"New update is available for LorbeRex. Click here to update.").setAutoCancel(true).setStyle(new Notification.BigTextStyle().bigText(
					"New update is available for LorbeRex. Click here to update.")).setContentIntent(pi);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notification_id, mBuilder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
