/*
 * Holds one cancellation record read from an XML element's attributes. readAttributes copies
 * cancelTime and type as strings and parses fee to a Float; plain getters and setters expose the
 * three fields.
 */
package com.bridefen.android.models;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class CancelInfo implements Serializable {
	private static final long serialVersionUID = 6875574328567615262L;
	private String cancelTime;
	private Float fee;
	private String type;

	/**
	 * Attribute local names must match exactly and others are ignored; a null attrs leaves every
	 * field unchanged.
	 */
	public void readAttributes(Attributes attrs) {
		if (attrs == null)
			return;
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.getLocalName(i).equals("cancelTime")) {
				setCancelTime(attrs.getValue(i));
			} else if (attrs.getLocalName(i).equals("fee")) {
				try {
					setFee(Float.parseFloat(attrs.getValue(i)));
				} catch (NumberFormatException ne) {
					// A fee that does not parse, such as "abc", is stored as 0.0 instead of
					// failing, while "12.5" gives 12.5.
					setFee(Float.valueOf(0));
				}
			} else if (attrs.getLocalName(i).equals("type")) {
				setType(attrs.getValue(i));
			}
		}
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public Float getFee() {
		return fee;
	}

	public void setFee(Float fee) {
		this.fee = fee;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
