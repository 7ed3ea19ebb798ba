/*
 * Horizontal placement of one drawn character: its index in the run's text, its left x, and its
 * width including letter spacing.
 */
package com.bridefen.android.reader.view.textview;

public class CharPosition {
	private float index;	
	private float left;
	private float width;
	
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public float getIndex() {
		return index;
	}
	public void setIndex(float index) {
		this.index = index;
	}
	

	
	
}
