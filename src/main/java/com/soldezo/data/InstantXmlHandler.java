package com.soldezo.data;

import com.soldezo.model.NewsItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the instant feed: category elements (attribute code) holding item elements with title,
 * description, link and picture. getArticles() maps each category code to its items.
 */
public class InstantXmlHandler extends DefaultHandler {
	private Hashtable articles = new Hashtable();
	private ArrayList current;
	private NewsItem item;
	private StringBuilder text = new StringBuilder();

	public Hashtable getArticles() {
		return articles;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		text.setLength(0);
		if (name.equals("category")) {
			current = new ArrayList();
			articles.put(attributes.getValue("code"), current);
		} else if (name.equals("item")) {
			item = new NewsItem();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		String value = text.toString().trim();
		if (item == null) {
			return;
		}
		if (name.equals("item")) {
			current.add(item);
			item = null;
		} else if (name.equals("title")) {
			item.setTitle(value);
		} else if (name.equals("description")) {
			item.setDescription(value);
		} else if (name.equals("link")) {
			item.setLink(value);
		} else if (name.equals("picture")) {
			item.setPicture(value);
		}
	}
}
