/*
 * Describes a channel node built from XML attributes, with nested child channels and an optional
 * news list attached through setMeta. parseAttributes matches attributes by local name and fills
 * the fields. The setters let code build or adjust a channel directly. getChildren hands out the
 * live list, so parsers add children to it in place.
 */
package com.bridefen.android.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * 频道：书城栏目（类型 JOURNAL、MCPCONTENT）或报纸频道（NEWSAGENCY）
 */
public class Channel implements Serializable {
	private static final long serialVersionUID = 4719380627415581503L;

	private String code;
	private String name;
	private String type;
	private String parent;
	private String cover;
	private String url;
	// 为 2 时频道需要订阅
	private int key;
	/**
	 * Starts empty and is never replaced, so callers can add to it without a null check.
	 */
	private List<Channel> children = new ArrayList<Channel>();
	// 频道下的新闻
	private NewsContentList meta;

	public void parseAttributes(Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++) {
			// Matches on the local name, so a namespace prefix on the attribute does not change
			// the match.
			String name = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			if (name.equals("code")) {
				code = value;
			} else if (name.equals("name")) {
				this.name = value;
			} else if (name.equals("type")) {
				type = value;
			} else if (name.equals("parent")) {
				parent = value;
			} else if (name.equals("cover")) {
				cover = value;
			} else if (name.equals("url")) {
				url = value;
			} else if (name.equals("key")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, which
				// leaves parseAttributes early with the attributes before it already set.
				key = Integer.parseInt(value);
			}
		}
	}

	public List<Channel> getChildren() {
		return children;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public NewsContentList getMeta() {
		return meta;
	}

	public void setMeta(NewsContentList meta) {
		this.meta = meta;
	}

	@Override
	public String toString() {
		// Appends the children list's own toString, e.g. code a and name News with no children
		// give a:News[].
		return code + ":" + name + children;
	}
}
