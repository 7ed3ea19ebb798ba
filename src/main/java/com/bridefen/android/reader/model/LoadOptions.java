package com.bridefen.android.reader.model;

/**
 * Options of one render call: the page being rendered and the bitmap cache key (also read as
 * getOptions).
 */
public class LoadOptions {

	private String pageId;

	private String key;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOptions() {
		return key;
	}
}
