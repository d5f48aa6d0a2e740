package com.LorbeRex.LorbeRex.entities;

/**
 * One row of the trend page: a post of some type, or a related trend (type "trend").
 */
public class PostEntity {
	private String type;
	private PostPageEntity post;
	private String mediaType;
	private boolean showLabel;
	/**
	 * Set for rows of type "trend", whose content is this trend rather than a post.
	 */
	private TwitterEntity trend;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public PostPageEntity getPost() {
		return post;
	}
	public void setPost(PostPageEntity post) {
		this.post = post;
	}
	public String getMediaType() {
		return mediaType;
	}
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public boolean isShowLabel() {
		return showLabel;
	}
	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}
	public TwitterEntity getTrend() {
		return trend;
	}
	public void setTrend(TwitterEntity trend) {
		this.trend = trend;
	}
}
