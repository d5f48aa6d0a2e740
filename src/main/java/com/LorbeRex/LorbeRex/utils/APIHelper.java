package com.LorbeRex.LorbeRex.utils;

import android.content.Context;

import com.LorbeRex.LorbeRex.R;
import com.LorbeRex.LorbeRex.sharedpreferences.SharedPreferenceWriter;

/**
 * Builds the news server's URLs. The server's address is the string resource server_url, read once
 * when the application starts.
 */
public class APIHelper {
	/**
	 * Null until init runs. A URL built before then starts with "null".
	 */
	private static String BASE_URL;

	public static void init(Context context) {
		BASE_URL = context.getString(R.string.server_url);
	}

	/**
	 * Ends with ".../{category}/{page}/{limit}": IntegratedCategoryTask caches page 1 under
	 * "Category" + the third-last segment. "Popular" is requested as "News", the name its cache
	 * has in the fragments.
	 */
	public static String getCategoryTrendsNew(Context context, String category, int page, int limit) {
		if (category.equalsIgnoreCase("Popular"))
			category = "News";
		// Example: country 2, category Sports, page 1, limit 10 gives BASE_URL +
		// "trends/2/Sports/1/10".
		return BASE_URL + "trends/" + getCountryId(context) + "/" + category + "/" + page + "/" + limit;
	}

	public static String getTailoredPosts(Context context, String id) {
		return BASE_URL + "posts/" + id;
	}

	public static String getArticle(String id) {
		return BASE_URL + "article/" + id;
	}

	public static String getArticleBody(String id) {
		return BASE_URL + "articlebody/" + id;
	}

	public static String updateHitCount(String id) {
		return BASE_URL + "hitcount/" + id;
	}

	public static String shareTrendCount(String id) {
		return BASE_URL + "sharecount/" + id;
	}

	public static String getNotificationPriorities() {
		return BASE_URL + "notificationpriorities";
	}

	public static String getCategoryPreferences() {
		return BASE_URL + "categoryorder";
	}

	public static String registerUser() {
		return BASE_URL + "user/register";
	}

	public static String updateProfile() {
		return BASE_URL + "user/update";
	}

	public static String getBitly() {
		return BASE_URL + "shorten";
	}

	public static String sendAnalyticsData() {
		return BASE_URL + "events";
	}

	public static String sendData() {
		return BASE_URL + "device";
	}

	public static String sendNotificationData() {
		return BASE_URL + "notificationdata";
	}

	private static String getCountryId(Context context) {
		// With no saved country, id 2 (USA) is used.
		return SharedPreferenceWriter.getInstance(context).getString("CountryId", "2");
	}
}
