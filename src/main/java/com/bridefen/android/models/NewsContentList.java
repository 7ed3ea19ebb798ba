/*
 * Parses an XML news feed into a list of NewsItem objects with a SAX handler. The constructor
 * feeds the string's bytes to the parser, and the inner handler writes straight into this
 * instance: it starts a fresh news list at document start, appends one item for each news element
 * at depth 3, gives each item the url of the first picture below it, and sets count to the list
 * size at document end. Any parse or conversion failure reaches the caller as a WrappedException.
 */
package com.bridefen.android.models;

import android.text.TextUtils;
import android.util.Log;

import com.bridefen.android.exception.WrappedException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsContentList implements Serializable {
	private static final long serialVersionUID = 1243762132005133579L;
	private static final String TAG = "NewsContentList";
	
	public List<NewsItem> news;
	public int count;

	public int getCount () {
		return this.count;
	}
	
	public List<NewsItem> getNews() {
		return news;
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (news != null) {
			sb.append("[");
			for(NewsItem n: this.news) {
				sb.append(n.toString()).append(";");
			}
			sb.append("]");
		}
		return sb.toString();
	}
	
	public NewsContentList() {}
	
	/**
	 * getBytes uses the platform default charset; a null xmlContent throws NullPointerException
	 * before the try block, so it is not wrapped.
	 */
	public NewsContentList(final String xmlContent) throws WrappedException  {
		ByteArrayInputStream is = new ByteArrayInputStream(xmlContent.getBytes());
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			final SAXParser parser = factory.newSAXParser();
			
			parser.parse(is, new NewsContentHandler());
			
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
	
	private class NewsContentHandler extends DefaultHandler {
		/**
		 * Names of the currently open elements; its size is the depth of the current element, with
		 * the root at 1.
		 */
		private Stack<String> tagStack = new Stack<String>();
		
		public void startDocument () throws SAXException {
			news = new ArrayList<NewsItem>();
		}
		
		public void startElement (String uri, String localName, String qname, Attributes attrs) throws SAXException {
			// fall back to the qualified name when no local name is reported
			if (localName == null || localName.length() <= 0)
				localName = qname;
			// Only a non-empty name is pushed, and endElement applies the same test before
			// popping, so pushes and pops stay paired.
			if (localName != null && localName.length() > 0) 
				tagStack.push(localName);
			
			// Depth 3 means a news element whose parent is a direct child of the root; news
			// elements at any other depth are ignored.
			if("news".equalsIgnoreCase(localName) && tagStack.size() == 3)
			{
				NewsItem n = new NewsItem();
				for(int i = 0; i < attrs.getLength(); i++){
					if(attrs.getLocalName(i).equals("id")){
						// A non-numeric id throws NumberFormatException, which ends the parse and
						// is wrapped by the constructor.
						n.setId(Integer.parseInt(attrs.getValue(i)));
					}
					else if(attrs.getLocalName(i).equals("name")){
						n.setName(attrs.getValue(i));
					}
					else if(attrs.getLocalName(i).equals("shortname")){
						n.setShortName(attrs.getValue(i));
					}
					else if(attrs.getLocalName(i).equals("author")){
						n.setAuthor(attrs.getValue(i));
					}
					else if(attrs.getLocalName(i).equals("description")){
						n.setDescription(attrs.getValue(i));
					}
					else if(attrs.getLocalName(i).equals("time")){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						try {
							n.setTime(sdf.parse(attrs.getValue(i)));
						} catch (ParseException e) {
							// A time not in yyyy-MM-dd HH:mm:ss form is logged and replaced by the
							// current time instead of failing the parse.
							Log.e(TAG, e.getLocalizedMessage());
							n.setTime(new Date());
						}
					}
					else if(attrs.getLocalName(i).equals("channels")){
						n.setChannelCodes(attrs.getValue(i));
					}
					else if(attrs.getLocalName(i).equals("url")){
						n.setUrl(attrs.getValue(i));
					}
				}
				news.add(n);
			}
			// A picture counts only as a direct child of a depth-3 news element; its url goes to
			// the most recently added item and only while that item has no picture url yet, so the
			// first picture wins.
			if("picture".equalsIgnoreCase(localName) && tagStack.size() == 4 && "news".equalsIgnoreCase(tagStack.get(2))){
				for(int i = 0; i < attrs.getLength(); i++){
					if(attrs.getLocalName(i).equals("url") && TextUtils.isEmpty(news.get(news.size()-1).getPictureUrl())){
						news.get(news.size()-1).setPictureUrl(attrs.getValue(i));
					}
				}
			}
		}
		
		public void endElement (String uri, String localName, String name) throws SAXException {
			if (localName == null || localName.length() <= 0)
				localName = name;
			if (localName != null && localName.length() > 0) 
				tagStack.pop();
		}
		
		public void endDocument () throws SAXException {
			count = news.size();
		}
		
	}
}
