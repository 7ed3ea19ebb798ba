package com.bridefen.android.reader.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The spine of content.opf: the page ids in reading order, one pager slot each. The reader reads
 * it as the catalog's page ids, the online loader as the page index names.
 */
public class StringListHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Spine order. getStrings, getPageIds and getNames all return this same list, so an add
	 * through one shows in all three.
	 */
	private List<String> strings = new ArrayList<String>();

	public List<String> getStrings() {
		return strings;
	}

	public List<String> getPageIds() {
		return strings;
	}

	public List<String> getNames() {
		return strings;
	}
}
