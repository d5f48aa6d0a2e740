/*
 * Holds one blog item's fields as strings in a Serializable bean; two getters normalise their
 * values, and the rest return fields as stored, null included.
 */
package com.LorbeRex.LorbeRex.entities;

import java.io.Serializable;

public class BlogEntity implements Serializable{
	private String _id;
	private String BlogImage;
	private String BlogTitle;
	private String BlogDescription;
	private String BlogUrl;
	private String Favicon;
	private String HtmlBody;
	private String BlogHost;
	public String getBlogHost() {
		if(BlogHost==null)
			BlogHost="";
		return BlogHost.replace("www.", "").toUpperCase();
	}
	/**
	 * A null body is replaced by an empty string in the field itself, so later reads and
	 * serialised copies see the empty value too.
	 */
	public String getHtmlBody() {
		if(HtmlBody==null)
			HtmlBody="";
		return HtmlBody;
	}
	public void setHtmlBody(String htmlBody) {
		HtmlBody = htmlBody;
	}
	public void setBlogHost(String blogHost) {
		BlogHost = blogHost;
	}
	public String getFavicon() {
		return Favicon;
	}
	public void setFavicon(String favicon) {
		Favicon = favicon;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getBlogImage() {
		return BlogImage;
	}
	public void setBlogImage(String blogImage) {
		BlogImage = blogImage;
	}
	public String getBlogTitle() {
		return BlogTitle;
	}
	public void setBlogTitle(String blogTitle) {
		BlogTitle = blogTitle;
	}
	public String getBlogDescription() {
		return BlogDescription;
	}
	public void setBlogDescription(String blogDescription) {
		BlogDescription = blogDescription;
	}
	public String getBlogUrl() {
		return BlogUrl;
	}
	public void setBlogUrl(String blogUrl) {
		BlogUrl = blogUrl;
	}
	
}
