package com.LorbeRex.LorbeRex.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The app's one preferences file. Fragments ask for it before they are attached (with a null
 * context), so once made, the same instance is returned whatever the context.
 */
public class SharedPreferenceWriter {
	private static SharedPreferenceWriter instance;
	/** The categories that have a tab; "Category"+name holds a tab's cached first page. */
	private static final List<String> TAB_CACHES = Arrays.asList("News", "Entertainment", "Business", "Sports", "Preferences");
	private SharedPreferences preferences;

	private SharedPreferenceWriter(Context context) {
		// The application context is kept, so the instance does not hold on to the activity that
		// asked for it first.
		preferences = context.getApplicationContext().getSharedPreferences("LorbeRex", Context.MODE_PRIVATE);
	}

	public static SharedPreferenceWriter getInstance(Context context) {
		// Only the first call's context is used. Once the instance exists, later calls may pass
		// null.
		if (instance == null)
			instance = new SharedPreferenceWriter(context);
		return instance;
	}

	public void writeStringValue(String key, String value) {
		// commit() writes synchronously, so the value is saved before the next step reads it.
		preferences.edit().putString(key, value).commit();
	}

	public void writeBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void writeIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	/**
	 * Drops the cached pages of categories that are no longer a tab, as SplashScreen drops their
	 * old cache folders.
	 */
	public void removeUnusedKeys() {
		SharedPreferences.Editor editor = preferences.edit();
		// All removals go into one editor and are written by a single commit after the loop.
		for (String key : preferences.getAll().keySet()) {
			// For example, "CategorySports" is kept and "CategoryPolitics" is removed.
			if (key.startsWith("Category") && !TAB_CACHES.contains(key.substring("Category".length())))
				editor.remove(key);
		}
		editor.commit();
	}
}
