/*
 * Plain holder filled by the feed parsers, adding summary, link and image URL to ShareContent's
 * title and body.
 */
package com.soldezo.model;

/**
 * One article of the daily feed (title and description in ShareContent).
 */
public class Article extends ShareContent {
	private String summary;
	private String link;
	private String imageUrl;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * Also backs NewsItem.getPicture.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
