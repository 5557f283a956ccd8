/*
 * Plain data holder for one section, filled by either of two constructors that set different
 * fields.
 */
package com.soldezo.model;

import java.util.ArrayList;

public class Section {
	public String name;
	public int order;
	public String sectionCode;
	public ArrayList<String> controlContent;
	public ArrayList<Category> catList;
	public boolean isFirstCatReady;
	public boolean offlineAccess = true;
	public String pagePath;

	/**
	 * Leaves offlineAccess at its default of true.
	 */
	public Section(String name, int order, String sectionCode,
			ArrayList<String> controlContent, ArrayList<Category> catList,
			boolean isFirstCatReady, String pagePath) {
		this.name = name;
		this.order = order;
		this.sectionCode = sectionCode;
		this.controlContent = controlContent;
		this.catList = catList;
		this.isFirstCatReady = isFirstCatReady;
		this.pagePath = pagePath;
	}

	/**
	 * Leaves controlContent and catList null. offlineAccess is true only for "1", in any letter
	 * case, and offlineFlag must not be null.
	 */
	public Section(String name, int order, String sectionCode,
			boolean isFirstCatReady, String pagePath,String offlineFlag) {
		this.name = name;
		this.order = order;
		this.sectionCode = sectionCode;
		this.isFirstCatReady = isFirstCatReady;
		this.pagePath = pagePath;
		if (offlineFlag.equalsIgnoreCase("1")) {
			this.offlineAccess = true;
		} else {
			this.offlineAccess = false;
		}
	}

}
