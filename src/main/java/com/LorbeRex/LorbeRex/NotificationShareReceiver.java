package com.LorbeRex.LorbeRex;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.LorbeRex.LorbeRex.utils.UtilFunctions;

/**
 * Receives the "Notification_share_receiver" broadcast of a trend notification's share button:
 * the notification goes away and its text is offered to the share apps.
 */
public class NotificationShareReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// If the extra is missing, the default 0 cancels notification 0.
		nm.cancel(intent.getIntExtra("Notification_id", 0));
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("message"));
		Intent chooser = Intent.createChooser(sharingIntent, "Share Via");
		// A receiver's context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
		// The event is stored with the trend's id, and sendAnalyticsData delivers it later.
		UtilFunctions.getInstance().addEvent(context, "user shared a notification", false, intent.getStringExtra("id"));
	}
}
