/*
 * Adds getPicture as another name for the inherited image URL.
 */
package com.soldezo.model;

/**
 * One item of the instant feed: an article whose picture is its image.
 */
public class NewsItem extends Article {
	public String getPicture() {
		return getImageUrl();
	}
}
