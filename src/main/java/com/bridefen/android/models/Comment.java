/*
 * Holds one comment. parseAttributes reads the user name and the timestamp from the element's
 * attributes. The text is element content, so the caller sets it through setText or setContent.
 * Each field has two getters that return the same value.
 */
package com.bridefen.android.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * 评论：&lt;comment name time&gt;内容&lt;/comment&gt;。text 与 content 是同一内容，name 即用户名，
 * createTime 与 time 是同一时间。
 */
public class Comment {
	private String name;
	private String text;
	private Date time;

	public void parseAttributes(Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++) {
			// Attributes other than name and time are ignored.
			if (attributes.getLocalName(i).equals("name")) {
				name = attributes.getValue(i);
			} else if (attributes.getLocalName(i).equals("time")) {
				try {
					// Parsed with a fixed pattern in Locale.US, so the device locale does not
					// affect it. A new formatter is made for each attribute.
					time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(attributes.getValue(i));
				} catch (Exception e) {
					// Any parse failure leaves time null and the loop goes on with the remaining
					// attributes.
					time = null;
				}
			}
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getContent() {
		return text;
	}

	public void setContent(String content) {
		this.text = content;
	}

	public String getUserName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreateTime() {
		return time;
	}

	public Date getTime() {
		return time;
	}
}
