package com.bridefen.android.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of top-level nodes of content.opf: the manifest (also read as the page tree, the content
 * and the chapter children) or the navigation map.
 */
public class Manifest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null: it starts empty with no setter, and getNodes, getChildren and getPages all
	 * return this same live list.
	 */
	private List<Node> nodes = new ArrayList<Node>();

	public List<Node> getNodes() {
		return nodes;
	}

	public List<Node> getChildren() {
		return nodes;
	}

	public List<Node> getPages() {
		return nodes;
	}
}
