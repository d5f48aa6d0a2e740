/*
 * Gathers app-wide helpers behind one singleton created when the class loads. addEvent appends
 * usage events to a JSON array kept in preferences. sendAnalyticsData posts that array together
 * with the device fields from deviceData, and once the server replies, dropEvents removes exactly
 * the number of events sent. All three reports go through post, which starts a DownloadPostTask
 * from the main looper. Images load on a pool of three threads, and the imageUrls map decides on
 * the main thread whether a fetched bitmap still belongs to its view.
 */
package com.LorbeRex.LorbeRex.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.widget.ImageView;

import com.LorbeRex.LorbeRex.Apicalls.DownloadPostTask;
import com.LorbeRex.LorbeRex.Apicalls.IAsyncTask;
import com.LorbeRex.LorbeRex.Apicalls.PostPageTask;
import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.dialogs.NetworkErrorDialog;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;
import com.LorbeRex.LorbeRex.tracking.MixpanelTracking;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers: usage events and sessions, the reports sent to the server, connectivity,
 * location, images and text.
 */
public class UtilFunctions {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static UtilFunctions singleton = new UtilFunctions();
	/** Set when the category order changed; HiddenIntegratedScreen rebuilds its tabs once. */
	public static boolean changeTabs;
	/**
	 * Each switch is stored as the boolean "Notification_" + name; generateTags and
	 * sendNotificationData both read this list, so a new switch is added here once.
	 */
	private static final String[] NOTIFICATIONS = {"Night", "Popular", "Entertainment", "Sports", "Business"};
	/**
	 * At most three images download at once; further setImage calls wait in the queue.
	 */
	private final ExecutorService imageLoader = Executors.newFixedThreadPool(3);
	/** The URL each ImageView waits for, so a recycled row does not take an older image. */
	private final Map<ImageView, String> imageUrls = new WeakHashMap<ImageView, String>();

	private UtilFunctions() {
	}

	public static UtilFunctions getInstance() {
		return singleton;
	}

	/** Push tags: each notification switch (on unless switched off) and the chosen country. */
	public static Map<String, Object> generateTags(Context context) {
		SharedPreferenceWriter preferences = SharedPreferenceWriter.getInstance(context);
		Map<String, Object> tags = new HashMap<String, Object>();
		for (String name : NOTIFICATIONS) {
			// A missing key counts as on, the same default sendNotificationData uses, so a fresh
			// install reports every switch as true.
			tags.put(name, preferences.getBoolean("Notification_" + name, true));
		}
		// Empty until a country has been stored.
		tags.put("Country", preferences.getString("countrycode", ""));
		return tags;
	}

