/*
 * Works as a driver rather than a check. run prepares the host, starts the server on the port of
 * the configured URL, and then alternates between two steps: follow, which builds each in-app
 * activity the current one starts, and the requested taps. Screens are output through report and
 * save, which print the visible texts and render the view tree to a numbered PNG. find resolves a
 * tap first by id name, then by visible text. Intents for other apps are only printed, not
 * followed.
 */
package com.LorbeRex.LorbeRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the news server replacement with the sample data, launches
 * SplashScreen as the launcher would (MainApplication first) and follows every activity the app
 * starts. Each screen's activity and visible texts are printed and a PNG of it is saved under
 * target/screens. -Dstart.taps=a,b,... taps in turn, on the dialog or screen shown then, the view
 * with that id name, or else the view showing that text; -Dstart.country=2|5 starts as a
 * returning user of that country.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * A path relative to the working directory the test runs in.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Numbers the PNGs in the order they are saved, so their file names sort by time.
	 */
	private int shot;

	@Test
	public void run() throws Exception {
		AppTest.prepareHost(RuntimeEnvironment.getApplication());
		// The server listens on the port taken from the app's server_url, so the app reaches it
		// without any change to the URL.
		NewsServer server = new NewsServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort(),
				new File("stubs/newsserver/sample-data.json"));
		try {
			screens.mkdirs();
			// An empty value leaves CountryId unset, so the app starts as a first run.
			String country = System.getProperty("start.country", "");
			if (!country.isEmpty())
				com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter.getInstance(RuntimeEnvironment.getApplication())
						.writeStringValue("CountryId", country);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			// An ACTION_MAIN launcher intent, as a tap on the home screen icon would send.
			Activity current = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
			report(current);
			current = follow(current);
			// An unset property splits into one empty entry, which the blank check skips.
			for (String tap : System.getProperty("start.taps", "").split(",")) {
				if (tap.trim().isEmpty())
					continue;
				Dialog dialog = ShadowDialog.getLatestDialog();
				// A showing dialog is searched first, so a tap reaches its views before the screen
				// behind it.
				View target = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, tap.trim());
				if (target == null)
					target = find(current.getWindow().getDecorView(), tap.trim());
				if (target == null) {
					System.out.println("--- nothing to tap for " + tap.trim());
					continue;
				}
				System.out.println("--- tap " + tap.trim());
				target.performClick();
				// Gives the handlers started by the tap time to run before looking for a dialog or
				// a next screen.
				AppTest.idleFor(1500);
				dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing())
					save("dialog", dialog.getWindow().getDecorView());
				Activity before = current;
				current = follow(current);
				// follow has already reported any new screen, so only a same-screen tap that is
				// not finishing is reported here, to capture its changed state.
				if (current == before && !current.isFinishing())
					report(current);
			}
		} finally {
			// Stopping in finally frees the port even if a screen or a tap throws.
			server.stop();
		}
	}

	/** Waits for the next activity this one starts and shows it; returns the screen now shown. */
	private Activity follow(Activity current) throws Exception {
		// Polls in 500 ms steps until 9 seconds pass with no new start. Each new screen resets the
		// count, so a chain of starts is followed to its end.
		for (int waited = 0; waited < 9000; waited += 500) {
			AppTest.idleFor(500);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null)
				continue;
			// An intent with no component or for another package can't be built as an activity
			// here, so its extras are printed instead, or those of the intent wrapped inside a
			// chooser.
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(current.getPackageName())) {
				Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("=== intent to another app: " + next + (inner != null ? " with " + inner : "")
						+ " " + (inner != null ? inner : next).getExtras());
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			current = Robolectric.buildActivity(type, next).setup().get();
			AppTest.idleFor(1500);
			report(current);
			waited = 0;
		}
		return current;
	}

	private void report(Activity activity) throws Exception {
		System.out.println("=== screen " + activity.getClass().getSimpleName());
		save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
	}

	private void save(String name, View root) throws Exception {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(texts);
		// A view that is not laid out yet has zero size, so 720 by 1280 pixels is used instead,
		// which matches the configured 360dp by 640dp at xhdpi.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill gives transparent areas a background in the PNG.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		// For example, the third image saved, if it is of SplashScreen, is named
		// 03-SplashScreen.png.
		File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("    saved " + file);
	}

	/** The view with that id name, or the clickable view around the first visible text with it. */
	private static View find(View root, String tap) {
		if (root == null)
			return null;
		// getIdentifier returns 0 for an unknown name, and then only text matching is tried.
		int id = root.getResources().getIdentifier(tap, "id", root.getContext().getPackageName());
		View view = id == 0 ? null : root.findViewById(id);
		if (view != null)
			return view;
		view = withText(root, tap);
		// A text match is often a plain TextView, so the walk climbs to the nearest clickable
		// ancestor and yields null if there is none.
		while (view != null && !view.isClickable())
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		return view;
	}

	private static View withText(View view, String text) {
		// Hidden subtrees are skipped, so only text the user could see is matched. contains makes
		// this a substring test, and the first match in depth-first order wins.
		if (!view.isShown())
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("    | ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
