/*
 * Holds a book's online access data (type, opf, secure key and optional preview pages) and can
 * build itself from XML. The XML constructor runs a SAX handler that fills this instance's fields
 * directly. An online element at depth 2 supplies attributes through readAttributes, a
 * previewpages element at depth 3 starts a new PreviewPages, and each page element adds a
 * PreviewPage to it. Parse failures surface as WrappedException.
 */
package com.bridefen.android.models;

import com.bridefen.android.exception.WrappedException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OnlineBook implements Serializable{
	private static final long serialVersionUID = -6413451100107523268L;
	private int type;
	private String opf;
	private String secureKey;
	private PreviewPages previewPages;
	
	/**
	 * Only this constructor sets opf and secureKey to empty strings; the XML constructor leaves
	 * them null unless the online element supplies them.
	 */
	public OnlineBook () {
		opf = "";
		secureKey = "";
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public String getOpf () {
		return opf;
	}

	public void setOpf (String opf) {
		this.opf = opf;
	}
	
	public String getSecureKey () {
		return secureKey;
	}
	
	public void setSecureKey (String secureKey) {
		this.secureKey = secureKey;
	}
	
	public PreviewPages getPreviewPages() {
		return previewPages;
	}

	public void setPreviewPages(PreviewPages previewPages) {
		this.previewPages = previewPages;
	}

	public OnlineBook (String xml) throws WrappedException {
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			final SAXParser parser = factory.newSAXParser();
			
			parser.parse(is, new OnlineHandler());
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable ex) {
				}
			}
		} 
	}
	
	/**
	 * Names must match exactly, so securekey has to be lower case; a non-numeric type throws
	 * NumberFormatException.
	 */
	public void readAttributes (Attributes attrs) {
		if (attrs == null)
			return;
		for(int i = 0; i < attrs.getLength(); i++) {
			if (attrs.getLocalName(i).equals("type")) {
				setType(Integer.parseInt(attrs.getValue(i)));
			} else if (attrs.getLocalName(i).equals("opf")) {
				setOpf(attrs.getValue(i));
			} else if (attrs.getLocalName(i).equals("securekey")) {
				setSecureKey(attrs.getValue(i));
			}
		}
	}
	
	private class OnlineHandler extends DefaultHandler {
		/**
		 * Names of the open elements; its size gives the current depth, with the root at 1.
		 */
		private Stack<String> tagStack = new Stack<String>();
		
		@Override
		public void startDocument () throws SAXException {
			
		}
		
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attrs) throws SAXException {
			// fall back to the qualified name when no local name is reported
			if (localName == null || localName.length() <= 0)
				localName = qName;
			if (localName != null && localName.length() > 0) 
				tagStack.push(localName);
			
			if("online".equalsIgnoreCase(localName) && tagStack.size() == 2){
				readAttributes(attrs);
			}
			// A second previewpages element replaces the earlier collection and discards its
			// pages.
			if("previewpages".equalsIgnoreCase(localName) && tagStack.size() == 3){
				previewPages = new PreviewPages();
			}
			// page is matched case-sensitively at any depth and needs an earlier previewpages
			// element; without one previewPages is null, the add throws and the parse ends.
			if("page".equals(localName)){
				PreviewPage page = new PreviewPage();
				page.readAttributes(attrs);
				previewPages.addPage(page);
			}
		}
		
		@Override
		public void endElement (String uri, String localName, String name) throws SAXException {
			if (localName == null || localName.length() <= 0)
				localName = name;
			if (localName != null && localName.length() > 0) 
				tagStack.pop();
		}
		
		
		@Override
		public void endDocument () throws SAXException {
			
		}
	}
}
