/*
 * Carries one post's data as strings in a Serializable bean covering videos, tweets, blogs and
 * comments. Nearly every getter substitutes a default for a null field without writing it back.
 * Some counters and flags get "0" and the rest get an empty string, so callers can display values
 * without null checks. The two boolean flags are the only non-string fields, and both start false.
 */
package com.LorbeRex.LorbeRex.entities;

import java.io.Serializable;

public class PostPageEntity implements Serializable{
		/**
		 * VideoURL and the later VideoUrl are separate fields with separate getters, getVideoURL
		 * and getVideoUrl; setting one leaves the other empty.
		 */
		private String VideoURL;
		private String Title;
		private String ThumbNailImage;
	
	
		private String Comments;
		private String Revines;
		private String Source;
		private String ProfilePicture;
		private String ProfileName;
		private String Comment;
		
		/**
		 * Distinct from Comments and PostComments; unlike those, its getter defaults to an empty
		 * string, not "0".
		 */
		private String TotalComments;

		/**
		 * These four counters default to an empty string, so parsing a getter result as a number
		 * needs an emptiness check first, since Integer.parseInt rejects "".
		 */
		private String FollowersCount;
		private String FavouritesCount;
		private String RetweetCount;
		private String TweetCount;
		
		private String _id;
		private String likes;
		private String Name;
		private String CountryCode;
		/**
		 * UserName here and username below are different fields, read by getUserName and
		 * getUsername respectively.
		 */
		private String UserName;
		private String UserId;
		
