/*
 * xUtils entity for the "cache_book" table: each field maps to the column named in its @Column
 * annotation, and plain getters and setters expose the fields.
 */
package com.bridefen.android.cache;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 离线书籍。
 */

@Table(name = "cache_book")
public class CacheBook {
	/**
	 * isId marks the "id" column as the table's primary key, and bookId holds its value.
	 */
	@Column(isId = true, name = "id")
    private int bookId;
	@Column(name = "pkgid")
	private int pkgId;
	@Column(name = "contentId")
	private int contentId;
	@Column(name = "name")
	private String name;
	@Column(name = "author")
	private String author;
	/**
	 * The description lives in a column named "desc", not "description", so queries on it must use
	 * that name.
	 */
	@Column(name = "desc")
	private String description;
	@Column(name = "cover")
	private String cover;
	@Column(name = "key")
    private String key;
	@Column(name = "type")
    private int type;
	/**
	 * The column name is all lowercase, unlike the field name.
	 */
	@Column(name = "resourceurlprefix")
	private String resourceUrlPrefix;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }
    public int getPkgId() {
		return pkgId;
	}
    public int getContentId() {
		return contentId;
	} 
    public void setContentId(int contentId) {
		this.contentId = contentId;
	}
    
	public void setPkgId(int pkgId) {
		this.pkgId = pkgId;
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

    public String getResourceUrlPrefix() {
        return resourceUrlPrefix;
    }

    public void setResourceUrlPrefix(String resourceUrlPrefix) {
        this.resourceUrlPrefix = resourceUrlPrefix;
    }
    
    public int getType() {
		return type;
	}
    
    public void setType(int type) {
		this.type = type;
	}

}
