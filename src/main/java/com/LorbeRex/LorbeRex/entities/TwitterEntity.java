package com.LorbeRex.LorbeRex.entities;

import java.util.ArrayList;

/**
 * One trend as the server sends it. Field names are the JSON keys; the description and URL
 * getters return "" for null, since callers trim and pass them on without a check.
 */
public class TwitterEntity {
	private String _id;
	private String TrendName;
	private String Description;
	private String CreatedAt;
	private String ImageLink;
	private String CustomTrendImage;
	/**
	 * The counts arrive as strings, so parse them before doing any arithmetic.
	 */
	private String FavouriteCount;
	private String ShareCount;
	private String TrendType;
	private String URL;
	private BlogEntity BlogData;
	private ArrayList<PostPageEntity> Tweets;

	public String get_id() {
		return _id;
	}
	public String getTrendName() {
		return TrendName;
	}
	public String getDescription() {
		return Description==null?"":Description;
	}
	public String getCreatedAt() {
		return CreatedAt;
	}
	public String getImageLink() {
		return ImageLink;
	}
	public String getCustomTrendImage() {
		return CustomTrendImage;
	}
	public String getFavouriteCount() {
		return FavouriteCount;
	}
	public String getShareCount() {
		return ShareCount;
	}
	public String getTrendType() {
		return TrendType;
	}
	public String getURL() {
		return URL==null?"":URL;
	}
	public BlogEntity getBlogData() {
		return BlogData;
	}
	/**
	 * May be null when the reply has no Tweets key. Unlike the description and the URL, no empty
	 * default is given.
	 */
	public ArrayList<PostPageEntity> getTweets() {
		return Tweets;
	}
}
