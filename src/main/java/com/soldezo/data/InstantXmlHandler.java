/*
 * Parses the instant feed with DailyXmlHandler's logic, using the item and picture element names
 * and creating NewsItem objects.
 */
package com.soldezo.data;

import com.soldezo.model.Article;
import com.soldezo.model.NewsItem;

/**
 * Reads the instant feed: category elements (attribute code) holding item elements with title,
 * description, link and picture. getArticles() maps each category code to its items.
 */
public class InstantXmlHandler extends DailyXmlHandler {
	public InstantXmlHandler() {
		super("item", "picture");
	}

	@Override
	Article newItem() {
		return new NewsItem();
	}
}
