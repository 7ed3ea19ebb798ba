package com.bridefen.android.online.models;

/**
 * A page of an online book: page and sub-page index and the path of its layout XML (also read
 * as the layout name / XML name).
 */
public class PageLocation {
	private int pageId;
	private int subPageId;
	private String path;

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getSubPageId() {
		return subPageId;
	}

	public void setSubPageId(int subPageId) {
		this.subPageId = subPageId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Layout name and XML name both return path, so setPath changes all three at once.
	 */
	public String getLayoutName() {
		return path;
	}

	public String getXmlName() {
		return path;
	}
}
