/*
 * A serializable value object for one ad file: its orientation and URL are filled from the
 * attributes of an XML element, while the local name is set only through its setter.
 */
package com.bridefen.android.models;

import java.io.Serializable;

import org.xml.sax.Attributes;

public class AdFile implements Serializable {
	private static final long serialVersionUID = -7377911239001055286L;
	/** 方向 **/
	private String orientation;
	/** 地址 **/
	private String url;
	/** 本地名称 **/
	private String localName;
	
	/**
	 * Matches each attribute by local name. Any attribute other than orientation and url is
	 * ignored, and a field with no matching attribute keeps its previous value.
	 */
	public void parseAttributes(Attributes attributes){
		for(int i = 0; i < attributes.getLength(); i++){
			if(attributes.getLocalName(i).equals("orientation")){
				this.setOrientation(attributes.getValue(i));
			}else if(attributes.getLocalName(i).equals("url")){
				this.setUrl(attributes.getValue(i));
			}
		}
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLocalName() {
		return localName;
	}
	public void setLocalName(String localName) {
		this.localName = localName;
	}
	
	@Override
	public String toString() {
		return "AdFile [orientation=" + orientation + ", url=" + url
				+ ", localName=" + localName + "]";
	}
}
