/*
 * Parses an XML payment reply into a list of Order objects using a SAX handler that writes into
 * this object's transactions field. Each cupMobile element starts a new Order. Its child elements
 * fill that Order from attributes (mostly by position) and from text, which is collected in
 * chunks. The Order is added to the list when cupMobile closes. Parsing happens entirely in the
 * constructors, and any parser or handler failure is rethrown as a WrappedException.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.exception.WrappedException;

public class CupMobileResponse {
	/**
	 * Set only by the String constructor and only after the parse succeeds; it stays null when the
	 * object is built from a stream.
	 */
	private String xml;
	
	public String getXml() {
		return xml;
	}
	/**
	 * Replaced with a new empty list by the handler's startDocument, so each parse starts from an
	 * empty list.
	 */
	private List<Order> transactions;
	public CupMobileResponse(String xml) throws WrappedException {
		// getBytes uses the platform default charset, so non-ASCII text is read correctly only if
		// that charset matches the document's declared encoding.
		InputStream is = new ByteArrayInputStream(xml.getBytes());
		try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(is, new CupMobileHandler());
            this.xml = xml;
		} catch(Exception e){
			throw new WrappedException (e);
		}finally{
			if (is != null){
				try{
					is.close();
				}catch (Throwable t) {
				}
			}
		}
	}
	/**
	 * Closes the caller's stream in the finally block, whether or not parsing succeeds.
	 */
	public CupMobileResponse(InputStream is) throws WrappedException {
		try {
 
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            SAXParser saxParser = saxParserFactory.newSAXParser();
            saxParser.parse(is, new CupMobileHandler());
		} catch(Exception e){
			throw new WrappedException (e);
		}finally{
			if (is != null){
				try{
					is.close();
				}catch (Throwable t) {
				}
			}
		}
	}
	/**
	 * Returns null before any parse has created the list; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public Order getTransaction(int index){
		if (transactions != null)
			return transactions.get(index);
		return null;
	}
	
	
	public List<Order> getTransactions() {
		return transactions;
	}
	public void setTransactions(List<Order> transactions) {
		this.transactions = transactions;
	}
	private class CupMobileHandler extends DefaultHandler {
		/**
		 * p is the Order being filled and currentElement is the element whose text is being
		 * collected; the start, text and end callbacks share both.
		 */
		Order p = null;
		String currentElement=null;
		
		@Override
		public void startDocument() {
			transactions=new ArrayList<Order>();
		}
		
		// 不加载外部实体
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("cupMobile".equals(qName)){
				p=new Order();
				// Version and application are taken by attribute position (0 and 1), not by name,
				// so the attribute order in the XML matters.
				p.setVersion(attributes.getValue(0));
				p.setApplication(attributes.getValue(1));
			} else if ("transaction".equals(qName)){
				// These branches write to p, so they expect a cupMobile element to have opened
				// first.
				p.setType(attributes.getValue(0));
			} else if ("order".equals(qName)){
				p.setOrderId(attributes.getValue(0));
			} else if ("terminal".equals(qName)){
				p.setTerminalId(attributes.getValue(0));
			} else if ("transAmount".equals(qName)){
				// For transAmount, attribute 0 is stored as the currency and the element's text
				// becomes the amount.
				p.setCurrency(attributes.getValue(0));
			} else if ("merchant".equals(qName)){
				// Merchant attributes are matched by name, so their order does not matter; unknown
				// names are skipped.
				for (int index=0;index<attributes.getLength();index++) {
					if (attributes.getQName(index).equals("id")){
						p.setMerchantId(attributes.getValue(index));
					} else if (attributes.getQName(index).equals("name")){
						p.setMerchantName(attributes.getValue(index));
					} else if (attributes.getQName(index).equals("country")){
						p.setMerchantCountry(attributes.getValue(index));
					}
				}
			}
			// Recorded for every element, so characters() knows which field the following text
			// belongs to.
			currentElement = qName; 
		}
		
		/**
		 * SAX may split one text node into several calls, so each field is built by appending. A
		 * null field starts as "", so chunks "12" and "34" give "1234". For transaction, any text
		 * is appended after the type already taken from attribute 0.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (currentElement != null){
				String chars = new String(ch, start, length);
				if ("transaction".equals(currentElement)){
					if (p.getType()==null){
						p.setType("");
					}
					p.setType(p.getType()+chars);
				}else if ("submitTime".equals(currentElement)){
					if (p.getSubmitTime()==null){
						p.setSubmitTime("");
					}
					p.setSubmitTime(p.getSubmitTime()+chars);
				}else if ("order".equals(currentElement)){
					if (p.getOrder()==null){
						p.setOrder("");
					}
					p.setOrder(p.getOrder()+chars);
				}else if ("transAmount".equals(currentElement)){
					if (p.getTransAmount()==null){
						p.setTransAmount("");
					}
					p.setTransAmount(p.getTransAmount()+chars);
				}else if ("senderSignature".equals(currentElement)){
					if (p.getSenderSignature()==null){
						p.setSenderSignature("");
					}
					p.setSenderSignature(p.getSenderSignature()+chars);
				}else if ("serviceInfo".equals(currentElement)){
					if (p.getRemark()==null){
						p.setRemark("");
					}
					p.setRemark(p.getRemark()+chars);
				} 
			}
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equals("cupMobile")){
				transactions.add(p);
			}
			// Cleared on every end tag, so whitespace between elements is not appended to the
			// field that just closed.
			currentElement=null;
		}
		
		public void endDocument() {
		}
		
	}

}