		private String CreatedAt;
		private String TrendId;
		private String Country;
		private String URL;
		private String Type;
		private String PostImage;
		private String PostVideo;
		private String ImageLink;
		private String Description;
		private String Date;
		private String LongDate;
		/**
		 * PostURL is separate from URL; each getter returns only its own field.
		 */
		private String PostURL;
		private String PostDescription;
		private String PostTitle;
		private String IsLive;
		private String PostLikes;
		private String LoopCount;
		private String PostComments;
		private String Category;
		private String Time;
		private String username;
		private String MediaType;
		private String MediaUrl;
		private String StandardImage;
		private String VideoUrl;
		private String BlogTitle;
		private String BlogUrl;
		/**
		 * Title and Source have no null default, so these two getters can return null, unlike the
		 * rest.
		 */
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			Title = title;
		}
		public String getSource() {
			return Source;
		}
		public void setSource(String source) {
			Source = source;
		}
		/**
		 * This getter, like getRevines and getLoopCount, returns "0" when unset, so parsing the
		 * result yields 0 rather than failing.
		 */
		public String getComments() {
			return Comments==null?"0":Comments;
		}
		public void setComments(String comments) {
			Comments = comments;
		}
		public String getRevines() {
			return Revines==null?"0":Revines;
		}
		public void setRevines(String revines) {
			Revines = revines;
		}
		
		/**
		 * Returns an empty string when unset, but the field itself stays null, so a serialised
		 * copy still holds null.
		 */
		public String getThumbNailImage() {
			return ThumbNailImage==null?"":ThumbNailImage;
		}
		public void setThumbNailImage(String thumbNailImage) {
			ThumbNailImage = thumbNailImage;
		}
		public String getVideoURL() {
			return VideoURL==null?"":VideoURL;
		}
		public void setVideoURL(String videoURL) {
			VideoURL = videoURL;
		}
		public String getLoopCount() {
			return LoopCount==null?"0":LoopCount;
		}
		public void setLoopCount(String loopCount) {
			LoopCount = loopCount;
		}
		/**
		 * Declared mid-class next to its accessors; it defaults to false, as does showHeader.
		 */
		private boolean BlogType;
	
		/**
		 * showHeader is a plain flag set by callers; nothing in this class derives it.
		 */
		public boolean isShowHeader() {
			return showHeader;
		}
		public void setShowHeader(boolean showHeader) {
			this.showHeader = showHeader;
		}
		private boolean showHeader;
	
		public boolean isBlogType() {
			return BlogType;
		}
		public void setBlogType(boolean blogType) {
			BlogType = blogType;
		}
		/**
		 * The blog getters return an empty string when unset; BlogDescription and BlogImage are
		 * declared just below them, which Java allows for fields.
		 */
		public String getBlogUrl() {
			return BlogUrl==null?"":BlogUrl;
		}
		public void setBlogUrl(String blogUrl) {
			BlogUrl = blogUrl;
		}
		public String getBlogTitle() {
			return BlogTitle==null?"":BlogTitle;
		}
		public void setBlogTitle(String blogTitle) {
			BlogTitle = blogTitle;
		}
		public String getBlogDescription() {
			return BlogDescription==null?"":BlogDescription;
		}
		public void setBlogDescription(String blogDescription) {
			BlogDescription = blogDescription;
		}
		public String getBlogImage() {
			return BlogImage==null?"":BlogImage;
		}
		public void setBlogImage(String blogImage) {
			BlogImage = blogImage;
		}
		private String BlogDescription;
		private String BlogImage;
		
		/**
		 * An unset id reads as an empty string, so callers comparing against "" rather than null
		 * detect it.
		 */
		public String get_id() {
			return _id==null?"":_id;
		}
		public void set_id(String _id) {
			this._id = _id;
		}
		public String getDescription() {
			return Description==null?"":Description;
		}
		public void setDescription(String description) {
			Description = description;
		}
		public String getUserName() {
			return UserName==null?"":UserName;
		}
		public void setUserName(String userName) {
			UserName = userName;
		}
		public String getUserId() {
			return UserId==null?"":UserId;
		}
		public void setUserId(String userId) {
			UserId = userId;
		}
		public String getCreatedAt() {
			return CreatedAt==null?"":CreatedAt;
		}
		public void setCreatedAt(String createdAt) {
			CreatedAt = createdAt;
		}
		
		public String getTime() {
			return Time==null?"":Time;
		}
		public void setTime(String time) {
			Time = time;
		}
		
		public String getTrendId() {
			return TrendId==null?"":TrendId;
		}
		public void setTrendId(String trendId) {
			TrendId = trendId;
		}
		public String getCountry() {
			return Country==null?"":Country;
		}
		public void setCountry(String country) {
			Country = country;
		}
		public String getURL() {
			return URL==null?"":URL;
		}
		public void setURL(String uRL) {
			URL = uRL;
		}
		public String getType() {
			return Type==null?"":Type;
		}
		public void setType(String type) {
			Type = type;
		}
		public String getImageLink() {
			return ImageLink==null?"":ImageLink;
		}
		public void setImageLink(String imageLink) {
			ImageLink = imageLink;
		}
		public String getPostImage() {
			return PostImage==null?"":PostImage;
		}
		public void setPostImage(String postImage) {
			PostImage = postImage;
		}
		public String getPostVideo() {
			return PostVideo==null?"":PostVideo;
		}
		public void setPostVideo(String postVideo) {
			PostVideo = postVideo;
		}
		
		/**
		 * Empty string when unset, unlike the other comment counters, which default to "0".
		 */
		public String getTotalComments() {
			return TotalComments==null?"":TotalComments;
		}
		public void setTotalComments(String totalComments) {
			TotalComments = totalComments;
		}
		public String getFollowersCount() {
			return FollowersCount==null?"":FollowersCount;
		}
		public void setFollowersCount(String followersCount) {
			FollowersCount = followersCount;
		}
		public String getFavouritesCount() {
			return FavouritesCount==null?"":FavouritesCount;
		}
		public void setFavouritesCount(String favouritesCount) {
			FavouritesCount = favouritesCount;
		}
		public String getRetweetCount() {
			return RetweetCount==null?"":RetweetCount;
		}
		public void setRetweetCount(String retweetCount) {
			RetweetCount = retweetCount;
		}
		public String getTweetCount() {
			return TweetCount==null?"":TweetCount;
		}
		public void setTweetCount(String tweetCount) {
			TweetCount = tweetCount;
		}
		
		public String getDate() {
			return Date==null?"":Date;
		}
		public void setDate(String date) {
			Date = date;
		}
		 public String getLongDate() {
			return LongDate==null?"":LongDate;
		}
		public void setLongDate(String longDate) {
			LongDate = longDate;
		}
		public String getPostURL() {
			return PostURL==null?"":PostURL;
		}
		public void setPostURL(String postURL) {
			PostURL = postURL;
		}
		public String getPostDescription() {
			return PostDescription==null?"":PostDescription;
		}
		public void setPostDescription(String postDescription) {
			PostDescription = postDescription;
		}
		public String getPostTitle() {
			return PostTitle==null?"":PostTitle;
		}
		public void setPostTitle(String postTitle) {
			PostTitle = postTitle;
		}
		/**
		 * A string flag defaulting to "0", the same default as the counter getters.
		 */
		public String getIsLive() {
			return IsLive==null?"0":IsLive;
		}
		public void setIsLive(String isLive) {
			IsLive = isLive;
		}
		/**
		 * PostLikes and PostComments default to "0", while getLikes, which reads the separate
		 * likes field, defaults to an empty string.
		 */
		public String getPostLikes() {
			return PostLikes==null?"0":PostLikes;
		}
		public void setPostLikes(String postLikes) {
			PostLikes = postLikes;
		}
		public String getPostComments() {
			return PostComments==null?"0":PostComments;
		}
		public void setPostComments(String postComments) {
			PostComments = postComments;
		}
		public String getCategory() {
			return Category==null?"":Category;
		}
		public void setCategory(String category) {
			Category = category;
		}
		/**
		 * Reads the lowercase username field, not UserName; the two are set independently.
		 */
		public String getUsername() {
			return username==null?"":username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getMediaType() {
			return MediaType==null?"":MediaType;
		}
		public void setMediaType(String mediaType) {
			MediaType = mediaType;
		}
		public String getMediaUrl() {
			return MediaUrl==null?"":MediaUrl;
		}
		public void setMediaUrl(String mediaUrl) {
			MediaUrl = mediaUrl;
		}
		public String getStandardImage() {
			return StandardImage==null?"":StandardImage;
		}
		public void setStandardImage(String standardImage) {
			StandardImage = standardImage;
		}
		public String getCountryCode() {
			return CountryCode==null?"":CountryCode;
		}
		public void setCountryCode(String countryCode) {
			CountryCode = countryCode;
		}
		public String getName() {
			return Name==null?"":Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getProfilePicture() {
			return ProfilePicture==null?"":ProfilePicture;
		}
		public void setProfilePicture(String profilePicture) {
			this.ProfilePicture = profilePicture;
		}
		public String getProfileName() {
			return ProfileName==null?"":ProfileName;
		}
		public void setProfileName(String profileName) {
			this.ProfileName = profileName;
		}
		public String getComment() {
			return Comment==null?"":Comment;
		}
		public void setComment(String comment) {
			this.Comment = comment;
		}
		public String getLikes() {
			return likes==null?"":likes;
		}
		public void setLikes(String likes) {
			this.likes = likes;
		}
		/**
		 * Reads VideoUrl, not VideoURL; getVideoURL returns the other field.
		 */
		public String getVideoUrl() {
			return VideoUrl==null?"":VideoUrl;
		}
		public void setVideoUrl(String videoUrl) {
			VideoUrl = videoUrl;
		}
	
}
