package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * body: the text attribute of a page body.
 */
public class KeywordSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;

	/**
	 * Stores the body's text attribute as given.
	 */
	public void setText(String text) {
		this.text = text;
	}
}
