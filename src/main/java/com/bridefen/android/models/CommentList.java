/*
 * Parses a list of comments from XML. A tag-name stack gives the nesting depth. The comments
 * element at depth 2 supplies total, each comment element at depth 3 under it becomes a Comment,
 * and character data is appended to the most recent Comment's text. count is set to the number of
 * parsed comments when the document ends, so it can differ from total.
 */
package com.bridefen.android.models;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bridefen.android.exception.WrappedException;

// 评论列表
public class CommentList {

	// 评论列表
	private List<Comment> comments;

	// 评论数量
	private int count;
	// 评论总数 
	private int total;

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	public int getCount() {
		return count;
	}
	
	public int getTotal(){
		return total;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Leaves comments null and count 0; total keeps its default of 0.
	 */
	public CommentList() {
		comments = null;
		setCount(0);
	}

	/**
	 * 解析评论对象
	 * 
	 * @param xml
	 */
	public CommentList(String xml) throws WrappedException {
		ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			CommentListHandler handler = new CommentListHandler();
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

	private class CommentListHandler extends DefaultHandler {
		private Stack<String> tagStack = new Stack<String>(); // 标签信息栈

		@Override
		public void startDocument() throws SAXException {
			comments = new ArrayList<Comment>();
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
			
			// 取得评论总数
			if ("comments".equalsIgnoreCase(localName)) {
				// Depth 2 means the comments element is a direct child of the root. A non-numeric
				// total makes parseInt throw, and the constructor wraps that exception.
				if (tagStack.size() == 2) {
					for(int i = 0; i < attributes.getLength(); i++){
						if(attributes.getLocalName(i).equals("total")){
							total = Integer.parseInt(attributes.getValue(i));
						}
					}
				}
			}

			// 解析评论对象
			if ("comment".equalsIgnoreCase(localName)) {
				if (tagStack.size() == 3
						&& "comments".equalsIgnoreCase(tagStack.get(1))) {
					Comment comment = new Comment();
					comment.parseAttributes(attributes);
					comments.add(comment);
				}

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one text run in several calls, so each chunk is appended. Text
			// before the first comment is dropped. After that, any character data joins the last
			// comment's text, including whitespace between elements or the text of other tags.
			if (comments == null || comments.size() < 1) {
				return;
			}
			String str = comments.get(comments.size() - 1).getText();
			if (str == null) {
				str = "";
			}
			str += new String(ch, start, length);
			if(comments.size()>0){
				comments.get(comments.size() - 1).setText(str);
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
			setCount(comments.size());
		}

	}

}
