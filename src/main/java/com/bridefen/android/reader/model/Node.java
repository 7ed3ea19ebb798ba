package com.bridefen.android.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of content.opf: a manifest item (id, path = the page's layout file, type = its media
 * type, children = its extra screens) or a navPoint (id = the manifest item, label = the page id,
 * path = the page kind, "Application/x-BrideFen-Hidden" for an overlay page, type = its title or
 * channel descriptor, url = its thumbnail, description, expanded = listed in the contents).
 */
public class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String path;

	private String type;

	private String label;

	private String url;

	private String description;

	/**
	 * Defaults to false, so a node is left out of the contents unless set.
	 */
	private boolean expanded;

	/**
	 * Created empty, never null. Children are added through the live list that getChildren
	 * returns.
	 */
	private List<Node> children = new ArrayList<Node>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public List<Node> getChildren() {
		return children;
	}
}
