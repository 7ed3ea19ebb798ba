package com.bridefen.android.reader.model;

import java.io.Serializable;

/**
 * A book as content.opf describes it: its manifest, spine, navigation map and display metadata.
 */
public class Book implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * None of these three has a setter. Each is created empty with the book and filled in place
	 * through its getters, so they are never null.
	 */
	private Manifest manifest = new Manifest();

	private StringListHolder spine = new StringListHolder();

	private Manifest navMap = new Manifest();

	/**
	 * Unlike the fields above, this is null until setDisplayInfo is called.
	 */
	private DisplayInfo displayInfo;

	public Manifest getManifest() {
		return manifest;
	}

	/** the manifest, as the page tree the online loader walks */
	public Manifest getPageTree() {
		return manifest;
	}

	/**
	 * Another name for the manifest. Every manifest getter returns the same object.
	 */
	public Manifest getContent() {
		return manifest;
	}

	/** the manifest, as the chapters a page button looks its destination up in */
	public Manifest getChildren() {
		return manifest;
	}

	/**
	 * getStringListHolder, getCatalog and getPageIndex all return this one spine holder.
	 */
	public StringListHolder getStringListHolder() {
		return spine;
	}

	public StringListHolder getCatalog() {
		return spine;
	}

	public StringListHolder getPageIndex() {
		return spine;
	}

	public Manifest getNavMap() {
		return navMap;
	}

	public DisplayInfo getDisplayInfo() {
		return displayInfo;
	}

	public void setDisplayInfo(DisplayInfo displayInfo) {
		this.displayInfo = displayInfo;
	}

	/**
	 * The page size the book was made for, its dpi and orientation ("horizontal" for landscape).
	 */
	public static class DisplayInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int width;

		private int height;

		private int dpi;

		private String orientation;

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getDpi() {
			return dpi;
		}

		public void setDpi(int dpi) {
			this.dpi = dpi;
		}

		public String getOrientation() {
			return orientation;
		}

		public void setOrientation(String orientation) {
			this.orientation = orientation;
		}
	}
}
