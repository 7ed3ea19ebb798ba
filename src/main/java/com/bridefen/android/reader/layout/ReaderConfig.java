package com.bridefen.android.reader.layout;

import com.bridefen.android.reader.model.Book;

/**
 * The per-book settings every layout item renders with. The book's folder name (chapter id) is
 * also the id of its title page, which the catalogue button opens when the book has one.
 */
public class ReaderConfig extends ReaderLayout {

	private String chapterId;

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getTitleKey() {
		return chapterId;
	}

	public Book getChapterInfo() {
		return getBook();
	}
}
