/*
 * One laid-out text run: its top, left and bottom, and the characters on it, which selectAt scans
 * to find a touched character.
 */
package com.bridefen.android.reader.view.textview;

import java.util.ArrayList;
import java.util.List;

public class LineLayout {
	
	private float top;
	private float left;
	private float bottom;
	private List<CharPosition> chars;
	
	public float getTop() {
		return top;
	}
	public void setTop(float top) {
		this.top = top;
	}
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getBottom() {
		return bottom;
	}
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
	public List<CharPosition> getChars() {
		return chars;
	}
	
	/**
	 * The list is created on the first add, so getChars returns null for a line with no
	 * characters.
	 */
	public void addChar(CharPosition character) {
		if(chars == null){
			chars = new ArrayList<CharPosition>();
		}
		chars.add(character);
	}
}
