package com.bridefen.android.reader.model;

/**
 * Options of one render call: the page being rendered, whose id is also the tag (key) its bitmaps
 * are cached under (read as getKey / getOptions; the thumbnails set their own key).
 */
public class LoadOptions {

	private String pageId;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getKey() {
		return pageId;
	}

	/**
	 * Writes pageId, so setting a key also changes getPageId and getOptions.
	 */
	public void setKey(String key) {
		this.pageId = key;
	}

	public String getOptions() {
		return pageId;
	}
}
