/*
 * Parses an XML purchase listing into a list of Purchase objects plus an optional CancelInfo
 * record. The SAX handler writes into this instance. A user element at any depth builds a
 * CancelInfo, a purchase element directly under the root adds a Purchase, and later pay attributes
 * and message text go to the most recently added purchase. count is set to the list size at
 * document end. success is set to true only by the no-argument constructor; the XML constructor
 * leaves it false.
 */
package com.bridefen.android.models;

import com.bridefen.android.exception.WrappedException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PurchaseList implements Serializable {
	private static final long serialVersionUID = -3812918067131437746L;
	private CancelInfo user;
	private List<Purchase> purchases;
	private int count;
	private boolean success;

	public PurchaseList() {
		purchases = null;
		count = 0;
		success = true;
	}

	public PurchaseList(final String xmlContent) throws WrappedException {
		ByteArrayInputStream is = new ByteArrayInputStream(xmlContent.getBytes());
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			final SAXParser parser = factory.newSAXParser();

			parser.parse(is, new PurchaseHandler());

		} catch (Exception ex) {
			throw new WrappedException(ex);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable th) {
				}
			}
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCount() {
		return count;
	}

	public CancelInfo getUser() {
		return user;
	}

	public List<Purchase> getPurchases() {
		return purchases;
	}

	private class PurchaseHandler extends DefaultHandler {
		private Stack<String> tagStack = new Stack<String>();
		/**
		 * Name of the most recently started element, falling back to the qualified name when no
		 * local name is reported.
		 */
		private String currentTag = null;

		public void startDocument() throws SAXException {
			purchases = new ArrayList<Purchase>();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
			if (localName != null && localName.length() > 0)
				currentTag = localName;
			else
				currentTag = qName;

			if (currentTag != null && currentTag.length() > 0)
				tagStack.push(currentTag);

			// A later user element replaces the earlier CancelInfo.
			if ("user".equalsIgnoreCase(currentTag)) {
				user = new CancelInfo();
				user.readAttributes(attrs);
			}
			if ("purchase".equalsIgnoreCase(currentTag) && tagStack.size() == 2) {
				Purchase purchase = new Purchase();
				purchase.readAttributes(attrs);
				purchases.add(purchase);
			}
			// A pay element needs a purchase already in the list; with none, get(-1) throws and
			// the constructor wraps the error. The no, unit and fee names match
			// case-insensitively, and their number parses have no fallback.
			if ("pay".equalsIgnoreCase(currentTag)) {
				Purchase current = purchases.get(purchases.size() - 1);
				for (int i = 0; i < attrs.getLength(); i++) {
					if (attrs.getLocalName(i).equalsIgnoreCase("no")) {
						current.setNo(attrs.getValue(i));
					} else if (attrs.getLocalName(i).equalsIgnoreCase("unit")) {
						current.setUnit(Integer.valueOf(Integer.parseInt(attrs.getValue(i))));
					} else if (attrs.getLocalName(i).equalsIgnoreCase("fee")) {
						current.setPayFee(Float.valueOf(Float.parseFloat(attrs.getValue(i))));
					}
				}
			}

		}

		/**
		 * SAX may deliver one text node in several chunks, so each chunk is appended to the
		 * purchase's existing message. The result is stored only while the innermost open element
		 * is exactly message; text anywhere else is dropped.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (purchases != null && purchases.size() >= 1) {
				String message = purchases.get(purchases.size() - 1).getMessage();
				if (message == null)
					message = "";
				message = message + new String(ch, start, length);
				if (tagStack != null && "message".equals(tagStack.peek()) && purchases.size() > 0) {
					purchases.get(purchases.size() - 1).setMessage(message);
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			if (localName == null || localName.length() <= 0)
				localName = name;
			if (localName != null && localName.length() > 0)
				tagStack.pop();

		}

		@Override
		public void endDocument() throws SAXException {
			count = purchases.size();
		}
	}
}
