package com.bridefen.android.reader.model;

/**
 * A thumbnail of the reader's gallery: the page id and the thumbnail url of its nav node.
 */
public class PageItem {

	/**
	 * id is read back through getPageId and url through getThumbnailPath; both stay null until
	 * set.
	 */
	private String id;

	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getPageId() {
		return id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailPath() {
		return url;
	}
}
