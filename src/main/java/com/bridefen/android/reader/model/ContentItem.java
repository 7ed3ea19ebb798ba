package com.bridefen.android.reader.model;

/**
 * A row of the reader's contents list: the page id and its title (the nav node type, kept as the
 * page's cover path).
 */
public class ContentItem {

	private String pageId;

	private String coverPath;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	/**
	 * Returns coverPath. The title is stored through setCoverPath, since it has no setter of its
	 * own.
	 */
	public String getTitle() {
		return coverPath;
	}
}
