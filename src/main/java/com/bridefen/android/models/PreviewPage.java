/*
 * Holds one preview page parsed from an XML element's id and href attributes.
 */
package com.bridefen.android.models;

import java.io.Serializable;

import org.xml.sax.Attributes;

/**
 * 在线书的试读页 &lt;page id href&gt;
 */
public class PreviewPage implements Serializable {
	private static final long serialVersionUID = -2165530474405927707L;

	private String id;
	private String href;

	public void readAttributes(Attributes attrs) {
		for (int i = 0; i < attrs.getLength(); i++) {
			// Matches by local name. Other attributes are ignored, and a repeated name keeps the
			// last value.
			if (attrs.getLocalName(i).equals("id")) {
				id = attrs.getValue(i);
			} else if (attrs.getLocalName(i).equals("href")) {
				href = attrs.getValue(i);
			}
		}
	}
}