	public void trackEvent(Context context, String event) {
		try {
			// Any tracking error is only logged and is not thrown to the caller.
			MixpanelTracking.getInstance().initMixpanel(context).track(event, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps the event with the current session and time until sendAnalyticsData delivers it. */
	public synchronized void addEvent(Context context, String event, boolean exit, String id) {
		// The method is synchronized on the singleton together with sendAnalyticsData and
		// dropEvents, so this read-modify-write of the Events string does not interleave with
		// theirs.
		try {
			SharedPreferenceWriter preferences = SharedPreferenceWriter.getInstance(context);
			JSONArray events = new JSONArray(preferences.getString("Events", "[]"));
			JSONObject json = new JSONObject();
			json.put("Event", event);
			// Empty until changeSession has run once.
			json.put("SessionId", preferences.getString("SessionId", ""));
			json.put("Time", System.currentTimeMillis());
			json.put("Exit", exit);
			// When the event has no trend, TrendId is left out rather than written as null.
			if (id != null)
				json.put("TrendId", id);
			events.put(json);
			// The whole array is written back each time, so events stay stored across restarts
			// until they are dropped after a send.
			preferences.writeStringValue("Events", events.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sends the stored events; those the server received are then dropped. */
	public synchronized void sendAnalyticsData(final Context context) {
		try {
			final SharedPreferenceWriter preferences = SharedPreferenceWriter.getInstance(context);
			// This snapshot's length is what dropEvents later removes, so it must be taken before
			// the body is built.
			final JSONArray events = new JSONArray(preferences.getString("Events", "[]"));
			// With nothing stored, no request is made.
			if (events.length() == 0)
				return;
			JSONObject body = deviceData(context);
			body.put("Events", events);
			post(context, APIHelper.sendAnalyticsData(), body, new IAsyncTask() {
				@Override
				public void onTaskCompleted(Object response) {
					// DownloadPostTask passes null for a failed or offline POST, so the events
					// stay stored for the next send; any non-null reply counts as received. The
					// callback runs later on the main thread, after this synchronized method has
					// returned.
					if (response != null)
						dropEvents(context, events.length());
				}

				@Override
				public void cancelSwipe() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only the first `sent` entries, so events that addEvent added after the snapshot
	 * survive; for example, with 3 sent and 5 stored now, indexes 3 and 4 are kept.
	 */
	private synchronized void dropEvents(Context context, int sent) {
		try {
			JSONArray events = new JSONArray(SharedPreferenceWriter.getInstance(context).getString("Events", "[]"));
			JSONArray left = new JSONArray();
			for (int i = sent; i < events.length(); i++) {
				left.put(events.get(i));
			}
			SharedPreferenceWriter.getInstance(context).writeStringValue("Events", left.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Device token, country and last known location. */
	public void sendData(Context context) {
		try {
			JSONObject body = deviceData(context);
			SharedPreferenceWriter preferences = SharedPreferenceWriter.getInstance(context);
			body.put("Latitude", preferences.getString("Latitude", ""));
			body.put("Longitude", preferences.getString("Longitude", ""));
			// No listener, so the reply is not used.
			post(context, APIHelper.sendData(), body, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The notification priority and the five notification switches. */
	public void sendNotificationData(Context context) {
		try {
			JSONObject body = deviceData(context);
			SharedPreferenceWriter preferences = SharedPreferenceWriter.getInstance(context);
			body.put("NotificationPriority", preferences.getString("NotificationPriority", ""));
			for (String name : NOTIFICATIONS) {
				// Uses the same default-on rule as generateTags.
				body.put("Notification_" + name, preferences.getBoolean("Notification_" + name, true));
			}
			post(context, APIHelper.sendNotificationData(), body, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The fields shared by every report body; keys that are not stored are sent as empty strings.
	 */
	private JSONObject deviceData(Context context) throws Exception {
		SharedPreferenceWriter preferences = SharedPreferenceWriter.getInstance(context);
		JSONObject json = new JSONObject();
		json.put("DeviceToken", preferences.getString("DeviceToken", ""));
		json.put("CountryId", preferences.getString("CountryId", ""));
		json.put("countrycode", preferences.getString("countrycode", ""));
		return json;
	}

	/** Callers may be on any thread; the task is started from the main thread. */
	private void post(final Context context, final String url, final JSONObject body, final IAsyncTask listener) {
		// The start is posted to the main looper, so callers on any thread can use it; the task
		// begins after the current main-thread work.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The thread pool executor lets this POST run alongside other tasks rather than on
				// AsyncTask's serial default executor; the parameters are the URL, then the JSON
				// body, the order sendBody reads them in.
				new DownloadPostTask(context, listener, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, body.toString());
			}
		});
	}

	public void changeSession(Context context) {
		// A new random id; events added after this call carry it.
		SharedPreferenceWriter.getInstance(context).writeStringValue("SessionId", UUID.randomUUID().toString());
	}

	/** True when the task on top is no longer this app's, i.e. the user left the app. */
	@SuppressWarnings("deprecation")
	public boolean isApplicationSentToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the top task; a null or empty list counts as still in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
		}
		return false;
	}

	/** Offline with showDialog true shows the network error dialog, unless one is on screen. */
	public boolean isOnline(Context context, boolean showDialog) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected())
			return true;
		if (showDialog && NetworkErrorDialog.show)
			new NetworkErrorDialog(context);
		return false;
	}

	public Dialog getLoader(Context context, boolean cancelable) {
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.loader);
		// Only builds the dialog; showing and dismissing it is left to the caller.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being enabled is enough.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** Saves the last known location, the most recent of the providers, as Latitude/Longitude. */
	public void getCurrentLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			// getProviders(true) lists only the enabled providers.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				// Keeps the newest fix by timestamp; for example, a fix at time 200 replaces one
				// at time 100, whichever provider gave them.
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
			if (best != null) {
				SharedPreferenceWriter.getInstance(context).writeStringValue("Latitude", String.valueOf(best.getLatitude()));
				SharedPreferenceWriter.getInstance(context).writeStringValue("Longitude", String.valueOf(best.getLongitude()));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** Refreshes the stored list of notification priorities that NotificationPreference shows. */
	public void updateNotificationPreferences(final Context context) {
		new PostPageTask(context, new IAsyncTask() {
			@Override
			public void onTaskCompleted(Object response) {
				// Stores the reply's text as it is, replacing the previous list.
				SharedPreferenceWriter.getInstance(context).writeStringValue("NotificationPreferences", response.toString());
			}

			@Override
			public void cancelSwipe() {
			}
		}, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, APIHelper.getNotificationPriorities());
	}

	public boolean verifyEmail(String email) {
		// Trims before matching, so surrounding spaces are accepted; null gives false.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** Shows the placeholder, then the image at url once it is fetched off the UI thread. */
	public void setImage(final ImageView imageView, final String url, int placeholder) {
		// The placeholder goes in first, so a recycled view drops its previous image at once.
		imageView.setImageResource(placeholder);
		synchronized (imageUrls) {
			// Recorded even for an empty URL, so a download still running for this view's earlier
			// URL is ignored when it arrives.
			imageUrls.put(imageView, url);
		}
		if (TextUtils.isEmpty(url))
			return;
		final Handler handler = new Handler(Looper.getMainLooper());
		imageLoader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Data that cannot be decoded leaves the placeholder.
					if (bitmap == null)
						return;
					handler.post(new Runnable() {
						@Override
						public void run() {
							synchronized (imageUrls) {
								// Sets the bitmap only if this view still waits for this URL; a
								// later setImage call for the same view wins.
								if (url.equals(imageUrls.get(imageView)))
									imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// the placeholder stays
				}
			}
		});
	}

	/** The HTML as plain text: tags gone, links left as their text. */
	public String removeUrl(String text) {
		// toString keeps only the characters, so tags and link targets are gone while the link
		// text remains.
		Spannable s = (Spannable) Html.fromHtml(text);
		for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() {
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		return s.toString();
	}

	public String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 gives two lowercase hex digits per byte; for example, byte -1
				// becomes 255, written "ff", so the 16-byte digest yields 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Turns the checked lookup and encoding exceptions into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	public void playSound(Context context) {
		try {
			Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null, for example when no sound can be resolved; then nothing
			// plays.
			if (ringtone != null)
				ringtone.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
