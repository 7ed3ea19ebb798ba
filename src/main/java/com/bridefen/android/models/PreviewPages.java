/*
 * Collects PreviewPage objects in a list that is created on the first add.
 */
package com.bridefen.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreviewPages implements Serializable{
	private static final long serialVersionUID = -7750230279229976129L;
	
	private List<PreviewPage> pages;
	
	public List<PreviewPage> getPages() {
		return pages;
	}
	
	public void setPages(List<PreviewPage> pages) {
		this.pages = pages;
	}
	
	public void addPage (PreviewPage page) {
		// pages stays null until the first addPage, so getPages returns null when nothing was
		// added.
		if (pages == null)
			pages = new ArrayList<PreviewPage>();
		
		pages.add(page);
	}
}
