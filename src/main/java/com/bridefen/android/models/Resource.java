/*
 * Holds an integer id with title and URL strings through plain accessors with no checks. Unlike
 * Option or Tag, it is not serializable.
 */
package com.bridefen.android.models;

public class Resource {
	private int id;
    private String title;
    private String url;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
