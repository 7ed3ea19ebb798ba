/*
 * Describes one product read from an XML element's attributes. readAttributes maps each known
 * attribute onto its field, converting the numeric ones and URL-decoding url. label has no
 * matching attribute and is only set through setLabel.
 */
package com.bridefen.android.models;

import java.io.Serializable;
import java.net.URLDecoder;

import org.xml.sax.Attributes;

public class Product implements Serializable{
	private static final long serialVersionUID = -1350394837372707152L;
	
	/**
	 * id is a primitive and stays 0 when the attribute is absent, while fee, download and size
	 * stay null.
	 */
	private int id;
	private String name;
	private String label;
	private String desc;
	private String icon;
	private String cover;
	private Float fee;
	private Integer download;
	private String url;
	private Integer size;
	private String key;
	
	/**
	 * A null attrs leaves the object unchanged; names match case-sensitively and unknown ones are
	 * skipped.
	 */
	public void readAttributes (Attributes attrs) {
		if (attrs == null)
			return;
 		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.getLocalName(i).equals("id")) {
				// The numeric parses for id, fee, download and size have no fallback, unlike
				// CancelInfo, so text such as "12a" throws NumberFormatException out of
				// readAttributes.
				setId(Integer.parseInt(attrs.getValue(i)));
			} else if (attrs.getLocalName(i).equals("name")) {
				setName(attrs.getValue(i));
			} else if (attrs.getLocalName(i).equals("desc")) {
				setDesc(attrs.getValue(i));
			} else if (attrs.getLocalName(i).equals("icon")) {
				setIcon(attrs.getValue(i));
			} else if (attrs.getLocalName(i).equals("cover")) {
				setCover(attrs.getValue(i));
			} else if (attrs.getLocalName(i).equals("fee")) {
				setFee(Float.parseFloat(attrs.getValue(i)));
			} else if (attrs.getLocalName(i).equals("download")) {
				setDownload(Integer.parseInt(attrs.getValue(i)));
			} else if (attrs.getLocalName(i).equals("url")) {
				// URLDecoder.decode turns %XX escapes into characters and + into a space using the
				// platform default encoding, so "a%20b+c" becomes "a b c".
				if(attrs.getValue(i) != null)
					setUrl(URLDecoder.decode(attrs.getValue(i)));
			} else if (attrs.getLocalName(i).equals("size")) {
				setSize(Integer.parseInt(attrs.getValue(i)));
			} else if (attrs.getLocalName(i).equals("key")) {
				setKey(attrs.getValue(i));
			}
		}
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	
	public Float getFee() {
		return fee;
	}
	public void setFee(Float fee) {
		this.fee = fee;
	}
	
	public Integer getDownload() {
		return download;
	}
	public void setDownload(Integer download) {
		this.download = download;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
}
