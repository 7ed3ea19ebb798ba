/*
 * A plain holder for a notice's integer id and its title, body and link strings. The accessors
 * store and return values unchanged, and the class is not serializable.
 */
package com.bridefen.android.models;

public class Notice {
	private int id;
    private String title;
    private String body;
    private String link;
    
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
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}

    
    
}
