/*
 * SAX handler that builds a map from category code to item list as the parser streams elements.
 * startElement opens a category list or a new item, characters gathers text, and endElement copies
 * the trimmed text into the open item or, at the item's end, appends the item to the current
 * category. The item and image element names and the item class are parameters, so
 * InstantXmlHandler reuses the same logic.
 */
package com.soldezo.data;

import com.soldezo.model.Article;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the daily feed: category elements (attribute code) holding article elements with title,
 * description, summary, link and image. getArticles() maps each category code to its articles.
 * The instant feed differs only in its element names (InstantXmlHandler).
 */
public class DailyXmlHandler extends DefaultHandler {
	private Hashtable articles = new Hashtable();
	private ArrayList current;
	private Article article;
	private StringBuilder text = new StringBuilder();
	private String itemName;
	private String imageName;

	public DailyXmlHandler() {
		this("article", "image");
	}

	DailyXmlHandler(String itemName, String imageName) {
		this.itemName = itemName;
		this.imageName = imageName;
	}

	Article newItem() {
		return new Article();
	}

	public Hashtable getArticles() {
		return articles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// localName is empty when the parser is not namespace-aware, so qName is the fallback.
		String name = localName.length() > 0 ? localName : qName;
		// Text is cleared at every element start, so each leaf element's value holds only its own
		// text.
		text.setLength(0);
		if (name.equals("category")) {
			current = new ArrayList();
			// A second category with the same code replaces the earlier list in the map.
			articles.put(attributes.getValue("code"), current);
		} else if (name.equals(itemName)) {
			article = newItem();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// A parser may split one text node over several calls, so the pieces are appended.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		// Elements outside an open item, such as the category itself, are ignored.
		if (article == null) {
			return;
		}
		if (name.equals(itemName)) {
			current.add(article);
			article = null;
		} else if (name.equals("title")) {
			article.setTitle(value);
		} else if (name.equals("description")) {
			article.setDescription(value);
		} else if (name.equals("summary")) {
			article.setSummary(value);
		} else if (name.equals("link")) {
			article.setLink(value);
		} else if (name.equals(imageName)) {
			article.setImageUrl(value);
		}
	}
}
