/*
 * Parses a list of content items from XML. A tag-name stack tracks depth. The contents element at
 * depth 2 gives total, each content element at depth 3 under it becomes a Content filled by its
 * parseAttributes, and each package element at depth 4 under such a content is added to the most
 * recent Content. count becomes the number of parsed items when the document ends.
 */
package com.bridefen.android.models;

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

import com.bridefen.android.exception.WrappedException;

public class ContentList implements Serializable {

	private static final long serialVersionUID = -79655347686612422L;
	//节目总数
	private int total;
	// 创作类型
	public static final String TYPE_TEXT = "t";
	// 创作类型
	public static final String TYPE_SLIDE = "s";
	// 创作类型
	public static final String TYPE_WEB = "w";
	// 节目列表
	private List<Content> contents;
	// 节目列表个数
	private int count;

	public void setTotal(int total){
		this.total = total;
	}
	public int getCount() {
		return count;
	}

	/**
	 * Leaves contents null and count 0; total keeps its default of 0.
	 */
	public ContentList() {
		contents = null;
		count = 0;
	}

	public List<Content> getContents() {
		return contents;
	}

	public void setContents(List<Content> contents) {
		this.contents = contents;
	}

	/**
	 * 节目列表对象解析
	 * 
	 * @param xml
	 */
	public ContentList(String xml) throws WrappedException {
		// Parse failures, including a non-numeric total, id, score or scoreCount, reach the caller
		// as a WrappedException. Errors while closing the stream are ignored.
		ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			ContentListHandler handler = new ContentListHandler();
			parser.parse(bis, handler);
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (bis != null)
				try {
					bis.close();
				} catch (Throwable e) {
				}
		}
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * ContentList内部类
	 */
	private class ContentListHandler extends DefaultHandler {

		private Stack<String> tagStack = new Stack<String>(); // 标签信息栈

		@Override
		public void startDocument() throws SAXException {
			contents = new ArrayList<Content>();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			// 取得标签名
			if (null == localName || localName.length() <= 0) {
				localName = qName;
			}

			if (null != localName && localName.length() > 0) {
				tagStack.push(localName);
			}
			// 取得节目总数
			if ("contents".equalsIgnoreCase(localName)) {
				if (tagStack.size() == 2) {
					for(int i = 0; i < attributes.getLength(); i++){
						if(attributes.getLocalName(i).equals("total")){
							total = Integer.parseInt(attributes.getValue(i));
						}
					}
				}
			}
			// 取得content对象
			if ("content".equalsIgnoreCase(localName)) {
				// The parent check uses tagStack.get(1), the root's direct child, so a content
				// element nested under any other element is ignored.
				if (tagStack.size() == 3
						&& "contents".equalsIgnoreCase(tagStack
								.get(1))) {
					Content content = new Content();
					content.parseAttributes(attributes);
					contents.add(content);
				}
			}
			// 取得packaget列表
			if ("package".equalsIgnoreCase(localName)) {
				// A package is kept only at root/contents/content/package. It goes to the most
				// recently added Content, which is the one whose element is open, because that
				// element's start tag at depth 3 added it.
				if (tagStack.size() == 4
						&& "content".equalsIgnoreCase(tagStack
								.get(2))
						&& "contents"
								.equalsIgnoreCase(tagStack.get(1))) {
					Product product = new Product();
					product.readAttributes(attributes);
					if(contents.size()>0){
						contents
						.get(contents.size() - 1)
						.addPackage(product);
					}
					
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			// 取得标签名
			if (null == localName || localName.length() <= 0) {
				localName = qName;
			}

			if (null != localName && localName.length() > 0) {
				tagStack.pop();
			}

		}

		@Override
		public void endDocument() throws SAXException {
			// count is the number of parsed items, and it can differ from total, which comes from
			// the attribute.
			count = contents.size();

		}

	}

	public int getTotal() {
		return total;
	}

}
