package com.bridefen.android.reader.model;

import com.bridefen.android.vcpaper.data.ChannelData;

import java.io.Serializable;

/**
 * Position, size and pending vcad ad material shared by the elements of a page layout. The parser
 * writes x/y (or left/top) and the layout items read them back under either name.
 */
abstract class Element implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both naming pairs share left and top, and Interaction also writes them as its hit area.
	 */
	protected int left;

	protected int top;

	protected int width;

	protected int height;

	/** vcad ad material handed over by the parser when the element closes */
	protected AdMaterial vcad;

	/**
	 * Null until setResource. ImageItem.copyFrom carries it over as the same object.
	 */
	protected ChannelData resource;

	/**
	 * getX and getLeft read one field, so setX and setLeft overwrite each other, and the last call
	 * wins.
	 */
	public int getX() {
		return left;
	}

	public void setX(int x) {
		this.left = x;
	}

	public int getY() {
		return top;
	}

	public void setY(int y) {
		this.top = y;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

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

	public void setVcadInfo(AdMaterial vcad) {
		this.vcad = vcad;
	}

	/** the e-paper channel content shown in this element */
	public ChannelData getResource() {
		return resource;
	}

	public void setResource(ChannelData resource) {
		this.resource = resource;
	}
}
