package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * input: an input field of the page, by its type.
 */
public class CheckGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	/**
	 * The field's type as stored, null until setType.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
