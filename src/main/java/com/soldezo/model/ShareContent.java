/*
 * Title and body holder.
 */
package com.soldezo.model;

/**
 * What the article menu shares: a title and a body. The body is set as description by one reader
 * and as content by the other. The feeds' articles and items extend it.
 */
public class ShareContent {
	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Writes the same field as setDescription, so getDescription returns whichever was set last.
	 */
	public void setContent(String content) {
		this.description = content;
	}
}
