/*
 * Holds a rich text block from a page layout: its source file name, background colour and action
 * type, each stored as given. Position and size come from Element.
 */
package com.bridefen.android.reader.model;

/**
 * rich_text: a block of rich text read from its source file.
 */
public class ImageContent extends Element {

	private static final long serialVersionUID = 1L;

	private String source;

	private String bgColor;

	private String actionType;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
