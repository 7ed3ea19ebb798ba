/*
 * Parses a whole XML reply with SAX and returns a copy of the named element's attributes, so
 * replies with a single result element can be read in one call.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.exception.WrappedException;

/**
 * 读出回复中某个元素（名称不分大小写）的属性，供只有一个结果元素的回复使用（Score、VcPayStatus）
 */
class ElementAttributes {

	static Attributes read(String xml, final String element) throws WrappedException {
		final AttributesImpl found = new AttributesImpl();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes()), new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// Case-insensitive on the qualified name. If the element occurs more than
					// once, the last occurrence wins.
					if (element.equalsIgnoreCase(qName)) {
						found.setAttributes(attributes);
					}
				}
			});
		} catch (Exception e) {
			// Any parser or I/O error, including one from a null xml, surfaces as
			// WrappedException.
			throw new WrappedException(e);
		}
		// When the element is absent this is an empty set, so getValue returns null.
		return found;
	}
}
