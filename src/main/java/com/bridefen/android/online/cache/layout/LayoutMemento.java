/*
 * Serializable progress record that LayoutData saves through BookCache. It holds the queue of page
 * indices still to fetch, an index-to-name map, a completion flag, and lists of unloaded page ids
 * and fetched page files. The getters return the live collections, so callers change them in
 * place.
 */
package com.bridefen.android.online.cache.layout;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public class LayoutMemento implements Serializable {
	/**
	 * A fixed serialVersionUID keeps saved mementos readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 4858822966643893540L;
	private boolean complete = false;
	/**
	 * Vector, so the queue's individual operations are synchronized.
	 */
	private Vector<Integer> pageOrder = new Vector<Integer>();
	private Vector<Integer> unloaded = new Vector<Integer>();
	private HashMap<Integer, String> pageNames = new HashMap<Integer, String>();
	private Vector<String> pageFiles = new Vector<String>();

	@SuppressLint("UseSparseArrays")
	public LayoutMemento() {
	}

	public Vector<Integer> getPageOrder() {
		return pageOrder;
	}

	public void setPageOrder(Vector<Integer> pageOrder) {
		this.pageOrder = pageOrder;
	}

	public HashMap<Integer, String> getPageNames() {
		return pageNames;
	}

	public void setPageNames(HashMap<Integer, String> pageNames) {
		this.pageNames = pageNames;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public Vector<String> getPageFiles() {
		return pageFiles;
	}

	public void addPageFile(String files) {
		this.pageFiles.add(files);
	}

	public Vector<Integer> getUnloaded() {
		return unloaded;
	}

	/**
	 * Duplicates are ignored, so each id is stored at most once.
	 */
	public void addUnloaded(int id) {
		if (-1 == this.unloaded.indexOf(id)) {
			this.unloaded.add(id);
		}
	}
}
