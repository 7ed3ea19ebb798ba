package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * param: one name/value setting of a video (FileName, PlayCount, AutoStart, ...).
 */
public class ElementAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	/**
	 * MediaElement.getFileName matches this name ignoring case, so "filename" counts as FileName.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
